package se.synenia.prenly.domain.model

import kotlinx.serialization.Serializable

/** One article of an issue. */
@Serializable
data class Article(val id: Int, val name: String?, val issueId: String? = null, val downloadUrl: String? = null)
