package se.synenia.prenly.domain.model

import kotlinx.serialization.Serializable

/** The signed-in user. */
@Serializable
data class User(val id: String, val username: String, val name: String? = null, val email: String? = null)
