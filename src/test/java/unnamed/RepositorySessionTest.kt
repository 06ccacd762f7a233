/*
 * Robolectric tests of the repository's session side: sign-in and tokens, user info observers,
 * handling of revoked tokens, purchase validation, reports, cached custom strings and stored
 * config, support codes, no-internet events, background executors and the API version check. They
 * reach the same Koin objects the repository writes to, the token and user storage and the
 * analytics provider, so each effect can be checked after a call. Server helpers such as
 * revokeTokens, acceptPurchase, reports, supportCodes and versionRequests let a test change the
 * server's state and read what it received.
 */
package unnamed

import android.Manifest
import android.os.Looper
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.idleUntil
import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.utils.CustomContentCollectionUtil
import se.synenia.media.reader.utils.ReaderAnalyticsProvider
import se.synenia.media.reader.utils.RepositoryEventBusProvider
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.media.reader.utils.RepositoryTitleStorageUtilsProvider
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.PurchaseValidationParams
import se.synenia.prenly.domain.model.UserWithLoginStatus
import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider

@RunWith(RobolectricTestRunner::class)
class RepositorySessionTest : StubServerTest() {
    /**
     * Both are getters, so every read goes back to Koin and sees what the repository has just
     * stored or logged.
     */
    private val storage get() = koin<RepositoryStorageUtilsProvider>()
    private val analytics get() = koin<ReaderAnalyticsProvider>()

    @Test
    fun `sign-in stores tokens and user, a wrong password fails`() {
        // A failed sign-in stores no token.
        assertFalse(repository.authenticate("anna", "wrong", false).isSuccess)
        assertNull(storage.tokenStorage)

        assertTrue(repository.authenticate("anna", "secret", true).isSuccess)
        // A successful sign-in stores both the token, with its user id, and the user info.
        assertEquals("u1", storage.tokenStorage!!.userId)
        assertEquals("anna", storage.userInfoStorage!!.user.username)

        // An authorization code works once; using it a second time fails.
        assertTrue(repository.getTokenByAuthorizationCode("code-anna", "app://auth").isSuccess)
        assertFalse(repository.getTokenByAuthorizationCode("code-anna", "app://auth").isSuccess)
    }

    @Test
    fun `session calls and user info observers`() {
        // Two observers are subscribed, so every user-info update is recorded twice.
        val seen = mutableListOf<UserWithLoginStatus?>()
        repository.observeUserInfo()!!.subscribe({ seen.add(it) }, {})
        repository.observeUserInfo()!!.subscribe({ seen.add(it) }, {})
        // No token is stored yet, so the validity check fails.
        assertFalse(repository.userTokenValid().isSuccess)

        repository.authenticate("bob", "hunter2", false)
        assertTrue(repository.userTokenValid().isSuccess)
        assertTrue(repository.blockingRequestUserInfo().isSuccess)
        assertTrue(runBlocking { repository.requestUserInfo() }.isSuccess)
        // Four entries from two observers means each observer saw two updates, all for the
        // signed-in user.
        assertEquals(4, seen.size)
        assertTrue(seen.all { it!!.user.name == "Bob Berg" && it.userIsLoggedIn })
        // A JWT has three dot-separated parts: header, payload and signature.
        assertEquals(3, repository.getUserDataJwt().blockingGet()!!.split(".").size)

        // After logout the token no longer passes the validity check.
        repository.logout()!!.blockingGet()
        assertFalse(repository.userTokenValid().isSuccess)
        repository.authenticate("bob", "hunter2", false)
        // clearContextTokenData drops the tokens but keeps the stored user info.
        repository.clearContextTokenData()
        assertNull(storage.tokenStorage)
        assertNotNull(storage.userInfoStorage)
    }

    @Test
    fun `an invalid token logs out locally and tells analytics, a report is retried once`() {
        repository.authenticate("anna", "secret", false)
        // The server forgets the token, so the next authorised call gets an invalid-token answer.
        server.revokeTokens()
        assertFalse(repository.requestBundleToken(IssueIdentifier(1, "t1i0"), null, false).isSuccess)
        // That answer signs the app out locally and logs one api_token_invalid event.
        assertNull(storage.tokenStorage)
        assertEquals(listOf("api_token_invalid"), analytics.events)

        repository.authenticate("anna", "secret", false)
        server.revokeTokens()
        // The validity check takes the same path and adds a second event.
        assertFalse(repository.userTokenValid().isSuccess)
        assertNull(storage.tokenStorage)
        assertEquals(2, analytics.events.size)

        repository.authenticate("anna", "secret", false)
        server.revokeTokens()
        // The report still succeeds after the token is revoked. The server holds exactly one
        // report, whose first element is null, and no analytics event is added.
        assertTrue(repository.sendReport("instance-1").isSuccess)
        assertNull(server.reports.single().first)
        assertNull(storage.tokenStorage)
        assertEquals(2, analytics.events.size)
    }

    @Test
    fun `purchase validation answers unpaid unless the purchase is set paid`() {
        val purchase = PurchaseValidationParams("monthly", "purchase-1", 1)
        // An unpaid purchase fails and logs the event with the code shown.
        assertFalse(repository.validatePurchase(purchase).isSuccess)
        assertEquals(listOf("purchase_validation_failed:3"), analytics.events)

        // After the server marks the purchase as paid, the same call succeeds.
        server.acceptPurchase("purchase-1")
        assertTrue(repository.validatePurchase(purchase).isSuccess)

        repository.authenticate("anna", "secret", false)
        server.revokeTokens()
        // With a revoked token, validation fails with the invalid-token event rather than an
        // unpaid result.
        assertFalse(repository.validatePurchase(purchase).isSuccess)
        assertEquals("api_token_invalid", analytics.events.last())
    }

    @Test
    fun `reports carry the push flag and offline titles`() {
        storage.notificationsActivatedByUser = true
        storage.downloadOfflineTitles = setOf("1", "3")
        // The first report goes out before the notification permission is granted, so push counts
        // as inactive even though the user enabled it.
        repository.sendReport("instance-1")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The second report comes from the no-argument overload, a completable, sent after the
        // grant.
        repository.sendReport().blockingAwait()

        // Exactly two reports must reach the server, or the destructuring throws.
        val (first, second) = server.reports.map { it.second }
        assertEquals("false", first["pushNotificationsActive"].toString())
        assertEquals("true", second["pushNotificationsActive"].toString())
        // The offline titles are sent as a JSON array of strings.
        assertEquals("[\"1\",\"3\"]", second["offlineTitleIds"].toString())
        // The stored installation id is sent under this key.
        assertEquals("\"${storage.installationId}\"", second["firebaseInstanceId"].toString())
    }

    @Test
    fun `custom strings are cached, auth module from the stored config`() {
        assertEquals("Pick your paper", repository.requestCustomStrings().data!!.strings["en"]!!["choose_title"])
        server.stop()
        // With the server stopped, the call still succeeds from the cache.
        assertTrue(repository.requestCustomStrings().isSuccess)
        // The cached strings also serve other locales through CustomContentCollectionUtil.
        assertEquals("Välj din tidning", CustomContentCollectionUtil.getString("choose_title", "", Locale("sv")))

        val preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences(RepositoryStorageUtilsProvider.PREFERENCES_NAME, 0)
        // The auth module is read from the app config stored in shared preferences, not from the
        // server.
        preferences.edit().putString(RepositoryStorageUtilsProvider.KEY_APP_CONFIG, """{"auth":{"type":"oauth","clientId":"c1"}}""").commit()
        assertEquals("c1", repository.getAuthModule()!!.clientId)
        preferences.edit().putString(RepositoryStorageUtilsProvider.KEY_APP_CONFIG, "{broken").commit()
        // Config that is not valid JSON gives null from both readers rather than an exception.
        assertNull(repository.getAuthModule())
        assertNull(storage.readStoredAppConfig())
    }

    @Test
    fun `support code is stored by the server with the device info`() {
        val code = repository.requestSupportCode(mapOf("model" to "Pixel")).data!!.code
        // The device info sent with the request is stored by the server under the returned code.
        assertEquals("\"Pixel\"", server.supportCodes[code]!!["model"].toString())
    }

    @Test
    fun `no connection to the server posts no internet, another network failure does not`() {
        var events = 0
        koin<RepositoryEventBusProvider>().observeNoInternetConnection().subscribe { events++ }
        // Builds a repository by hand at another port. setBaseUrl changes the shared Koin
        // configuration, which the next test's setup resets.
        fun repositoryAt(port: Int): PrenlyRepositoryImpl {
            koin<PrenlyApiConfigurationProvider>().setBaseUrl("http://${InetAddress.getLoopbackAddress().hostName}:$port/")
            return PrenlyRepositoryImpl(
                RepositoryIssueCacheProvider(), storage, analytics, koin(), koin(), koin(), koin(),
                RepositoryTitleStorageUtilsProvider(), ConfigProvider(), PermissionChecker(RuntimeEnvironment.getApplication()), koin(),
                CoroutineScope(Dispatchers.Main),
            )
        }
        // The port is taken from a socket that is closed at once, so nothing listens there and the
        // connection is refused.
        val closed = repositoryAt(ServerSocket(0).use { it.localPort })
        assertFalse(closed.shareSpread(1).isSuccess)
        assertTrue(runCatching { closed.addFavorites(1).blockingGet() }.isFailure)
        // A refused connection posts a no-internet event for both call styles, so the count
        // reaches 2.
        assertEquals(2, events)

        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { hangsUp ->
            thread { while (runCatching { hangsUp.accept().close() }.isSuccess) continue }
            assertFalse(repositoryAt(hangsUp.localPort).shareSpread(1).isSuccess)
        }
        // A connection that is made and then dropped fails the call but posts no no-internet
        // event.
        assertEquals(2, events)
    }

    @Test
    fun `posted requests run on the executors' pools`() {
        val threads = mutableListOf<Thread>()
        val latch = CountDownLatch(2)
        repository.postRequest { threads.add(Thread.currentThread()); latch.countDown() }
        repository.postImmediateRequest { threads.add(Thread.currentThread()); latch.countDown() }
        // Both tasks must finish within five seconds.
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        // Neither task runs on the main thread, and the two run on different threads.
        assertTrue(threads.none { it == Looper.getMainLooper().thread })
        assertNotEquals(threads[0], threads[1])
    }

    @Test
    fun `the API version is asked at construction, also from a scope that starts at once`() {
        // Taking the repository from Koin already makes it ask the server for the API version,
        // exactly once.
        idleUntil { server.versionRequests.get() > 0 }
        assertEquals(1, server.versionRequests.get())

        // A scope that starts the check at once still finds the REST client.
        PrenlyRepositoryImpl(
            RepositoryIssueCacheProvider(), storage, analytics, koin(), koin(), koin(), koin(),
            RepositoryTitleStorageUtilsProvider(), ConfigProvider(), PermissionChecker(RuntimeEnvironment.getApplication()), koin(),
            CoroutineScope(Dispatchers.Unconfined),
        )
        // A second repository built with an unconfined scope starts the check at once and still
        // sends its version request.
        idleUntil { server.versionRequests.get() == 2 }
    }
}
