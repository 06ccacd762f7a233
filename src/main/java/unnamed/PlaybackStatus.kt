/*
 * Lists five statuses, only Playing and Paused active, and tests raw session state codes with
 * isPlaying, which also counts buffering.
 */
package unnamed

import android.support.v4.media.session.PlaybackStateCompat

/** The state of the current item; [active] while it is playing or paused. */
enum class PlaybackStatus(val active: Boolean) {
    Stopped(false),
    Playing(true),
    Paused(true),
    Error(false),
    Closed(false),
}

/** True for a state with an item loaded in the player: playing, paused or buffering. */
fun Int.isPlaying(): Boolean =
    this == PlaybackStateCompat.STATE_PLAYING ||
        this == PlaybackStateCompat.STATE_PAUSED ||
        this == PlaybackStateCompat.STATE_BUFFERING
