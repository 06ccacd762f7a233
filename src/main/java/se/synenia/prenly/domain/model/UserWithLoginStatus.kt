package se.synenia.prenly.domain.model

/** A user and whether the user is signed in. */
data class UserWithLoginStatus(val user: User, val userIsLoggedIn: Boolean)
