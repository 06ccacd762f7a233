/*
 * Checks small pieces of the app one call at a time, each test building its own objects from the
 * application context. One test reads screen mode from orientation and page formats from codes,
 * and another runs a reader input timeout against user-input priority. The rest cover translation
 * requests and responses through semantics nodes, trust checks wrapped into SSL errors, and a copy
 * that takes values under a bit mask. The local trust manager supplies the platform's verdict for
 * the wrapper.
 */
package unnamed

import android.content.res.Configuration
import android.net.Uri
import android.net.http.X509TrustManagerExtensions
import android.util.LongSparseArray
import android.view.View
import android.view.translation.TranslationResponseValue
import android.view.translation.ViewTranslationRequest
import android.view.translation.ViewTranslationResponse
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.synenia.media.reader.replica.screens.state.ReplicaScreenMode
import se.synenia.media.reader.replica.screens.state.replicaScreenMode
import se.synenia.media.reader.ui.view.ComposableSingletonsFavoriteToggle
import se.synenia.media.reader.ui.view.FavoriteToggleLambda
import se.synenia.media.reader.utils.ArticleInfoUtil.determinePageFormatType
import se.synenia.prenly.domain.model.ArticleInfo

@RunWith(RobolectricTestRunner::class)
class PiecesAppCallsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun smallAppCallsAnswer() {
        // The configuration context carries only the given orientation, which replicaScreenMode
        // reads to choose between spread and single page.
        fun mode(orientation: Int) =
            context.createConfigurationContext(Configuration().apply { this.orientation = orientation }).replicaScreenMode
        assertEquals(ReplicaScreenMode.Spread, mode(Configuration.ORIENTATION_LANDSCAPE))
        assertEquals(ReplicaScreenMode.Page, mode(Configuration.ORIENTATION_PORTRAIT))
        assertEquals(
            listOf(ArticleInfo.PageFormatType.PRENLY_DOCUMENT, ArticleInfo.PageFormatType.MUSTACHE_TEMPLATE, null, null),
            listOf(1, 2, 3, null).map { ArticleInfo(1, null, pageFormatType = it).determinePageFormatType() },
        )
        val lambda = ComposableSingletonsFavoriteToggle.favoriteToggleLambda as KeyedComposableLambda
        assertEquals(867493278, lambda.key)
        assertSame(FavoriteToggleLambda.INSTANCE, lambda.block)
        // Each kind yields the isSuspend flags of its computed supertypes: one plain function
        // type, one suspend function type, and none at all for KFunction.
        fun supertypes(kind: FunctionKind) = FunctionClassTypeConstructor(StorageManager(), FunctionClassDescriptor(kind)).computeSupertypes().map { it.isSuspend }
        assertEquals(listOf(listOf(false), listOf(true), emptyList()), listOf(FunctionKind.Function, FunctionKind.SuspendFunction, FunctionKind.KFunction).map(::supertypes))
    }

    @Test
    fun readerInputTimeoutHoldsUserInputPriority() = runBlocking {
        val viewModel = ReaderInputViewModel()
        // The timeout runs as a child coroutine; yield lets it start and take the input state
        // before the check below.
        val timeout = launch { runReaderInput(viewModel, 50) }
        yield()
        // A run at Default priority while the timeout holds the state is cancelled instead of
        // waiting its turn.
        assertThrows(CancellationException::class.java) {
            runBlocking { viewModel.state.runWithPriority(InputSource.Default) {} }
        }
        timeout.join()
        // After the timeout has run to its end, the reader's controls are hidden.
        assertFalse(viewModel.controlsVisible)
    }

    @Test
    fun translationHelperRequestsAndAppliesTexts() {
        val view = View(context)
        var substituted: Any? = null
        val config = mapOf(
            SemanticsProperties.TEXT to listOf(AnnotatedString("Hej", null, null, null), AnnotatedString("du", null, null, null)),
            SemanticsActions.SET_TEXT_SUBSTITUTION to AccessibilityAction { text: Any? -> substituted = text.toString(); true },
        )
        // Node 7 carries two text pieces and a substitution action, node 8 has no semantics, and
        // id 9 has no node at all.
        val delegate = AccessibilityDelegate(view, mapOf(7 to SemanticsNodeEntry(SemanticsNode(7, config)), 8 to SemanticsNodeEntry(SemanticsNode(8, emptyMap<Any, Any>()))))
        val requests = mutableListOf<ViewTranslationRequest>()
        TranslationHelper.INSTANCE.requestTranslations(delegate, longArrayOf(7, 8, 9), IntArray(0)) { requests.add(it) }
        // Only node 7 yields a request, its text pieces joined by a newline; nodes without text
        // and unknown ids are skipped.
        assertEquals(listOf("Hej\ndu"), requests.map { it.getValue(ViewTranslationRequest.ID_TEXT).text.toString() })
        val responses = LongSparseArray<ViewTranslationResponse>()
        val text = TranslationResponseValue.Builder(0).setText("Hello you").build()
        // Response 6 has no matching node and no value, so only node 7's substitution action
        // receives the translated text.
        responses.put(6, ViewTranslationResponse.Builder(view.autofillId!!).build())
        responses.put(7, ViewTranslationResponse.Builder(view.autofillId!!).setValue(ViewTranslationRequest.ID_TEXT, text).build())
        TranslationHelper.INSTANCE.translateViews(delegate, responses)
        assertEquals("Hello you", substituted)
    }

    class PlatformTrustManager(private val verified: List<X509Certificate>?) : X509TrustManager {
        /**
         * X509TrustManagerExtensions calls this host-aware overload on the manager. It returns the
         * preset chain, or throws naming the host when none was given.
         */
        fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, host: String): List<X509Certificate> =
            verified ?: throw CertificateException("untrusted $host")
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }

    @Test
    fun trustManagerWrapperReportsThePlatformsVerdict() {
        val verified = ArrayList<X509Certificate>()
        val manager = PlatformTrustManager(verified)
        val wrapper = TrustManagerWrapper(manager, X509TrustManagerExtensions(manager))
        assertSame(verified, wrapper.checkServerTrusted("example.org", emptyList<X509Certificate>()))
        val failing = PlatformTrustManager(null)
        // The platform's CertificateException comes out as SSLPeerUnverifiedException, keeping the
        // original as its cause.
        val error = assertThrows(SSLPeerUnverifiedException::class.java) {
            TrustManagerWrapper(failing, X509TrustManagerExtensions(failing)).checkServerTrusted("example.org", emptyList<X509Certificate>())
        }
        assertTrue(error.cause is CertificateException)
        // Equality and hashCode follow the wrapped manager only, so a wrapper with no extensions
        // object still equals one around the same manager.
        val same = TrustManagerWrapper(manager, null)
        assertTrue(wrapper == same && wrapper.hashCode() == same.hashCode() && wrapper != TrustManagerWrapper(failing, null))
    }

    @Test
    fun currentPlaySectionCopiesWithMask() {
        val item = PodcastAudio(0, Uri.parse("http://localhost/a.mp3"), "a", null, "A", "B")
        val section = CurrentPlaySection(item, 2, PlaybackStatus.Playing, 5000L)
        // With mask 0xB the copy keeps the section's index and position and takes only the new
        // status. With 0x1 it takes all three new values and keeps only the item.
        val paused = CurrentPlaySection.copy(section, 0, PlaybackStatus.Paused, 0L, 0xB)
        val expected = CurrentPlaySection(item, 2, PlaybackStatus.Paused, 5000L)
        assertTrue(paused == expected && paused.hashCode() == expected.hashCode() && paused != section)
        assertEquals(CurrentPlaySection(item, 0, PlaybackStatus.Paused, 0L), CurrentPlaySection.copy(section, 0, PlaybackStatus.Paused, 0L, 0x1))
    }
}
