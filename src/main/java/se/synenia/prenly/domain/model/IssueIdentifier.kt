package se.synenia.prenly.domain.model

import kotlinx.serialization.Serializable

/** Names one issue of one title. */
@Serializable
data class IssueIdentifier(val titleId: Int, val issueId: String?)
