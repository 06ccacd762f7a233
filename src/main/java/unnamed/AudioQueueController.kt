/*
 * Keeps an audio play queue, a capped recently-played history and the current item, and restores
 * all three from AudioStorage when constructed. Playing anything goes through startPlayback, which
 * resolves IssueAudio links, moves the outgoing item into history and persists the new current
 * item. Queue changes go through syncQueue, which saves the queue and pushes it to the media
 * session. History entries are addressed by index, with 0 the newest, and the current item's
 * recentlyPlayedQueueIndex is -1 when it did not come from history.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.support.v4.media.session.MediaSessionCompat
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AudioQueueController(
  context: Context,
  private val storage: AudioStorage,
  private val mediaSessionHolder: MediaSessionHolder,
  private val articleAudioDetailsProvider: ArticleAudioDetailsProvider,
) {
  /**
   * Entry ids come from queueIdGenerator and are handed to the media session as queue ids, which
   * skipToItem later looks up.
   */
  val queue = LinkedList<QueueEntry>()
  private val queueIdGenerator = AtomicLong()

  /**
   * Newest entries sit at index 0, and startPlayback trims the list to 10 entries.
   */
  val recentlyPlayedQueue = LinkedList<RecentlyPlayedEntry>()
  private val recentlyPlayedIdGenerator = AtomicLong()

  private val playbackMode = 1

  var currentItem: CurrentPlaySection? = null
    private set

  init {
    val storageQueue = storage.getAudioQueue()
    val storageRecentlyPlayedQueue = storage.getRecentlyPlayedAudioQueue()
    val storageCurrentItem = storage.getLastCurrentlyPlayedItem()

    if (storageQueue != null && storageQueue.items.isNotEmpty()) {
      // Restoring the saved nextId keeps new ids from clashing with the restored ones.
      queueIdGenerator.set(storageQueue.nextId)
      queue.addAll(
        storageQueue.items.mapNotNull {
          val audioItem = it.audioItem
          if (audioItem != null) QueueEntry(it.id, audioItem)
          else null
        },
      )
    }

    // This runs even when nothing was restored, so the media session always receives the queue. It
    // does not persist, because storage already holds this data.
    syncQueue(queue, false)

    if (storageRecentlyPlayedQueue != null && storageRecentlyPlayedQueue.items.isNotEmpty()) {
      recentlyPlayedIdGenerator.set(storageRecentlyPlayedQueue.nextId)
      recentlyPlayedQueue.addAll(
        storageRecentlyPlayedQueue.items.mapNotNull {
          val audioItem = it.audioItem
          if (audioItem != null) RecentlyPlayedEntry(it.id, audioItem, it.currentAudioProgress)
          else null
        },
      )
    }

    this.currentItem =
      if (storageCurrentItem != null) {
        val audioItem = storageCurrentItem.audioItem
        if (audioItem != null) {
          CurrentPlaySection(
            audioItem,
            storageCurrentItem.recentlyPlayedQueueIndex,
            storageCurrentItem.playbackState ?: PlaybackStatus.Stopped,
            storageCurrentItem.currentAudioProgress,
          )
        } else null
      } else null
  }

  suspend fun resolveAudioDetails(
    articleUuid: String?,
    articlePage: Int,
  ): ResolveResult =
    withContext(Dispatchers.Default) {
      articleAudioDetailsProvider.getAudioDetails(articleUuid, articlePage)
    }

  fun getRecentlyPlayedItem(index: Int): RecentlyPlayedEntry? =
    try {
      // Out-of-range indexes give null, so callers can step to -1 or past the end without checking
      // first.
      if (index < recentlyPlayedQueue.size && index >= 0) {
        recentlyPlayedQueue[index]
      } else {
        null
      }
    } catch (exception: Exception) {
      Logging.logger.log()
      null
    }

  suspend fun skipToItem(audioItemId: Long?): CurrentPlaySection? {
    // A given id plays that queue entry from zero and removes it from the queue. An id that is not
    // found returns null without changing anything.
    if (audioItemId != null) {
      val item = queue.firstOrNull { it.id == audioItemId }
      if (item != null) {
        queue.remove(item)
        syncQueue(queue, true)
      }
      return item?.audioItem?.let { playItem(audioItem = it, progress = 0) }
    }

    if (currentItem != null) {
      val recentlyPlayedQueueIndex = currentItem?.recentlyPlayedQueueIndex
      var item: CurrentPlaySection? = null
      // Steps toward newer history. For example, index 2 plays entry 1, while index 0 asks for -1,
      // gets null, and falls through to the queue.
      if (recentlyPlayedQueueIndex != null && recentlyPlayedQueueIndex > -1) {
        val previousIndex = recentlyPlayedQueueIndex - 1

        val previousItem = getRecentlyPlayedItem(previousIndex)
        item =
          previousItem?.audioItem?.let {
            startPlayback(audioItem = it, recentlyPlayedQueueIndex = previousIndex, progress = previousItem.progress)
          }
      }

      if (item == null) {
        val queueItem = queue.poll()
        syncQueue(queue, true)
        // Once the queue is empty, ids restart, so the next added entry gets id 1.
        if (queue.isEmpty()) {
          queueIdGenerator.set(0)
        }
        item =
          queueItem?.audioItem?.let {
            startPlayback(audioItem = it, recentlyPlayedQueueIndex = -1, progress = 0)
          }
      }
      if (item != null) {
        return item
      }
    }

    // Reached when nothing is current or neither history nor the queue gave an item.
    val queueItem = queue.poll()
    syncQueue(queue, true)
    if (queue.isEmpty()) {
      queueIdGenerator.set(0)
    }
    return queueItem?.audioItem?.let {
      startPlayback(audioItem = it, recentlyPlayedQueueIndex = -1, progress = 0)
    }
  }

  suspend fun skipToNext(): CurrentPlaySection? {
    val currentRecentlyPlayedQueueIndex = currentItem?.recentlyPlayedQueueIndex
    if (currentRecentlyPlayedQueueIndex != null) {
      // Steps toward older history. A current item outside history (-1) goes to entry 0, and index
      // 3 goes to 4. Past the end, the method returns null.
      val previousIndex =
        if (currentRecentlyPlayedQueueIndex > -1) currentRecentlyPlayedQueueIndex + 1 else 0

      val previousItem = getRecentlyPlayedItem(previousIndex) ?: return null
      return previousItem.audioItem?.let {
        startPlayback(audioItem = it, recentlyPlayedQueueIndex = previousIndex, progress = previousItem.progress)
      }
    }

    return null
  }

  suspend fun playItem(
    audioItem: AudioItem,
    progress: Long,
  ): CurrentPlaySection? = startPlayback(audioItem = audioItem, recentlyPlayedQueueIndex = -1, progress = progress)

  suspend fun enqueueItems(audioItems: ArrayList<AudioItem>): CurrentPlaySection? {
    val firstItem = audioItems.firstOrNull()
    // The first item plays at once. The rest go to the front of the queue in their given order, so
    // [A,B,C] with queue [X] plays A and leaves [B,C,X].
    val currentSection = firstItem?.let { playItem(audioItem = it, progress = 0) }

    if (audioItems.size > 1) {
      val restOfItems = audioItems.drop(1)

      queue.addAll(
        0,
        restOfItems.map {
          QueueEntry(queueIdGenerator.incrementAndGet(), it)
        },
      )
      syncQueue(queue, true)
    }

    return currentSection
  }

  suspend fun resolveIssueAudio(audioItem: IssueAudio): PlayResult {
    // Only the uri and minutesPlayedBeforeRefresh change on success. On failure the item is
    // returned unchanged with Error status.
    return when (val result = resolveAudioDetails(audioItem.issueId, audioItem.articleId.toInt())) {
      is ResolveSuccess ->
        PlayResult(
          audioItem =
            IssueAudio(
              titleId = audioItem.titleId,
              issueId = audioItem.issueId,
              issueName = audioItem.issueName,
              articleId = audioItem.articleId,
              sectionName = audioItem.sectionName,
              articleName = audioItem.articleName,
              thumbId = audioItem.thumbId,
              uri = Uri.parse(result.audioUrl),
              issueAudioId = audioItem.issueAudioId,
              minutesPlayedBeforeRefresh = result.resolvedArticlePage,
            ),
          status = PlaybackStatus.Playing,
        )

      is ResolveError -> {
        Logging.logger.log()
        PlayResult(
          audioItem = audioItem,
          status = PlaybackStatus.Error,
        )
      }
    }
  }

  /**
   * Returns the new section even when its uri matches the current one. In that case neither
   * currentItem nor storage is updated.
   */
  suspend fun startPlayback(
    audioItem: AudioItem,
    recentlyPlayedQueueIndex: Int,
    progress: Long,
  ): CurrentPlaySection? {
    val (audioItem, playbackStatus) =
      if (audioItem is IssueAudio) {
        resolveIssueAudio(audioItem)
      } else {
        PlayResult(audioItem = audioItem, status = PlaybackStatus.Playing)
      }

    val newCurrentItem =
      CurrentPlaySection(
        audioItem,
        recentlyPlayedQueueIndex,
        playbackStatus,
        progress,
      )

    // An outgoing item that was not itself taken from history is pushed to the front of history
    // with its last progress. Items replayed from history are not added again.
    if (currentItem?.audioItem?.uri != newCurrentItem.audioItem.uri) {
      val oldCurrentItem = currentItem
      var storedCurrentItem = newCurrentItem
      if (oldCurrentItem != null && oldCurrentItem.recentlyPlayedQueueIndex <= -1) {
        val copy =
          RecentlyPlayedEntry(
            id = recentlyPlayedIdGenerator.incrementAndGet(),
            audioItem = oldCurrentItem.audioItem,
            progress = oldCurrentItem.currentAudioProgress,
          )
        recentlyPlayedQueue.addFirst(copy)
        // Adding the eleventh entry removes the oldest one, at index 10.
        if (recentlyPlayedQueue.size > 10) {
          recentlyPlayedQueue.removeAt(10)
        }
        storage.saveRecentlyPlayedAudioQueue(
          StoredQueue(
            nextId = recentlyPlayedIdGenerator.get(),
            items = recentlyPlayedQueue.toStoredQueueItems(),
          ),
        )

        if (newCurrentItem.recentlyPlayedQueueIndex == 0) {
          // Only the stored section is replaced with this copy. The caller still receives
          // newCurrentItem.
          storedCurrentItem = CurrentPlaySection.copy(newCurrentItem, 1, null, 0, 0xD)
        }
      } else if (playbackMode == 0 && newCurrentItem.recentlyPlayedQueueIndex == 0) {
        storedCurrentItem = CurrentPlaySection.copy(newCurrentItem, 1, null, 0, 0xD)
      }

      storeCurrentItem(storedCurrentItem)
    }

    // The failed item has already been stored as current, with Error status, before the exception
    // is thrown.
    if (playbackStatus == PlaybackStatus.Error) {
      throw AudioResolveException(audioItem)
    }

    return newCurrentItem
  }

  /**
   * Progress for an item taken from history is written into its history entry. Any other item's
   * progress goes to the stored current section.
   */
  fun updatePosition(progress: Long) {
    val currentSection = currentItem
    if (currentSection != null) {
      val recentlyPlayedIndex = currentSection.recentlyPlayedQueueIndex
      if (recentlyPlayedIndex > -1) {
        recentlyPlayedQueue[recentlyPlayedIndex] =
          recentlyPlayedQueue[recentlyPlayedIndex].copy(progress = progress)
        storage.saveRecentlyPlayedAudioQueue(
          StoredQueue(
            nextId = recentlyPlayedIdGenerator.get(),
            items = recentlyPlayedQueue.toStoredQueueItems(),
          ),
        )
      } else {
        val newCurrentSection = CurrentPlaySection.copy(currentSection, 0, null, progress, 0x7)
        storeCurrentItem(newCurrentSection)
      }
    }
  }

  fun updateCurrentItemPlaybackState(playbackState: PlaybackStatus) {
    val currentSection = currentItem ?: return
    val newCurrentSection = CurrentPlaySection.copy(currentSection, 0, playbackState, 0, 0xB)
    storeCurrentItem(newCurrentSection)
  }

  /**
   * Updates the in-memory currentItem and storage together, so the two match after each call.
   */
  private fun storeCurrentItem(section: CurrentPlaySection) {
    currentItem = section
    storage.saveCurrentlyPlayedItem(
      StoredCurrentItem(
        recentlyPlayedQueueIndex = section.recentlyPlayedQueueIndex,
        playbackState = section.playbackState,
        uri = section.audioItem.uri,
        audioItem = section.audioItem,
        duration = section.audioItem.duration(),
        currentAudioProgress = section.currentAudioProgress,
      ),
    )
  }

  fun addQueueItem(audioItem: AudioItem) {
    // Appends at the tail, unlike enqueueItems, which inserts at the head.
    queue.add(QueueEntry(queueIdGenerator.incrementAndGet(), audioItem))
    syncQueue(queue, true)
  }

  /** Removes the first entry of the item, if any. */
  fun removeQueueItem(audioItem: AudioItem) {
    val entry = queue.firstOrNull { it.audioItem == audioItem } ?: return
    queue.remove(entry)
    syncQueue(queue, true)
  }

  fun clearQueue() {
    queue.clear()
    // Resetting the generator together with the clear makes ids restart at 1.
    queueIdGenerator.set(0)
    syncQueue(queue, true)
  }

  /**
   * The parameter shadows the field, and callers pass the field itself.
   */
  fun syncQueue(
    queue: List<QueueEntry>,
    shouldPersist: Boolean,
  ) {
    if (shouldPersist) {
      val queueStore =
        StoredQueue(
          nextId = queueIdGenerator.get(),
          items =
            queue.map {
              // Queue entries are saved with zero progress, so restored queue items have no saved
              // position.
              StoredQueueItem(
                id = it.id,
                uri = it.audioItem.uri,
                audioItem = it.audioItem,
                duration = it.audioItem.duration(),
                currentAudioProgress = 0,
              )
            },
        )
      storage.saveAudioQueue(queueStore)
    }

    // Runs whether or not shouldPersist is set, so the media session always shows the in-memory
    // queue.
    mediaSessionHolder.audioService.updatePlaybackState()
    mediaSessionHolder.audioService.session.setQueue(
      queue.map {
        MediaSessionCompat.QueueItem(
          /* description= */ it.audioItem.mediaDescription,
          /* queueId= */ it.id,
        )
      },
    )
  }
}
