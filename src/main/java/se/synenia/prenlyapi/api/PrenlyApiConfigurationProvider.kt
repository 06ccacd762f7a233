/*
 * Keeps the API base URL as a StateFlow, seeded once at construction and replaced by setBaseUrl.
 */
package se.synenia.prenlyapi.api

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Where the API is: its base URL, ending in '/'. */
data class PrenlyApiConfiguration(val baseUrl: String)

/**
 * The API's address is a setting: the stored base URL, else the system property
 * `prenly.api.url`, else http://localhost:8080/.
 */
class PrenlyApiConfigurationProvider(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * The fallbacks are read only here, so a system property set later has no effect on this
     * provider.
     */
    private val configuration = MutableStateFlow(
        PrenlyApiConfiguration(
            preferences.getString(KEY_BASE_URL, null)
                ?: System.getProperty(PROPERTY_BASE_URL)
                ?: DEFAULT_BASE_URL
        )
    )

    fun getApiConfiguration(): StateFlow<PrenlyApiConfiguration> = configuration

    /** Stores [baseUrl] as the setting; API clients created from now on use it. */
    fun setBaseUrl(baseUrl: String) {
        // A base ending in '/v1' is stored as '/v1/'; one already ending in '/' is kept as given.
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        preferences.edit().putString(KEY_BASE_URL, url).apply()
        // StateFlow skips a value equal to the current one, so setting the same URL again notifies
        // no collector.
        configuration.value = PrenlyApiConfiguration(url)
    }

    private companion object {
        const val PREFERENCES_NAME = "prenly_api"
        const val KEY_BASE_URL = "base_url"
        const val PROPERTY_BASE_URL = "prenly.api.url"
        const val DEFAULT_BASE_URL = "http://localhost:8080/"
    }
}
