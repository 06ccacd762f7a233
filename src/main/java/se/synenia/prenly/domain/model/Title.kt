package se.synenia.prenly.domain.model

import kotlinx.serialization.Serializable

/** One title (publication) the user can read. */
@Serializable
data class Title(val id: Int, val name: String?)
