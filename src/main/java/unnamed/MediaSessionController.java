/*
 * Contract for a media session wrapper: playback state, a replaceable session callback, its
 * controller, and reset.
 */
package unnamed;

import android.support.v4.media.session.PlaybackStateCompat;

public interface MediaSessionController {
	public PlaybackStateCompat getPlaybackState();
	public void setCallback(SessionCallback callback);
	public SessionCallback getCallback();
	public SessionController getController();
	public void reset();
}
