/*
 * Downloads an image with a blocking OkHttp call and turns its bytes into a Bitmap, logging and
 * swallowing every failure.
 */
package unnamed

import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import okhttp3.OkHttpClient
import okhttp3.Request

/** Art of outside audio (podcast episodes), fetched from its URL. */
class ExternalAudioDetailsProvider(private val httpClient: OkHttpClient = OkHttpClient()) {
    /** Blocks while fetching; null when the art can't be had. */
    fun fetchExternalArtUri(url: String, metadata: MediaMetadataCompat): Bitmap? =
        try {
            // use closes the response on every path; a non-2xx status or a missing body gives
            // null.
            httpClient.newCall(Request.Builder().url(url).build()).execute().use {
                if (it.isSuccessful) it.body?.bytes()?.toBitmap() else null
            }
        } catch (e: Exception) {
            AppLogger.tree.warn("No art for ${metadata.description.mediaId}: $e")
            null
        }
}
