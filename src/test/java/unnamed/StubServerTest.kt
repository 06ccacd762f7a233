/*
 * Base of the repository tests: before each test it starts a new stub server, and after each test
 * it stops that server, while Koin's global context supplies the repository and everything it
 * uses.
 */
package unnamed

import org.junit.After
import org.junit.Before
import org.koin.core.context.GlobalContext
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider
import stubserver.StubServer

/** Starts the stub server, points the app's API setting at it and takes the repository as the app's Koin module makes it. */
abstract class StubServerTest {
    lateinit var server: StubServer
    lateinit var repository: Repository

    /**
     * Resolves from the global Koin context, so a Koin application must already be running, or
     * GlobalContext.get() throws.
     */
    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    @Before
    fun startServer() {
        server = StubServer.start()
        // The base URL is set before the repository is taken, because constructing it asks the
        // server for the API version.
        koin<PrenlyApiConfigurationProvider>().setBaseUrl(server.baseUrl)
        repository = koin()
    }

    @After
    fun stopServer() = server.stop()
}
