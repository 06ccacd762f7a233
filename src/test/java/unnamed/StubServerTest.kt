package unnamed

import android.os.Looper
import org.junit.After
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider
import stubserver.StubServer

/** Starts the stub server, points the app's API setting at it and takes the repository as the app's Koin module makes it. */
abstract class StubServerTest {
    lateinit var server: StubServer
    lateinit var repository: Repository

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    @Before
    fun startServer() {
        server = StubServer.start()
        koin<PrenlyApiConfigurationProvider>().setBaseUrl(server.baseUrl)
        repository = koin()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [done]. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
