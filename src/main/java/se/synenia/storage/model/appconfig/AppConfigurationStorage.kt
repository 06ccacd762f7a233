package se.synenia.storage.model.appconfig

import kotlinx.serialization.Serializable

/** The app configuration as stored on the device (JSON). */
@Serializable
data class AppConfigurationStorage(val auth: AuthStorage? = null) {
    @Serializable
    data class AuthStorage(val type: String, val authorizationUrl: String? = null, val clientId: String? = null)
}
