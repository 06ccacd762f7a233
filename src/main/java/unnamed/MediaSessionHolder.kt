/*
 * Pairs the audio queue with its service, and lets the service republish its session's last state.
 */
package unnamed

import android.support.v4.media.session.PlaybackStateCompat
import se.synenia.media.audio.service.AudioService

/** Gives the audio queue the service whose session it publishes to. */
class MediaSessionHolder(val audioService: AudioService)

/**
 * Publishes the current state again, so that its actions follow a changed queue. Nothing is
 * published before the session has a state.
 */
fun AudioService.updatePlaybackState() {
    session.controller.playbackState?.let { state ->
        val position =
            if (state.state == PlaybackStateCompat.STATE_PLAYING) currentAudioPositionMillis().toLong()
            else state.position
        // While playing, the position is read from the player, since the stored one dates from the
        // last update; the closed flag is false when extras are null or lack the key.
        updatePlaybackState(state.state, position, state.extras?.getBoolean(AudioService.KEY_STATE_CLOSED) ?: false)
    }
}
