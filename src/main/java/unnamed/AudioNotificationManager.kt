/*
 * Builds the media notification from whatever metadata the controller holds at the moment
 * buildNotification is called. The low-importance channel is registered in init, so it exists
 * before any build. The MediaStyle is tied to the session token, and cancelNotification removes
 * the notification by its fixed id.
 */
package unnamed

import android.app.Notification
import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import se.synenia.media.reader.R

/** The notification of the playing audio, on its own channel, showing the session's item. */
class AudioNotificationManager(private val context: Context, private val controller: MediaControllerCompat) {
    val notificationId = NOTIFICATION_ID
    private val notificationManager = NotificationManagerCompat.from(context)

    /**
     * Creating a channel whose id already exists doesn't duplicate it, and
     * NotificationManagerCompat skips channel creation before API 26.
     */
    init {
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.audio_notification_channel_name))
                .build()
        )
    }

    fun buildNotification(): Notification {
        // With no metadata, the title, text and large icon are all null, and the notification
        // shows only the small icon.
        val description = controller.metadata?.description
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_audio_notification)
            .setContentTitle(description?.title)
            .setContentText(description?.subtitle)
            .setLargeIcon(description?.iconBitmap)
            .setContentIntent(controller.sessionActivity)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setStyle(androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(controller.sessionToken))
            .build()
    }

    fun cancelNotification() = notificationManager.cancel(notificationId)

    private companion object {
        const val CHANNEL_ID = "audio_playback"
        const val NOTIFICATION_ID = 4711
    }
}
