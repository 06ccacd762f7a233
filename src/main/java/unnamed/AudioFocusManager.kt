/*
 * Turns audio focus changes into transport commands on the session's controller. The listener
 * pauses on every change other than a gain. If the change was not a full loss and the session was
 * playing, it plays again on the next gain. resumeOnGain is the only state the listener keeps
 * between events, and abandonFocus hands a request back to the system.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import java.util.concurrent.atomic.AtomicReference

/**
 * Audio focus of the player: a loss pauses; after a transient loss the player resumes when focus
 * comes back.
 */
class AudioFocusManager(context: Context, private val controller: MediaControllerCompat) {
    /**
     * Holds a focus request so it can be abandoned later; it stays null until one is stored.
     */
    val focusRequest = AtomicReference<AudioFocusRequestCompat?>()
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val audioAttributes: AudioAttributesCompat =
        AudioAttributesCompat.Builder()
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
            .build()

    /**
     * Set only by a non-gain, non-loss change that finds the session playing; cleared by a full
     * loss or by the gain that uses it.
     */
    private var resumeOnGain = false

    val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN ->
                if (resumeOnGain) {
                    resumeOnGain = false
                    controller.transportControls.play()
                }
            AudioManager.AUDIOFOCUS_LOSS -> {
                resumeOnGain = false
                controller.transportControls.pause()
            }
            else -> {
                resumeOnGain = controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
                controller.transportControls.pause()
            }
        }
    }

    fun abandonFocus(request: AudioFocusRequestCompat) {
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, request)
    }
}
