/*
 * Derives the screen mode from the current orientation, recomputed on every access: Spread for
 * landscape, Page otherwise.
 */
package se.synenia.media.reader.replica.screens.state

import android.content.Context
import android.content.res.Configuration

val Context.replicaScreenMode: ReplicaScreenMode
    get() =
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ReplicaScreenMode.Spread
        } else {
            // Portrait, square and undefined orientations all fall back to Page.
            ReplicaScreenMode.Page
        }
