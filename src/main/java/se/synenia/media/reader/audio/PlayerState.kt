/*
 * Plain value types for playback state, and the conversion from the media session's queue into
 * them.
 */
package se.synenia.media.reader.audio

import android.support.v4.media.session.MediaSessionCompat
import unnamed.AudioItem
import unnamed.IssueAudio
import unnamed.PlaybackStatus
import unnamed.toAudioItem

/** The queue before the session has sent one. */
val UNINITIALIZED_QUEUE_LIST: List<AudioQueueItem> = emptyList()

/**
 * isPausedSame is false unless the item is an IssueAudio, so a null item or any other AudioItem
 * kind never matches.
 */
data class PlaybackDetails(
    val state: PlaybackStatus,
    val item: AudioItem?,
    val imagePath: String,
    val duration: Long,
    val playbackSpeed: Float,
    val lastPositionUpdateTime: Long,
    val position: Long = 0L,
) {
    /** True when paused on the given article of the given issue. */
    fun isPausedSame(issueId: String?, articleId: Long): Boolean =
        state == PlaybackStatus.Paused && item is IssueAudio && item.issueId == issueId && item.articleId == articleId
}

data class CurrentPlayerState(
    val playbackDetails: PlaybackDetails,
    val queue: List<AudioQueueItem>,
    val hasNext: Boolean,
    val hasPrevious: Boolean,
)

data class PlaybackTiming(val duration: Long, val position: Long)

data class AudioQueueItem(val audioItem: AudioItem, val queueId: Long)

/**
 * Items whose description has no extras, or whose extras give no AudioItem, are dropped, so the
 * result can be shorter than the input; kept items keep their session queueId.
 */
fun List<MediaSessionCompat.QueueItem>.toDomainQueue(): List<AudioQueueItem> =
    mapNotNull { queueItem ->
        queueItem.description.extras?.toAudioItem()?.let { AudioQueueItem(it, queueItem.queueId) }
    }
