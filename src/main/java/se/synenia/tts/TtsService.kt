package se.synenia.tts

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import java.util.concurrent.CopyOnWriteArrayList
import unnamed.AppLogger

/**
 * Plays audio from a URI with one [MediaPlayer] at a time. Listeners hear when a play call's audio
 * is prepared (with its length) and when it has ended, by the id given to [play].
 */
object TtsService {
    fun interface AudioEndListener {
        fun onAudioEnd(utteranceId: String)

        /** The audio of [utteranceId] is ready and lasts [durationMillis]. */
        fun onAudioPrepared(utteranceId: String, durationMillis: Int) {}
    }

    private val audioEndListeners = CopyOnWriteArrayList<AudioEndListener>()
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false

    /** Where playback starts (or will start, until the player is prepared), in milliseconds. */
    private var startPositionMillis = 0

    fun addAudioEndListener(listener: AudioEndListener) {
        audioEndListeners.add(listener)
    }

    fun removeAudioEndListener(listener: AudioEndListener) {
        audioEndListeners.remove(listener)
    }

    /** Stops any audio and plays [uri] from [positionSeconds]. */
    fun play(utteranceId: String, uri: Uri, positionSeconds: Float, looping: Boolean) {
        stopAudioOnly()
        startPositionMillis = (positionSeconds * 1000).toInt()
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            setDataSource(uri.toString())
            isLooping = looping
            setOnPreparedListener { player ->
                prepared = true
                player.seekTo(startPositionMillis)
                player.start()
                audioEndListeners.forEach { it.onAudioPrepared(utteranceId, player.duration) }
            }
            setOnErrorListener { _, what, extra ->
                AppLogger.tree.error("Audio error $what/$extra for $uri")
                false
            }
            setOnCompletionListener {
                stopAudioOnly()
                audioEndListeners.forEach { it.onAudioEnd(utteranceId) }
            }
            prepareAsync()
        }
    }

    fun seekTo(positionMillis: Int) {
        if (prepared) mediaPlayer?.seekTo(positionMillis) else startPositionMillis = positionMillis
    }

    /** Stops and releases the player without telling the end listeners. */
    fun stopAudioOnly() {
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
    }

    fun getCurrentAudioPosition(): Int {
        val player = mediaPlayer
        return if (player != null && prepared) player.currentPosition else startPositionMillis
    }
}
