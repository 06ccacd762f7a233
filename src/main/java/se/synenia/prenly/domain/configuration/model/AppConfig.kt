package se.synenia.prenly.domain.configuration.model

import se.synenia.prenly.domain.model.Auth

/** The app's configuration from the server. */
data class AppConfig(val auth: Auth?)
