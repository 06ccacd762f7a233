package unnamed;

import android.support.v4.media.session.MediaSessionCompat;

/** Receives a media session's transport controls and media buttons. */
public abstract class SessionCallback extends MediaSessionCompat.Callback {
}
