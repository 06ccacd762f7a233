/*
 * Translates media-session commands into AudioService and audio-queue calls. Queue-changing
 * commands go through play, which runs the queue operation inside invokeQueueOperation and starts
 * whatever item it returns. Pause, resume and seek act on the service directly. Positions come
 * from currentAudioPositionMillis while playing and from the session's last published state
 * otherwise; each change is published back with updatePlaybackState.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import se.synenia.media.audio.service.AudioService
import se.synenia.tts.TtsService

/** The session's transport controls, queue commands and custom actions, run on the service. */
class AudioSessionCallback(private val audioService: AudioService) : MediaSessionCompat.Callback() {
    /**
     * Read from the service on every use, never cached.
     */
    private val audioQueue get() = audioService.audioQueue

    override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
        // The Bundle needs this class loader to find the AudioItem subclasses' CREATORs when it
        // unparcels them.
        extras?.classLoader = AudioItem::class.java.classLoader
        @Suppress("DEPRECATION")
        val audioItem = extras?.getParcelable<AudioItem>(AudioService.AUDIO_ITEM_TO_PLAY) ?: return
        // An item started from the session always begins at position 0.
        play { audioQueue.playItem(audioItem, 0) }
    }

    /**
     * Resumes the current item where the session's state says it is; it is then no longer Closed.
     * An item whose audio couldn't be resolved is resolved again.
     */
    override fun onPlay() {
        if (audioService.currentPlaybackState == PlaybackStateCompat.STATE_PLAYING) return
        val currentItem = audioQueue.currentItem ?: return
        // This is the last published position, which onPause and a paused onSeekTo keep current;
        // it is 0 when no state exists yet.
        val position = audioService.session.controller.playbackState?.position ?: 0L
        // An item in Error goes through startPlayback again, so its audio is resolved anew instead
        // of playing its stored uri.
        if (currentItem.playbackState == PlaybackStatus.Error) {
            return play { audioQueue.startPlayback(currentItem.audioItem, currentItem.recentlyPlayedQueueIndex, position) }
        }
        audioService.playFromUri(currentItem.audioItem.uri, currentItem.audioItem.toMediaMetadata(), position.toFloat())
        audioQueue.updateCurrentItemPlaybackState(PlaybackStatus.Playing)
        audioService.startForegroundServiceIfNeeded()
    }

    override fun onPause() {
        if (audioService.currentPlaybackState != PlaybackStateCompat.STATE_PLAYING) return
        // The position is read first, while the audio still plays, so the stored and published
        // position is where playback stopped.
        val position = audioService.currentAudioPositionMillis().toLong()
        audioService.stopAudioProgressTicker()
        TtsService.stopAudioOnly()
        audioQueue.updatePosition(position)
        audioService.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED, position, false)
    }

    override fun onStop() = audioService.handleStop(closed = false)

    /** A position below -2^61 is a seek relative to the current position, by position + 2^62. */
    override fun onSeekTo(pos: Long) {
        val state = audioService.currentPlaybackState
        val currentPosition =
            if (state == PlaybackStateCompat.STATE_PLAYING) audioService.currentAudioPositionMillis().toLong()
            else audioService.session.controller.playbackState?.position ?: 0L
        // Example: pos = -2^62 - 10000 is below the limit, so the offset is -10000. From 4000 ms
        // that gives -6000, which coerceAtLeast raises to 0. A plain pos of 90000 is taken as
        // absolute.
        val position = (if (pos < RELATIVE_SEEK_LIMIT) currentPosition + (pos - RELATIVE_SEEK_OFFSET) else pos)
            .coerceAtLeast(0L)
        // While playing, TTS seeks and progress continues from there. Otherwise the queue stores
        // the position for the next onPlay.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            TtsService.seekTo(position.toInt())
        } else {
            audioQueue.updatePosition(position)
        }
        audioService.updatePlaybackState(state, position, false)
    }

    /** Forward: newer history, then the queue's head. */
    override fun onSkipToNext() = play { audioQueue.skipToItem(null) }

    /** Back: one step into older history. */
    override fun onSkipToPrevious() = play { audioQueue.skipToNext() }

    override fun onSkipToQueueItem(id: Long) = play { audioQueue.skipToItem(id) }

    override fun onAddQueueItem(description: MediaDescriptionCompat?) {
        // Nothing happens when the description has no extras or no item JSON.
        description?.extras?.toAudioItem()?.let(audioQueue::addQueueItem)
    }

    override fun onRemoveQueueItem(description: MediaDescriptionCompat?) {
        description?.extras?.toAudioItem()?.let(audioQueue::removeQueueItem)
    }

    override fun onCustomAction(action: String?, extras: Bundle?) {
        // Actions other than these three are ignored.
        when (action) {
            AudioService.CUSTOM_ACTION_PLAY_ITEMS_BATCH -> {
                extras?.classLoader = AudioItem::class.java.classLoader
                @Suppress("DEPRECATION")
                val items = extras?.getParcelableArrayList<AudioItem>(AudioService.CUSTOM_ACTION_PLAY_ITEMS_BATCH_ITEMS)
                    ?: return
                play { audioQueue.enqueueItems(items) }
            }
            AudioService.CUSTOM_ACTION_REMOVE_ALL_QUEUE_ITEMS -> audioQueue.clearQueue()
            AudioService.CUSTOM_ACTION_CLOSE -> audioService.handleStop(closed = true)
        }
    }

    /**
     * Plays the item the queue operation makes current. An item whose audio can't be resolved ends
     * in the error state; any other failure in STATE_ERROR at 0.
     */
    private fun play(operation: suspend () -> CurrentPlaySection?) {
        audioService.invokeQueueOperation(
            {
                try {
                    // A null section means the operation left nothing to play.
                    operation()?.let { section ->
                        audioService.playFromUri(
                            section.audioItem.uri,
                            section.audioItem.toMediaMetadata(),
                            section.currentAudioProgress.toFloat()
                        )
                        audioService.startForegroundServiceIfNeeded()
                    }
                } catch (e: AudioResolveException) {
                    // Only AudioResolveException is caught here; other failures reach
                    // invokeQueueOperation, which is given STATE_ERROR.
                    audioService.handleErrorGettingAudioToPlay(e)
                }
            },
            PlaybackStateCompat.STATE_ERROR
        )
    }

    companion object {
        /**
         * Relative offsets from -2^62 up to just under 2^61 fit, since pos can go down to
         * Long.MIN_VALUE, which is -2^63.
         */
        const val RELATIVE_SEEK_LIMIT = -2305843009213693952L // -2^61
        const val RELATIVE_SEEK_OFFSET = -4611686018427387904L // -2^62
    }
}
