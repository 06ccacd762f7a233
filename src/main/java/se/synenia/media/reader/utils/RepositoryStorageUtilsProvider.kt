/*
 * Keeps the repository's values in one private preferences file: the token and user info as JSON
 * text, the rest as plain values. Every write goes through apply, which updates the in-memory
 * values at once and writes to disk in the background, so the getters see a change straight away.
 */
package se.synenia.media.reader.utils

import android.content.Context
import java.util.UUID
import unnamed.JsonProvider
import unnamed.TokenStorage
import unnamed.UserInfoStorage

/** What the repository keeps on the device, in SharedPreferences. */
class RepositoryStorageUtilsProvider(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val json = JsonProvider.json

    /**
     * Decoded anew on each read; a stored string that is not valid TokenStorage JSON makes
     * decodeFromString throw.
     */
    val tokenStorage: TokenStorage?
        get() = preferences.getString(KEY_TOKEN, null)?.let { json.decodeFromString(TokenStorage.serializer(), it) }

    val userInfoStorage: UserInfoStorage?
        get() = preferences.getString(KEY_USER_INFO, null)?.let { json.decodeFromString(UserInfoStorage.serializer(), it) }

    /**
     * Reads false until a value has been set.
     */
    var notificationsActivatedByUser: Boolean
        get() = preferences.getBoolean(KEY_NOTIFICATIONS, false)
        set(value) = preferences.edit().putBoolean(KEY_NOTIFICATIONS, value).apply()

    /** The ids of the titles downloaded for reading offline. */
    var downloadOfflineTitles: Set<String>
        get() = preferences.getStringSet(KEY_OFFLINE_TITLES, null).orEmpty().toSet()
        set(value) = preferences.edit().putStringSet(KEY_OFFLINE_TITLES, value).apply()

    /** This installation's id, made on first use: the id reports are sent under. */
    val installationId: String
        /**
         * Synchronized, so two first callers can't each make and store a different id; after the
         * first write every call returns the stored one.
         */
        @Synchronized get() = preferences.getString(KEY_INSTALLATION_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_INSTALLATION_ID, it).apply() }

    /**
     * Both values go through one editor, so they are written together.
     */
    fun storeUserTokenAndInfo(token: TokenStorage, userInfo: UserInfoStorage) {
        preferences.edit()
            .putString(KEY_TOKEN, json.encodeToString(TokenStorage.serializer(), token))
            .putString(KEY_USER_INFO, json.encodeToString(UserInfoStorage.serializer(), userInfo))
            .apply()
    }

    /**
     * Removes only the token, so userInfoStorage still returns the last user afterwards.
     */
    fun clearToken() {
        preferences.edit().remove(KEY_TOKEN).apply()
    }

    fun clearUserTokenAndInfo() {
        preferences.edit().remove(KEY_TOKEN).remove(KEY_USER_INFO).apply()
    }

    /** The app configuration JSON stored at [KEY_APP_CONFIG], or null. */
    fun readStoredAppConfig(): String? = preferences.getString(KEY_APP_CONFIG, null)

    fun clearStoredAppConfig() {
        preferences.edit().remove(KEY_APP_CONFIG).apply()
    }

    companion object {
        const val PREFERENCES_NAME = "repository_storage"
        const val KEY_APP_CONFIG = "app_config"
        private const val KEY_TOKEN = "token"
        private const val KEY_USER_INFO = "user_info"
        private const val KEY_NOTIFICATIONS = "notifications_activated"
        private const val KEY_OFFLINE_TITLES = "offline_titles"
        private const val KEY_INSTALLATION_ID = "installation_id"
    }
}
