/*
 * Combines the three session values into one CombinedPlayerState; as an RxJava Function3, it can
 * serve as the combiner of three sources. Playback status comes from the raw state code, skip
 * availability from the state's action bit flags, and duration from the metadata.
 */
package unnamed

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.reactivex.rxjava3.functions.Function3
import se.synenia.media.audio.service.AudioService

/** Joins the session's state, queue and metadata into one [CombinedPlayerState]. */
object PlayerStateCombiner :
    Function3<PlaybackStateCompat, List<MediaSessionCompat.QueueItem>, MediaMetadataCompat, CombinedPlayerState> {
    /**
     * hasNext is true when the ACTION_SKIP_TO_NEXT bit is set in actions, and hasPrevious
     * likewise. position is the one recorded at lastPositionUpdateTime. duration is 0 when the
     * metadata lacks it.
     */
    override fun apply(
        state: PlaybackStateCompat,
        queue: List<MediaSessionCompat.QueueItem>,
        metadata: MediaMetadataCompat,
    ) = CombinedPlayerState(
        queue = queue,
        playback = CombinedPlayerState.Playback(
            state = state.toPlaybackStatus(),
            hasNext = state.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L,
            hasPrevious = state.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L,
        ),
        item = CombinedPlayerState.Item(position = state.position, audioItem = metadata.bundle.toAudioItem()),
        duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION),
        playbackSpeed = state.playbackSpeed,
        lastPositionUpdateTime = state.lastPositionUpdateTime,
    )

    private fun PlaybackStateCompat.toPlaybackStatus() =
        when (state) {
            PlaybackStateCompat.STATE_PAUSED -> PlaybackStatus.Paused
            PlaybackStateCompat.STATE_ERROR -> PlaybackStatus.Error
            // STATE_NONE or STATE_STOPPED gives Closed when the closed flag in extras is true, and
            // Stopped otherwise; every other code, such as STATE_BUFFERING, falls to Playing.
            PlaybackStateCompat.STATE_NONE,
            PlaybackStateCompat.STATE_STOPPED ->
                if (extras?.getBoolean(AudioService.KEY_STATE_CLOSED) == true) PlaybackStatus.Closed
                else PlaybackStatus.Stopped
            else -> PlaybackStatus.Playing
        }
}

data class CombinedPlayerState(
    val queue: List<MediaSessionCompat.QueueItem>,
    val playback: Playback,
    val item: Item,
    val duration: Long,
    val playbackSpeed: Float,
    val lastPositionUpdateTime: Long,
) {
    data class Playback(val state: PlaybackStatus, val hasNext: Boolean, val hasPrevious: Boolean)

    data class Item(val position: Long, val audioItem: AudioItem?)
}
