/*
 * A process-wide singleton that mirrors a media browser service's playback state and forwards
 * commands to it. On first access it opens a PlayerConnection and merges the connection's
 * playback-state, queue and metadata streams through PlayerStateCombiner. Each merged emission
 * updates the cached details, the last queue snapshot and a BehaviorSubject that observers
 * subscribe to. Commands go through the connection's media controller and are silently dropped
 * while that controller is null. Queue lookups and removals use the last snapshot rather than
 * asking the service.
 */
package se.synenia.media.reader.audio

import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmInline
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.ArticleInfo
import se.synenia.prenly.domain.model.Issue
import unnamed.AudioSessionCallback
import unnamed.IssueAudio
import unnamed.PlaybackStatus
import unnamed.PlayerConnection
import unnamed.PlayerStateCombiner
import unnamed.PodcastAudio

object PlayerStateHolder {
    /**
     * Deltas for seekBy, in the same unit as seekTo positions (milliseconds for
     * MediaControllerCompat); the sign sets the direction.
     */
    const val SEEK_DELTA_SKIP_BACK = -15000L
    const val SEEK_DELTA_SKIP_FORWARD = 15000L

    /**
     * Starts Stopped with no item, zero duration and speed 1. lastPositionUpdateTime is taken now
     * so timing maths starts from a sensible base. pause, stop, seekTo, seekBy and startOrResume
     * read this to decide whether to act.
     */
    private val details = AtomicReference(
        PlaybackDetails(
            state = PlaybackStatus.Stopped, item = null, imagePath = "",
            duration = 0L, playbackSpeed = 1.0f, lastPositionUpdateTime = SystemClock.elapsedRealtime()
        )
    )
    /**
     * Replays the latest state to each new subscriber; until the service reports, the queue is
     * UNINITIALIZED_QUEUE_LIST.
     */
    private val audioPlayerCurrentState =
        BehaviorSubject.createDefault(
            CurrentPlayerState(
                playbackDetails = details.get(),
                queue = UNINITIALIZED_QUEUE_LIST,
                hasNext = false,
                hasPrevious = false
            )
        )
    private var playerStateDisposable: Disposable = Disposable.empty()
    /**
     * Rewritten on every combined emission; read by isArticleInAudioQueue and every removal path.
     */
    private var lastFetchedQueue: List<AudioQueueItem> = UNINITIALIZED_QUEUE_LIST

    private val connection = PlayerConnection(SyneniaReaderApplication.context)

    init {
        // combineLatest waits until each source has emitted once, so seeding the metadata stream
        // with empty metadata lets state flow before the service sends any.
        val initial = connection.client.startWithItem(MediaMetadataCompat.Builder().build())

        playerStateDisposable = Observable.combineLatest(
            connection.stateSource,
            connection.queueSource,
            initial,
            PlayerStateCombiner
        ).subscribe({
            val queue = it.queue.toDomainQueue()
            lastFetchedQueue = queue
            val newDetails = details.get().copy(
                state = it.playback.state,
                position = it.item.position,
                item = it.item.audioItem,
                imagePath = it.item.audioItem?.artUri ?: "",
                duration = it.duration,
                playbackSpeed = it.playbackSpeed,
                lastPositionUpdateTime = it.lastPositionUpdateTime
            )
            // Set before onNext so subscribers that read details.get(), as getPlayerTimingUpdates
            // does for duration, see the same values as the emitted state.
            details.set(newDetails)

            audioPlayerCurrentState.onNext(
                CurrentPlayerState(
                    playbackDetails = newDetails,
                    queue = queue,
                    hasNext = it.playback.hasNext,
                    hasPrevious = it.playback.hasPrevious
                )
            )
        }, Functions.ON_ERROR_MISSING)

        Log.d("MediaBrowserCompat", "Connecting to a MediaBrowserService.")
        connection.browser.connect()
    }

    /**
     * Throws if issue.id or issue.name is null, and a null article name becomes "". For issue id
     * "abc" and article 7, the uri is "QUEUE:abc:7" and issueAudioId is "abc:7".
     */
    private fun prenlyAudioFromIssueAndArticle(
        issue: Issue,
        articleId: Int,
        articleName: String?
    ) = IssueAudio(
        titleId = issue.identifier.titleId,
        issueId = issue.id!!,
        issueName = issue.name!!,
        articleId = articleId.toLong(),
        sectionName = issue.firstSectionOrNull(articleId),
        articleName = articleName ?: "",
        thumbId = getThumbnailId(issue, articleId),
        uri = Uri.parse("QUEUE:${issue.id}:$articleId"),
        issueAudioId = "${issue.id}:$articleId",
        minutesPlayedBeforeRefresh = 0L
    )

    /**
     * Duplicates are not checked, so the same article can be queued twice.
     */
    fun addItemToQueue(issue: Issue, articleId: Int, articleName: String) {
        prenlyAudioFromIssueAndArticle(issue, articleId, articleName)
            .toMediaDescription()
            .let { description -> connection.controller?.let { it.addQueueItem(description) } }
    }

    /**
     * Answers from the snapshot, so an item added a moment ago is not found until the service's
     * next queue emission arrives.
     */
    fun isArticleInAudioQueue(articleId: Long, issueId: String): Boolean =
        lastFetchedQueue.any { queueItem ->
            val audioItem = queueItem.audioItem
            audioItem is IssueAudio &&
                audioItem.articleId == articleId &&
                audioItem.issueId == issueId
        }

    /**
     * Removes exactly ONE queue entry (the first that matches the given queue item id).
     */
    fun removeItemFromQueue(queueItemId: QueueItemId) {
        removeItemFromQueue { it.queueId == queueItemId.id }
    }

    /**
     * Removes exactly one queue entry for the given article (the first that matches).
     */
    fun removeItemFromQueueByArticleId(articleId: Long, issueId: String) {
        removeItemFromQueue {
            val audioItem = it.audioItem
            audioItem is IssueAudio &&
                audioItem.articleId == articleId &&
                audioItem.issueId == issueId
        }
    }

    /**
     * The items are built before the controller is checked. putParcelableArrayList requires each
     * IssueAudio to be Parcelable so it can travel in the bundle.
     */
    fun playItemsBatch(articles: List<QueueItemData>) {
        val items = articles.map {
            prenlyAudioFromIssueAndArticle(
                it.issue,
                it.articleId,
                it.articleName
            )
        }
        val transportControls = connection.controller?.transportControls
            ?: return
        val bundle = Bundle()
        bundle.putParcelableArrayList("media.action.PLAY_ALL_ITEMS_ITEMS_KEY", ArrayList(items))
        transportControls.sendCustomAction("media.action.PLAY_ALL_ITEMS", bundle)
    }

    fun startOrResume(issue: Issue, articleInfo: ArticleInfo) {
        val articleId = articleInfo.id
        // Throws when the headline is null, although the private overload accepts a null name.
        val articleName = articleInfo.headline!!
        startOrResume(issue, articleId, articleName)
    }

    fun startOrResume(issue: Issue, article: Article) {
        val articleId = article.id
        val articleName = article.name!!
        startOrResume(issue, articleId, articleName)
    }

    private fun startOrResume(
        issue: Issue,
        articleId: Int,
        articleName: String?
    ) {
        // Resumes from the current position only when the paused item matches this issue and
        // article. For example, if article 7 of issue "abc" is paused, calling for article 7
        // resumes, while calling for article 8 starts a new playback.
        if (details.get().isPausedSame(issue.id, articleId.toLong())) {
            connection.controller?.transportControls?.play() ?: Unit
        } else {
            startPlayback(issue, articleId, articleName)
        }
    }

    fun getPlayerState(): Observable<CurrentPlayerState> =
        audioPlayerCurrentState

    /**
     * switchMap drops the previous ticker on each new state. While Playing, the state is
     * re-emitted every second from time zero; in any other state it is emitted once. Position is
     * extrapolated as position plus speed times elapsed milliseconds. For example, position 10000,
     * speed 1.5 and 2000 ms since the last update give 13000.
     */
    fun getPlayerTimingUpdates(): Observable<PlaybackTiming> =
        PlayerStateHolder.getPlayerState()
            .switchMap { playerState ->
                if (playerState.playbackDetails.state == PlaybackStatus.Playing) {
                    // Emissions from this branch, and the map below, run on the computation
                    // scheduler.
                    Observable.interval(0L, 1L, TimeUnit.SECONDS, Schedulers.computation())
                        .map { playerState }
                } else {
                    Observable.just(1)
                        .map { playerState }
                }
            }
            .map { playerState ->
                val timeSinceMediaOffset =
                    (SystemClock.elapsedRealtime() - playerState.playbackDetails.lastPositionUpdateTime).toFloat()

                PlaybackTiming(
                    duration = details.get().duration,
                    position = (playerState.playbackDetails.playbackSpeed * timeSinceMediaOffset +
                        playerState.playbackDetails.position).toLong()
                )
            }

    private fun getThumbnailId(
        issue: Issue,
        articleId: Int
    ) = issue.getArticleInfo(articleId)?.imageData?.hash

    private fun startPlayback(
        issue: Issue,
        articleId: Int,
        articleName: String?
    ) {
        connection.playItem(
            prenlyAudioFromIssueAndArticle(issue, articleId, articleName)
        )
    }

    /**
     * Plays the given podcast episode.
     */
    @Suppress("unused", "LongParameterList")
    fun playExternalAudio(
        id: String,
        audioUrl: String,
        imagePath: String?,
        title: String,
        subtitle: String,
        minutesPlayedBeforeRefresh: Int
    ) {
        // Unlike the issue path, the podcast item is handed straight to the connection without
        // building a media description here.
        val podcastAudio =
            PodcastAudio(
                minutesPlayedBeforeRefresh,
                Uri.parse(audioUrl),
                id,
                imagePath,
                title,
                subtitle
            )
        connection.playItem(podcastAudio)
    }

    fun addPodcastToTheAudioQueue(
        id: String,
        audioUrl: String,
        imagePath: String?,
        title: String,
        subtitle: String,
        minutesPlayedBeforeRefresh: Int
    ) {
        val podcastAudio =
            PodcastAudio(
                minutesPlayedBeforeRefresh,
                Uri.parse(audioUrl),
                id,
                imagePath,
                title,
                subtitle
            )
        val description = podcastAudio.toMediaDescription()
        connection.controller?.let { it.addQueueItem(description) }
    }

    fun removePodcastFromQueue(podcastEpisodeId: String) {
        removeItemFromQueue {
            val audioItem = it.audioItem
            // Only podcast entries can match; issue entries with a coincident id are skipped.
            if (audioItem is PodcastAudio) audioItem.uniqueId == podcastEpisodeId else false
        }
    }

    /**
     * Removes only the first match from the snapshot. Nothing is sent if nothing matches or the
     * controller is null. The service receives a media description rebuilt from the item, not the
     * queue id.
     */
    private fun removeItemFromQueue(predicate: (AudioQueueItem) -> Boolean) {
        val item = lastFetchedQueue.firstOrNull(predicate) ?: return
        val audioItem = item.audioItem
        connection.controller?.let { it.removeQueueItem(audioItem.toMediaDescription()) }
    }

    // Commands

    fun resume() = connection.controller?.transportControls?.play() ?: Unit

    fun pause() {
        val currentState = details.get()
        // The pause command is sent only while Playing; in every other state it goes straight to
        // a no-op.
        if (currentState.state == PlaybackStatus.Playing) {
            connection.controller?.transportControls?.pause() ?: Unit
        } else {
            Unit
        }
    }

    fun stop() {
        val currentState = details.get()
        // Stop is sent only in states whose active flag is set; otherwise this is a no-op.
        if (currentState.state.active) {
            connection.controller?.transportControls?.stop() ?: Unit
        } else {
            Unit
        }
    }

    fun seekTo(value: Long) {
        val currentState = details.get()
        // Seeks are ignored unless the state is active, so seeking while stopped does nothing.
        if (currentState.state.active) {
            connection.controller?.transportControls?.seekTo(value) ?: Unit
        } else {
            Unit
        }
    }

    fun seekBy(delta: Long) {
        val currentState = details.get()
        // For example, seekBy(SEEK_DELTA_SKIP_BACK) sends RELATIVE_SEEK_OFFSET minus 15000 as the
        // position, which AudioSessionCallback is expected to turn back into a relative move.
        if (currentState.state.active) {
            // The delta is sent as a seek position shifted by a fixed offset.
            connection.controller?.transportControls?.seekTo(delta + AudioSessionCallback.RELATIVE_SEEK_OFFSET) ?: Unit
        } else {
            Unit
        }
    }

    /**
     * Close passes an empty bundle, while clearQueue below passes null extras.
     */
    fun close() =
        connection.controller?.transportControls?.sendCustomAction("media.action.CLOSE", Bundle.EMPTY) ?: Unit

    fun clearQueue() =
        connection.controller?.transportControls?.sendCustomAction("media.action.REMOVE_ALL", null) ?: Unit

    // Skipping.

    fun nextItem() =
        connection.controller?.transportControls?.skipToNext() ?: Unit

    fun previousItem() =
        connection.controller?.transportControls?.skipToPrevious() ?: Unit

    /**
     * Jumps to the entry whose queue id is wrapped in the QueueItemId.
     */
    fun playSelectedQueueItem(selectedQueueItemId: QueueItemId) =
        connection.controller?.transportControls?.skipToQueueItem(selectedQueueItemId.id) ?: Unit

    /**
     * One entry for playItemsBatch; each is turned into an IssueAudio in list order.
     */
    data class QueueItemData(
        val issue: Issue,
        val articleId: Int,
        val articleName: String
    )

    /**
     * Wrapping the Long keeps queue ids from being passed where an article id is expected, at
     * compile time.
     */
    @JvmInline
    value class QueueItemId(val id: Long)
}
