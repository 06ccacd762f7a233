/*
 * Value types passed between the queue, resolving and playback. The sealed ResolveResult makes a
 * resolve either a success with the audio URL and page or an error with its cause.
 */
package unnamed

data class QueueEntry(val id: Long, val audioItem: AudioItem)

data class RecentlyPlayedEntry(val id: Long, val audioItem: AudioItem, val progress: Long)

sealed interface ResolveResult

data class ResolveSuccess(val audioUrl: String, val resolvedArticlePage: Long) : ResolveResult

data class ResolveError(val cause: Throwable) : ResolveResult

data class PlayResult(val audioItem: AudioItem, val status: PlaybackStatus)

/** An item whose audio could not be resolved. */
class AudioResolveException(val audioItem: AudioItem) : Exception("No audio for ${audioItem.id}")
