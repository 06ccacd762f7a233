package se.synenia.prenly.domain.model

/** How the app signs a user in: "password", or "oauth" through [authorizationUrl] with [clientId]. */
data class Auth(val type: String, val authorizationUrl: String?, val clientId: String?)
