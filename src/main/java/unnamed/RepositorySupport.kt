/*
 * Builds and shares what the repository runs on. One OkHttpClient sits behind every REST client
 * and the configuration storage. The storage and the thread pools each exist once per process.
 * ApiVersion runs its blocking request on the IO dispatcher, so any coroutine can call it.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.prenly.domain.configuration.model.AppConfig
import se.synenia.prenly.domain.model.Auth
import se.synenia.prenly.domain.model.User
import se.synenia.prenlyapi.api.PrenlyApiConfiguration
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import se.synenia.storage.model.appconfig.AppConfigurationStorage

/** The tokens of the signed-in user, as stored. */
@Serializable
data class TokenStorage(val accessToken: String, val refreshToken: String, val userId: String)

/** The signed-in user's info, as stored. */
@Serializable
data class UserInfoStorage(val user: User)

/** The session on this device. */
class SessionManager(private val storageUtils: RepositoryStorageUtilsProvider) {
    /** Ends the session on this device only: the stored tokens and user info are removed. */
    fun logoutLocally() {
        storageUtils.clearUserTokenAndInfo()
    }
}

/** The app's configuration source, as the repository is given it. */
class ConfigProvider

class PermissionChecker(private val context: Context) {
    /** Whether the app may post notifications: the runtime permission on Android 13+, and the user's setting. */
    fun hasNotificationsPermission(): Boolean {
        // Below Android 13 (TIRAMISU), there is no runtime notification permission, so it counts
        // as granted, and the || skips the check there.
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        // The user can switch notifications off even with the permission granted, so both must
        // hold.
        return granted && NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}

/** Creates the REST client; all clients share [apiClient]. */
class PrenlyApiFactory(
    private val storageUtils: RepositoryStorageUtilsProvider,
    val apiClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build(),
) {

    /**
     * Each call builds a new client, but all share one OkHttpClient, with a 15-second connect and
     * a 30-second read timeout.
     */
    fun create(configuration: PrenlyApiConfiguration): PrenlyRestApiImpl = PrenlyRestApiImpl(configuration, apiClient, storageUtils)
}

/** Where stored configuration is fetched from: the API's HTTP client. */
class StorageSource(val client: OkHttpClient)

/** The one configuration store of the process. */
class ConfigStorage private constructor(val source: StorageSource) {
    companion object {
        @Volatile
        private var instance: ConfigStorage? = null

        /**
         * The first call creates the store; later calls return it, and their source argument is
         * ignored.
         */
        @Synchronized
        fun getInstance(source: StorageSource): ConfigStorage = instance ?: ConfigStorage(source).also { instance = it }
    }
}

object JsonProvider {
    /**
     * Unknown keys are skipped instead of failing. With explicitNulls false, nulls are not
     * encoded, and a missing key decodes to null for a nullable property without a default.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }
}

object AppConfigMapper {
    fun map(storage: AppConfigurationStorage): AppConfig =
        AppConfig(storage.auth?.let { Auth(it.type, it.authorizationUrl, it.clientId) })
}

/** The repository's thread pools: one for requests the user waits for, one for the rest. */
class RequestExecutors private constructor() {
    val immediateExecutor: ExecutorService = pool(4)
    val requestExecutor: ExecutorService = pool(2)

    /**
     * Core and maximum size are equal and the queue is unbounded, so at most size tasks run and
     * the rest wait. Idle threads end after 30 seconds.
     */
    private fun pool(size: Int) = ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, LinkedBlockingQueue()).apply {
        allowCoreThreadTimeOut(true)
    }

    companion object {
        /**
         * Built on the first getInstance under lazy's synchronized default, so every caller gets
         * the same pools.
         */
        private val shared by lazy { RequestExecutors() }

        fun getInstance(): RequestExecutors = shared
    }
}

/** The API version the app is written for. */
class ApiVersion(val major: Int, val minor: Int) {
    /**
     * Asks the backend its version; a different major version, or an older minor one, cannot serve
     * this app and is logged as an error. Returns whether the backend fits, or null when it could
     * not be asked.
     */
    suspend fun checkAgainstBackend(api: PrenlyRestApiImpl): Boolean? = withContext(Dispatchers.IO) {
        // Uses the IO dispatcher because blockingGet blocks until the backend answers.
        try {
            val backend = api.getApiVersion().blockingGet()
            // For example, with the app at 3.2, backend 3.4 fits, 3.1 is too old, and 4.0 is
            // another major version.
            val fits = backend.major == major && backend.minor >= minor
            if (!fits) {
                logger.logError("Backend API ${backend.major}.${backend.minor} does not fit the app's $major.$minor")
            }
            fits
        } catch (e: Exception) {
            // Any exception is logged and gives null, so callers must tell null apart from false.
            logger.logError(e)
            null
        }
    }
}
