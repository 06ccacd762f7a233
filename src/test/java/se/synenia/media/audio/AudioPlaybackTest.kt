/*
 * Runs PlayerStateHolder's public commands end to end against a real AudioService. A StubServer
 * serves article audio, podcast audio and images, and Robolectric's ShadowMediaPlayer is told that
 * each audio URL lasts 60 000 ms. setUp starts the server, points the API base URL at it, starts
 * the service and reconnects the long-lived media browser to it. tearDown destroys the service and
 * stops TTS audio and the server. Each test sends commands, waits with idleUntil for the published
 * player state or the controller's metadata, and moves time on by idling the main looper.
 */
package se.synenia.media.audio

import android.net.Uri
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import se.synenia.media.audio.service.AudioService
import se.synenia.media.reader.idleUntil
import se.synenia.media.reader.audio.PlaybackTiming
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.audio.PlayerStateHolder.QueueItemData
import se.synenia.media.reader.audio.PlayerStateHolder.QueueItemId
import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.ArticleInfo
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider
import se.synenia.tts.TtsService
import stubserver.StubServer
import unnamed.IssueAudio
import unnamed.PlaybackStatus
import unnamed.PlayerConnection
import unnamed.PodcastAudio

/** The audio jobs, from PlayerStateHolder through the real AudioService to the player. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlainMediaController::class])
class AudioPlaybackTest {
    private lateinit var server: StubServer
    private lateinit var service: ServiceController<AudioService>
    private lateinit var connection: PlayerConnection
    /**
     * This is a getter because server is replaced in the error test; the restarted server keeps
     * its port, so the URL stays the same.
     */
    private val podcastUrl get() = server.baseUrl + "audio/daily-news-1.wav"
    /**
     * Issue "t1i0" holds articles 1001 to 1003, and only 1001 carries image data.
     */
    private val issue = Issue(
        IssueIdentifier(1, "t1i0"), "t1i0", "Morning Post",
        sections = listOf(
            Issue.Section(
                "News",
                listOf(
                    ArticleInfo(1001, "Harbour bridge reopens", imageData = ArticleInfo.ImageData("thumb-1001")),
                    ArticleInfo(1002, "Second"),
                    ArticleInfo(1003, "Third"),
                )
            )
        )
    )

    @Before
    fun setUp() {
        server = StubServer.start()
        // The app's API calls go to the stub server, and the tests expect article audio at
        // server.baseUrl + "audio/article-<id>.wav".
        GlobalContext.get().get<PrenlyApiConfigurationProvider>().setBaseUrl(server.baseUrl)
        (listOf(1001, 1002, 1003).map { server.baseUrl + "audio/article-$it.wav" } + podcastUrl).forEach {
            // Each URL is 60 000 ms long with no preparation delay. The end-of-audio test idles 61
            // s to get past that length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
        service = startAudioService()
        // PlayerStateHolder lives as long as the test JVM: its browser connects anew to this test's service.
        connection = PlayerStateHolder::class.java.getDeclaredField("connection")
            .apply { isAccessible = true }.get(null) as PlayerConnection
        // Kept so the wait below can tell the new controller from the one bound to an earlier
        // test's service.
        val oldController = connection.controller
        connection.browser.disconnect()
        connection.browser.connect()
        // Without this wait, commands could reach a controller of a service destroyed in an
        // earlier test.
        idleUntil { connection.controller.let { it != null && it !== oldController } }
    }

    @After
    fun tearDown() {
        service.destroy()
        TtsService.stopAudioOnly()
        server.stop()
    }

    @Test
    fun `an article plays its audio from the server with its metadata and art, and resumes when paused`() {
        PlayerStateHolder.startOrResume(issue, issue.getArticleInfo(1001)!!)
        // The art bitmap reaching the controller ends the wait, and state, URI and title are
        // checked only after that.
        idleUntil { metadata()?.getBitmap(MediaMetadataCompat.METADATA_KEY_ART) != null }
        assertEquals(PlaybackStatus.Playing, state().playbackDetails.state)
        assertEquals(Uri.parse(server.baseUrl + "audio/article-1001.wav"), state().playbackDetails.item!!.uri)
        assertEquals("Harbour bridge reopens", metadata()!!.getString(MediaMetadataCompat.METADATA_KEY_TITLE))

        // 3 s of looper time pass, so the position held on pause is 3000 ms.
        idleFor(3)
        PlayerStateHolder.pause()
        idleUntil { state().playbackDetails.state == PlaybackStatus.Paused }
        // An Article with the same id is passed instead of the ArticleInfo, and playback must
        // resume at 3000 ms rather than restart.
        PlayerStateHolder.startOrResume(issue, Article(1001, "Harbour bridge reopens"))
        idleUntil { state().playbackDetails.state == PlaybackStatus.Playing }
        assertEquals(3000L, state().playbackDetails.position)
    }

    @Test
    fun `a podcast episode plays from its url with its art`() {
        PlayerStateHolder.playExternalAudio("ep-1", podcastUrl, server.baseUrl + "images/podcast-daily-news", "Episode 1", "Daily News", 0)
        idleUntil { metadata()?.getBitmap(MediaMetadataCompat.METADATA_KEY_ART) != null }
        assertEquals(PlaybackStatus.Playing, state().playbackDetails.state)
        assertEquals("ep-1", (state().playbackDetails.item as PodcastAudio).uniqueId)
        assertEquals(server.baseUrl + "images/podcast-daily-news", state().playbackDetails.imagePath)
    }

    @Test
    fun `articles and podcasts are added to and removed from the queue`() {
        // Two articles and one podcast make a queue of three.
        PlayerStateHolder.addItemToQueue(issue, 1002, "Second")
        PlayerStateHolder.addPodcastToTheAudioQueue("ep-1", podcastUrl, null, "Episode 1", "Daily News", 0)
        PlayerStateHolder.addItemToQueue(issue, 1003, "Third")
        idleUntil { state().queue.size == 3 }
        assertTrue(PlayerStateHolder.isArticleInAudioQueue(1002, "t1i0"))

        // Articles are removed by article id and issue id, podcasts by unique id, and the last
        // item by its queue id.
        PlayerStateHolder.removeItemFromQueueByArticleId(1002, "t1i0")
        PlayerStateHolder.removePodcastFromQueue("ep-1")
        idleUntil { state().queue.size == 1 }
        assertFalse(PlayerStateHolder.isArticleInAudioQueue(1002, "t1i0"))
        PlayerStateHolder.removeItemFromQueue(QueueItemId(state().queue.single().queueId))
        idleUntil { state().queue.isEmpty() }
    }

    @Test
    fun `a batch plays its first item and queues the rest, previous goes into history and next back`() {
        // The batch plays 1001 and queues 1002 and 1003.
        PlayerStateHolder.playItemsBatch(listOf(1001, 1002, 1003).map { QueueItemData(issue, it, "Article $it") })
        idleUntil { playingArticle() == 1001L && state().queue.size == 2 }
        // Choosing queue[1] plays 1003 and leaves only 1002 queued.
        PlayerStateHolder.playSelectedQueueItem(QueueItemId(state().queue[1].queueId))
        idleUntil { playingArticle() == 1003L }
        assertEquals(listOf(1002L), state().queue.map { (it.audioItem as IssueAudio).articleId })

        // Previous plays 1001 from history and next plays 1003 again. clearQueue then empties the
        // queue, and hasNext turns false.
        PlayerStateHolder.previousItem()
        idleUntil { playingArticle() == 1001L }
        PlayerStateHolder.nextItem()
        idleUntil { playingArticle() == 1003L && state().hasNext }
        PlayerStateHolder.clearQueue()
        idleUntil { state().queue.isEmpty() && !state().hasNext }
    }

    @Test
    fun `pause, seeks, resume, stop and close reach the player`() {
        PlayerStateHolder.startOrResume(issue, issue.getArticleInfo(1002)!!)
        idleUntil { playingArticle() == 1002L }
        PlayerStateHolder.pause()
        idleUntil { state().playbackDetails.state == PlaybackStatus.Paused }
        // Seeking while paused keeps the position still between waits, so exact values can be
        // asserted.
        PlayerStateHolder.seekTo(8000)
        idleUntil { state().playbackDetails.position == 8000L }
        // From 8000 the forward skip reaches 23 000, so its delta is 15 000 ms.
        PlayerStateHolder.seekBy(PlayerStateHolder.SEEK_DELTA_SKIP_FORWARD)
        idleUntil { state().playbackDetails.position == 23000L }
        PlayerStateHolder.resume()
        idleUntil { state().playbackDetails.state == PlaybackStatus.Playing }
        // While playing, the back skip takes 23 000 back to 8000.
        PlayerStateHolder.seekBy(PlayerStateHolder.SEEK_DELTA_SKIP_BACK)
        idleUntil { state().playbackDetails.position == 8000L }

        PlayerStateHolder.stop()
        idleUntil { state().playbackDetails.state == PlaybackStatus.Stopped }
        // After stop and close, resume plays 1002 again.
        PlayerStateHolder.close()
        idleUntil { state().playbackDetails.state == PlaybackStatus.Closed }
        PlayerStateHolder.resume()
        idleUntil { playingArticle() == 1002L }
        // A second service started now finds the saved state paused, not playing.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, restoredState().state)
    }

    @Test
    fun `player state and timing follow what the session publishes`() {
        PlayerStateHolder.startOrResume(issue, issue.getArticleInfo(1001)!!)
        idleUntil { playingArticle() == 1001L }
        // Starting 1002 puts 1001 in history, so hasPrevious is true, and hasNext stays false
        // until 1003 is queued.
        PlayerStateHolder.startOrResume(issue, issue.getArticleInfo(1002)!!)
        idleUntil { playingArticle() == 1002L }
        assertFalse(state().hasNext)
        assertTrue(state().hasPrevious)
        PlayerStateHolder.addItemToQueue(issue, 1003, "Third")
        idleUntil { state().queue.size == 1 && state().hasNext }

        idleFor(2)
        PlayerStateHolder.pause()
        idleUntil { state().playbackDetails.state == PlaybackStatus.Paused }
        // (60 000, 2000) is the 60 000 ms length set in setUp and the 2 s idled before the pause.
        assertEquals(PlaybackTiming(60_000L, 2000L), PlayerStateHolder.getPlayerTimingUpdates().blockingFirst())
    }

    @Test
    fun `progress is saved every second, also on a history item, and a new service restores it paused there`() {
        PlayerStateHolder.startOrResume(issue, issue.getArticleInfo(1001)!!)
        idleUntil { playingArticle() == 1001L }
        // 1001 plays for 3 s before 1002 starts.
        idleFor(3)
        PlayerStateHolder.startOrResume(issue, issue.getArticleInfo(1002)!!)
        idleUntil { playingArticle() == 1002L }
        // Previous resumes 1001 at 3000 ms, so after 4 s more the restored position is 3000 + 4000
        // = 7000.
        PlayerStateHolder.previousItem()
        idleUntil { playingArticle() == 1001L }
        idleFor(4)
        val restoredState = restoredState()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, restoredState.state)
        assertEquals(7000L, restoredState.position)
    }

    @Test
    fun `when an item's audio ends the queue's next item starts`() {
        PlayerStateHolder.startOrResume(issue, issue.getArticleInfo(1001)!!)
        PlayerStateHolder.addItemToQueue(issue, 1002, "Second")
        idleUntil { playingArticle() == 1001L && state().queue.size == 1 }
        // 61 s is past the 60 000 ms length, so the audio ends and the queued 1002 starts.
        idleFor(61)
        idleUntil { playingArticle() == 1002L }
        assertTrue(state().queue.isEmpty())
    }

    @Test
    fun `art that arrives after another item started is dropped`() {
        val png = URL(server.baseUrl + "images/late").readBytes()
        // Port 0 picks a free port, and backlog 1 holds the player's art connection until accept
        // runs.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { art ->
            val artUrl = "http://${InetAddress.getLoopbackAddress().hostName}:${art.localPort}/late.png"
            PlayerStateHolder.playExternalAudio("ep-1", podcastUrl, artUrl, "Episode 1", "Daily News", 0)
            idleUntil { state().playbackDetails.item is PodcastAudio }
            PlayerStateHolder.startOrResume(issue, issue.getArticleInfo(1002)!!)
            idleUntil { playingArticle() == 1002L }
            // The art request is answered only after 1002 plays, so the image arrives for an item
            // that is no longer current.
            art.accept().use { socket ->
                val request = socket.getInputStream().bufferedReader()
                // Reads the request headers up to the blank line before answering.
                while (request.readLine().isNotEmpty()) continue
                // A minimal HTTP response: status line, Content-Length, blank line, then the PNG
                // bytes.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${png.size}\r\n\r\n".toByteArray() + png)
            }
        }
        // Waits 500 ms of wall-clock time for the late art to be handled.
        val end = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > end }
        // Media id "t1i0:1002" shows the metadata is 1002's, and it must carry no art.
        assertEquals("t1i0:1002", metadata()!!.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        assertNull(metadata()!!.getBitmap(MediaMetadataCompat.METADATA_KEY_ART))
    }

    @Test
    fun `an article without audio ends in the error state with its metadata, resuming resolves it again`() {
        PlayerStateHolder.addItemToQueue(issue, 9999, "Missing")
        idleUntil { state().queue.size == 1 }
        PlayerStateHolder.playSelectedQueueItem(QueueItemId(state().queue.single().queueId))
        idleUntil { state().playbackDetails.state == PlaybackStatus.Error }
        assertEquals(9999L, (state().playbackDetails.item as IssueAudio).articleId)
        assertTrue(state().queue.isEmpty())

        // With the server down, 1002's audio cannot be resolved, so it also ends in Error.
        server.stop()
        PlayerStateHolder.startOrResume(issue, issue.getArticleInfo(1002)!!)
        idleUntil { (state().playbackDetails.item as IssueAudio).articleId == 1002L && state().playbackDetails.state == PlaybackStatus.Error }
        // The same port keeps every URL valid, so resume resolves 1002 again and plays it.
        server = StubServer.start(server.port)
        PlayerStateHolder.resume()
        idleUntil { playingArticle() == 1002L }
        assertEquals(Uri.parse(server.baseUrl + "audio/article-1002.wav"), state().playbackDetails.item!!.uri)
    }

    /**
     * Starts a second service that restores what the first saved, reads its session's playback
     * state, then destroys it.
     */
    private fun restoredState() = startAudioService().let { restored ->
        restored.get().session.controller.playbackState!!.also { restored.destroy() }
    }

    /**
     * Blocks for the first value of the player state stream.
     */
    private fun state() = PlayerStateHolder.getPlayerState().blockingFirst()

    /**
     * Gives the article id only while an IssueAudio is playing and null otherwise, so each wait
     * covers both conditions.
     */
    private fun playingArticle() =
        (state().playbackDetails.item as? IssueAudio)?.articleId?.takeIf { state().playbackDetails.state == PlaybackStatus.Playing }

    private fun metadata() = connection.controller?.metadata

    /**
     * Advances the main looper's clock by whole seconds and runs whatever falls due.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

}
