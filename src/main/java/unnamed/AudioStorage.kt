/*
 * Persists the queue, the history and the current item as JSON strings under three keys in one
 * private preferences file. It uses the shared audioJson, so stored items decode the same way as
 * parcelled ones. Each getter and saver pair uses the same key and serializer, and the Stored
 * classes are the persisted shapes.
 */
package unnamed

import android.content.Context
import android.net.Uri
import java.util.LinkedList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** Keeps the audio queue, the recently played history and the current item in SharedPreferences. */
class AudioStorage(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getAudioQueue(): StoredQueue? = read(KEY_QUEUE, StoredQueue.serializer())

    fun getRecentlyPlayedAudioQueue(): StoredQueue? = read(KEY_RECENTLY_PLAYED, StoredQueue.serializer())

    fun getLastCurrentlyPlayedItem(): StoredCurrentItem? = read(KEY_CURRENT_ITEM, StoredCurrentItem.serializer())

    fun saveAudioQueue(queue: StoredQueue) = write(KEY_QUEUE, StoredQueue.serializer(), queue)

    fun saveRecentlyPlayedAudioQueue(queue: StoredQueue) = write(KEY_RECENTLY_PLAYED, StoredQueue.serializer(), queue)

    fun saveCurrentlyPlayedItem(item: StoredCurrentItem) = write(KEY_CURRENT_ITEM, StoredCurrentItem.serializer(), item)

    /**
     * Returns null when the key was never written; stored text that no longer decodes makes
     * decodeFromString throw.
     */
    private fun <T> read(key: String, serializer: KSerializer<T>): T? =
        preferences.getString(key, null)?.let { audioJson.decodeFromString(serializer, it) }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * read right after sees the new value.
     */
    private fun <T> write(key: String, serializer: KSerializer<T>, value: T) =
        preferences.edit().putString(key, audioJson.encodeToString(serializer, value)).apply()

    private companion object {
        const val PREFERENCES_NAME = "audio_queue"
        const val KEY_QUEUE = "queue"
        const val KEY_RECENTLY_PLAYED = "recently_played"
        const val KEY_CURRENT_ITEM = "current_item"
    }
}

@Serializable
data class StoredQueue(val nextId: Long, val items: List<StoredQueueItem>)

@Serializable
data class StoredQueueItem(
    val id: Long,
    @Serializable(with = UriSerializer::class) val uri: Uri,
    val audioItem: AudioItem?,
    val duration: Long,
    val currentAudioProgress: Long,
)

@Serializable
data class StoredCurrentItem(
    val recentlyPlayedQueueIndex: Int,
    val playbackState: PlaybackStatus?,
    @Serializable(with = UriSerializer::class) val uri: Uri,
    val audioItem: AudioItem?,
    val duration: Long,
    val currentAudioProgress: Long,
)

/**
 * Keeps the list's order. duration is always 0 here because AudioItem.duration() returns 0, and
 * progress becomes currentAudioProgress.
 */
fun LinkedList<RecentlyPlayedEntry>.toStoredQueueItems(): List<StoredQueueItem> =
    map { StoredQueueItem(it.id, it.audioItem.uri, it.audioItem, it.audioItem.duration(), it.progress) }
