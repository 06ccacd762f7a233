package se.synenia.media.reader.base.generic.extension

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/** PendingIntent.getActivity with [flags], made mutable or immutable as [mutable] says. */
fun getActivity(context: Context, requestCode: Int, intent: Intent, flags: Int, mutable: Boolean): PendingIntent =
    PendingIntent.getActivity(
        context,
        requestCode,
        intent,
        flags or if (mutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
    )
