/*
 * Connects a media browser to the audio service and mirrors the session's state, queue and
 * metadata into BehaviorSubjects, which replay their latest value to new subscribers. A controller
 * exists only between onConnected and suspension; playItem sends through it, or else holds the
 * item until the next connection.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.reactivex.rxjava3.subjects.BehaviorSubject
import se.synenia.media.audio.service.AudioService

/**
 * The app's connection to [AudioService]: a media browser, the session's controller once
 * connected, and the session's state, queue and metadata ([client]) as observables.
 */
class PlayerConnection(private val context: Context) {
    val stateSource: BehaviorSubject<PlaybackStateCompat> = BehaviorSubject.create()
    val queueSource: BehaviorSubject<List<MediaSessionCompat.QueueItem>> = BehaviorSubject.create()
    val client: BehaviorSubject<MediaMetadataCompat> = BehaviorSubject.create()

    var controller: MediaControllerCompat? = null
        private set

    /** An item asked for before the connection was made; it plays once connected. */
    private var pendingItem: AudioItem? = null

    /**
     * A null state is skipped, but a null queue or metadata becomes an empty value, so subscribers
     * see the session clear them.
     */
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            state?.let(stateSource::onNext)
        }

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {
            queueSource.onNext(queue ?: emptyList())
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            client.onNext(metadata ?: MediaMetadataCompat.Builder().build())
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // Current values are pushed straight away, so subscribers have them without waiting
            // for a change callback.
            controller = MediaControllerCompat(context, browser.sessionToken).apply {
                registerCallback(controllerCallback)
                playbackState?.let(stateSource::onNext)
                queueSource.onNext(queue ?: emptyList())
                metadata?.let(client::onNext)
            }
            pendingItem?.let {
                // Cleared before playItem so the item is sent once; each early call overwrites it,
                // so only the last one plays.
                pendingItem = null
                playItem(it)
            }
        }

        override fun onConnectionSuspended() {
            controller?.unregisterCallback(controllerCallback)
            controller = null
        }
    }

    /**
     * Declared after connectionCallback because initializers run in order; declared before it, the
     * browser would be handed the callback before it is set.
     */
    val browser: MediaBrowserCompat = MediaBrowserCompat(
        context,
        ComponentName(context, AudioService::class.java),
        connectionCallback,
        null
    )

    fun playItem(item: AudioItem) {
        val transportControls = controller?.transportControls
        if (transportControls == null) {
            pendingItem = item
            return
        }
        transportControls.playFromUri(item.uri, Bundle().apply { putParcelable(AudioService.AUDIO_ITEM_TO_PLAY, item) })
    }
}
