/*
 * Checks AudioQueue and AudioService rules directly on started services, without the browser. The
 * tests cover which items go into history and how many stay, which skip actions are offered, and
 * what a new service restores from the one before. Every service started is kept in services and
 * destroyed after the test.
 */
package se.synenia.media.audio

import android.net.Uri
import android.support.v4.media.session.PlaybackStateCompat
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import se.synenia.media.audio.service.AudioService
import unnamed.PodcastAudio

/** The rules the audio queue and service rest on: history, skip actions, restore. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlainMediaController::class])
class AudioQueueRulesTest {
    private val services = mutableListOf<ServiceController<AudioService>>()
    /**
     * Must be declared after services, which newService adds to.
     */
    private val service = newService()
    private val queue get() = service.audioQueue
    /**
     * Mask that picks the two skip bits out of availableActions.
     */
    private val skipActions = PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS

    @After
    fun tearDown() = services.forEach { it.destroy() }

    private fun newService() = startAudioService().also(services::add).get()

    private fun podcast(n: Int) = PodcastAudio(0, Uri.parse("http://localhost/audio/$n.wav"), "ep-$n", null, "Episode $n", "Pod")

    /**
     * Plays the episodes in order, so each one pushes the one before it into history.
     */
    private fun play(vararg episodes: Int) = runBlocking { episodes.forEach { queue.playItem(podcast(it), 0) } }

    private fun history() = queue.recentlyPlayedQueue.map { it.audioItem.id }

    @Test
    fun `playing from history pushes the current item first and shifts the history index by one`() {
        play(1, 2)
        // With nothing queued, next plays ep-1 from history. ep-2 is pushed in front, so ep-1
        // moves from index 0 to 1.
        runBlocking { queue.skipToNext() }
        assertEquals(listOf("ep-2", "ep-1"), history())
        assertEquals("ep-1", queue.currentItem!!.audioItem.id)
        assertEquals(1, queue.currentItem!!.recentlyPlayedQueueIndex)
    }

    @Test
    fun `history keeps the 10 latest items`() {
        // Twelve plays leave ep-12 current and ep-11 down to ep-2 in history, so ep-1 drops out.
        play(*(1..12).toList().toIntArray())
        assertEquals((11 downTo 2).map { "ep-$it" }, history())
    }

    @Test
    fun `skip to previous needs history and skip to next a queued item`() {
        assertEquals(0L, service.availableActions and skipActions)
        play(1, 2)
        // Only previous is offered, because ep-1 is in history and nothing is queued.
        assertEquals(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS, service.availableActions and skipActions)
        queue.addQueueItem(podcast(3))
        assertEquals(skipActions, service.availableActions and skipActions)
    }

    @Test
    fun `a new service restores queue, history and item paused at its progress, or stopped once closed`() {
        play(1, 2)
        queue.addQueueItem(podcast(3))
        queue.updatePosition(4000)

        // The new service reads what the first saved: ep-3 queued, ep-1 in history and ep-2 paused
        // at 4000.
        val restored = newService()
        assertEquals(listOf("ep-3"), restored.audioQueue.queue.map { it.audioItem.id })
        assertEquals(listOf("ep-1"), restored.audioQueue.recentlyPlayedQueue.map { it.audioItem.id })
        assertEquals("ep-2", restored.audioQueue.currentItem!!.audioItem.id)
        assertEquals(PlaybackStateCompat.STATE_PAUSED, restored.currentPlaybackState)
        assertEquals(4000L, restored.session.controller.playbackState!!.position)

        // A closed stop comes back as stopped, with the closed flag set in the state's extras.
        restored.handleStop(closed = true)
        val closed = newService().session.controller.playbackState!!
        assertEquals(PlaybackStateCompat.STATE_STOPPED, closed.state)
        assertTrue(closed.extras!!.getBoolean(AudioService.KEY_STATE_CLOSED))
    }
}
