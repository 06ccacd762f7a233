/*
 * Runs a media-browser service that publishes a MediaSessionCompat for audio played through
 * TtsService, with AudioQueueController holding the current item, the queue and the recently
 * played history. onCreate builds the session, notification, focus and queue helpers, restores the
 * last item as paused or stopped, and then publishes the session token. After that, session
 * callbacks drive playFromUri, autoStartNextItem and handleStop. Playing requests audio focus,
 * activates the session, starts TtsService and a ticker that saves the position into the queue,
 * publishes PLAYING state and metadata, and then fetches artwork asynchronously. Foreground mode
 * is entered through an intent the service sends to itself, guarded by an atomic flag, and is left
 * again on stop or error.
 */
package se.synenia.media.audio.service

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ServiceLifecycleDispatcher
import androidx.lifecycle.coroutineScope
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media.MediaBrowserServiceCompat
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get
import se.synenia.media.reader.base.generic.extension.getActivity
import se.synenia.tts.TtsService
import unnamed.AppLogger
import unnamed.ArticleAudioDetailsProvider
import unnamed.AudioFocusManager
import unnamed.AudioNotificationManager
import unnamed.AudioQueueController
import unnamed.AudioResolveException
import unnamed.AudioServiceEndListener
import unnamed.AudioSessionCallback
import unnamed.AudioStorage
import unnamed.ExternalAudioDetailsProvider
import unnamed.IssueAudio
import unnamed.MediaSessionHolder
import unnamed.PlaybackIdCounter
import unnamed.PlaybackStatus
import unnamed.PodcastAudio
import unnamed.isPlaying
import unnamed.toAudioItem

/**
 * Implements LifecycleOwner through a ServiceLifecycleDispatcher, so coroutineScope and
 * autoDisposeScope are tied to this service's create and destroy events.
 */
class AudioService : MediaBrowserServiceCompat(), LifecycleOwner {

    companion object {
        private const val TAG = "AudioService"

        /**
         * Mask of actions offered while playing or paused; getAvailableActions clears either PLAY
         * or PAUSE from it depending on the state.
         */
        private const val PLAYBACK_ACTIONS_ALL = 9015L

        const val SAVE_CURRENT_AUDIO_PROGRESS_INTERVAL = 1000L
        const val JUMP_TO_AUDIO_BEGINNING_THRESHOLD = 5

        /**
         * Browse root id for every client; onLoadChildren answers any parent with an empty list,
         * so the session offers no browsable content.
         */
        private const val MEDIA_BROWSER_ROOT_EMPTY = "_EMPTY_"

        const val AUDIO_ITEM_TO_PLAY = "com.synenia.PRENLY_AUDIO_ITEM_TO_PLAY"
        const val AUDIO_ITEM_JSON = "com.synenia.AUDIO_ITEM_JSON"

        const val CUSTOM_ACTION_PLAY_ITEMS_BATCH =
            "media.action.PLAY_ALL_ITEMS"
        const val CUSTOM_ACTION_PLAY_ITEMS_BATCH_ITEMS =
            "media.action.PLAY_ALL_ITEMS_ITEMS_KEY"
        const val CUSTOM_ACTION_REMOVE_ALL_QUEUE_ITEMS = "media.action.REMOVE_ALL"
        const val CUSTOM_ACTION_CLOSE = "media.action.CLOSE"
        /**
         * Extras key in every playback state that updatePlaybackState publishes, telling clients
         * whether the stop came from closing the item.
         */
        const val KEY_STATE_CLOSED = "state.CLOSED"

        /**
         * Shared by every instance as a companion value; each playFromUri call takes the next
         * value and joins it to the counter's prefix to form the id passed to TtsService.play.
         */
        private val PLAYBACK_ID = PlaybackIdCounter()

        const val AUDIO_QUEUE_ITEM_TEMP_ID_PREFIX = "QUEUE"

        const val AUDIO_QUEUE_ITEM_DURATION_MILLIS = "DURATION_MILLIS_ID"

        /**
         * Action of the intent sent by startForegroundServiceIfNeeded; onStartCommand answers it
         * with goForeground.
         */
        private const val INTENT_ACTION_START_FOREGROUND = "intent.action.START_FOREGROUND"
    }

    /**
     * Registered with TtsService in onCreate and removed in onDestroy, so it is active only while
     * the service exists.
     */
    private val audioEndListener = AudioServiceEndListener(this)
    lateinit var session: MediaSessionCompat
    private lateinit var notificationManager: AudioNotificationManager
    lateinit var audioQueue: AudioQueueController

    private lateinit var focusManager: AudioFocusManager

    /**
     * Set to true before the start intent is sent and reset by stopForegroundIfNeeded; getAndSet
     * at both ends means each transition runs once per cycle.
     */
    private val isForeground = AtomicBoolean(false)

    /**
     * Job of the position-saving loop, or null when no loop runs.
     */
    private var savingAudioProgressTicker: Job? = null

    /**
     * Resolved from Koin on first use; SYNCHRONIZED makes concurrent first reads resolve the
     * instance only once.
     */
    private val articleAudioDetailsProvider: ArticleAudioDetailsProvider by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) { get<ArticleAudioDetailsProvider>() }

    val externalAudioDetailsProvider: ExternalAudioDetailsProvider by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) { get<ExternalAudioDetailsProvider>() }

    private val queueStorageProvider: AudioStorage by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) { get<AudioStorage>() }

    private var queueArticleAudioDisposable: Disposable = Disposable.empty()

    /**
     * Must be told before each super lifecycle call (onCreate, onBind, onStart, onDestroy), so
     * that lifecycle events fire in the right order.
     */
    private val lifecycleDispatcher = ServiceLifecycleDispatcher(this)
    private val autoDisposeScope = AndroidLifecycleScopeProvider.from(this)

    override val lifecycle: Lifecycle
        get() = lifecycleDispatcher.lifecycle

    val coroutineScope: LifecycleCoroutineScope
        get() = lifecycle.coroutineScope

    /**
     * Recomputed on each read from the session's current state and the queue's position.
     */
    val availableActions: Long
        get() = getAvailableActions(currentPlaybackState)

    override fun onBind(intent: Intent?): IBinder? {
        lifecycleDispatcher.onServicePreSuperOnBind()
        return super.onBind(intent)
    }

    override fun onCreate() {
        AppLogger.tree.debug()
        lifecycleDispatcher.onServicePreSuperOnCreate()
        logInCrashlytics("AudioService onCreate()")
        super.onCreate()

        // If the package has no launch intent, null reaches setSessionActivity and no session
        // activity is set.
        val sessionActivityPendingIntent =
            packageManager?.getLaunchIntentForPackage(packageName)?.let { sessionIntent ->
                getActivity(this, 0, sessionIntent, 0, false)
            }

        // Create a new MediaSession.

        session = MediaSessionCompat(this, TAG)

        // All three helpers take the session or its controller, so the session has to exist before
        // them.
        notificationManager = AudioNotificationManager(applicationContext, session.controller)
        focusManager = AudioFocusManager(applicationContext, session.controller)
        audioQueue = AudioQueueController(
            this@AudioService,
            queueStorageProvider,
            MediaSessionHolder(this),
            articleAudioDetailsProvider
        )

        session.apply {
            setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS or
                        MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
            )
            setSessionActivity(sessionActivityPendingIntent)

            // Handler() binds to the calling thread's looper, which is the main thread in
            // onCreate, so AudioSessionCallback runs there.
            @Suppress("DEPRECATION")
            setCallback(
                AudioSessionCallback(this@AudioService),
                Handler()
            )

            setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE)
            setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE)
            setPlaybackToLocal(AudioManager.STREAM_MUSIC)

            // An initial STOPPED state is required, because updatePlaybackState only builds on an
            // existing state and does nothing without one.
            setPlaybackState(
                PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_STOPPED, 0L, 0F)
                    .setActions(getAvailableActions(PlaybackStateCompat.STATE_STOPPED))
                    .build()
            )

            // Android 12 and later require an explicit mutability flag on PendingIntents.
            val mediaButtonIntent =
                PendingIntent.getBroadcast(
                    this@AudioService,
                    0,
                    Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(packageName),
                    PendingIntent.FLAG_MUTABLE
                )

            setMediaButtonReceiver(mediaButtonIntent)
        }
        // Runs after the queue and session are set up and before sessionToken is published, so
        // connecting clients already see the restored item.
        restoreLastPlayedItemIfAvailable()
        TtsService.addAudioEndListener(audioEndListener)

        // Set the session's token so that client activities can communicate with it.
        sessionToken = session.sessionToken

        AppLogger.tree.debug()
        logInCrashlytics("AudioService onCreate() completed")
    }

    /**
     * Does nothing when the queue has no current item. A Closed item is restored as STOPPED at 0
     * with the closed extra. Any other item is restored as PAUSED at the progress of its history
     * entry, falling back to the item's own progress. The item's metadata is then published and
     * its artwork fetched.
     */
    private fun restoreLastPlayedItemIfAvailable() {
        audioQueue.currentItem?.let { section ->
            if (section.playbackState == PlaybackStatus.Closed) {
                updatePlaybackState(
                    PlaybackStateCompat.STATE_STOPPED,
                    0L,
                    true
                )
            } else {
                updatePlaybackState(
                    PlaybackStateCompat.STATE_PAUSED,
                    audioQueue.getRecentlyPlayedItem(section.recentlyPlayedQueueIndex)?.progress
                        ?: section.currentAudioProgress,
                    false
                )
            }
            section.audioItem.toMediaMetadata().apply {
                updateMetadata(this)
                runThumbnailFetching(this)
            }
        }
    }

    /**
     * Follows the same teardown as handleStop, but publishes stateError and the failed item's
     * metadata. It leaves the session active and does not mark the item Closed.
     */
    fun handleErrorGettingAudioToPlay(
        failure: AudioResolveException,
        stateError: Int = PlaybackStateCompat.STATE_ERROR
    ) {
        AppLogger.tree.error()
        TtsService.stopAudioOnly()
        stopAudioProgressTicker()

        updatePlaybackState(stateError, 0L, false)
        updateMetadata(failure.audioItem.toMediaMetadata())

        // getAndSet(null) clears the stored request, so focus is abandoned at most once even when
        // both the error and stop paths run.
        focusManager.run {
            focusRequest.getAndSet(null)?.let(this::abandonFocus)
        }
        stopForegroundIfNeeded()
    }

    override fun onDestroy() {
        AppLogger.tree.debug()
        // The dispatcher is told first, so lifecycle-bound coroutines and subscriptions are
        // cancelled before the session is released.
        lifecycleDispatcher.onServicePreSuperOnDestroy()
        logInCrashlytics("DESTROYING AudioService")
        TtsService.removeAudioEndListener(audioEndListener)
        session.release()
        queueArticleAudioDisposable.dispose()
        notificationManager.cancelNotification()
        super.onDestroy()
        AppLogger.tree.debug()
    }

    // region MediaBrowserCompat
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): MediaBrowserServiceCompat.BrowserRoot =
        MediaBrowserServiceCompat.BrowserRoot(MEDIA_BROWSER_ROOT_EMPTY, null)

    override fun onLoadChildren(
        parentId: String,
        result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        result.sendResult(arrayListOf())
    }
    // endregion

    override fun onTaskRemoved(rootIntent: Intent?) {
        AppLogger.tree.debug()
        super.onTaskRemoved(rootIntent)
        // Removing the task from recents stops playback without marking the current item Closed.
        handleStop(closed = false)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLogger.tree.debug()
        lifecycleDispatcher.onServicePreSuperOnStart()
        logInCrashlytics("onStartCommand(intent[$intent], flags[$flags], startId[$startId])")

        // Any other action is only logged; the superclass still handles the command.
        when (intent?.action) {
            // Start foreground service processing.
            INTENT_ACTION_START_FOREGROUND -> goForeground()
            else -> AppLogger.tree.info()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The closed flag is carried only in the extras under KEY_STATE_CLOSED; the stored queue state
     * is changed separately by handleStop.
     */
    fun updatePlaybackState(@PlaybackStateCompat.State state: Int, position: Long, closed: Boolean) {
        // 1 lets clients extrapolate the position from the elapsedRealtime timestamp, and 0 freezes
        // it.
        val playbackSpeed = when (state) {
            PlaybackStateCompat.STATE_PLAYING,
            PlaybackStateCompat.STATE_FAST_FORWARDING,
            PlaybackStateCompat.STATE_REWINDING -> 1F
            else -> 0F
        }
        // Building on the previous state keeps its other fields, but the extras are replaced by a
        // fresh bundle holding only the closed flag. If the controller reports no state, nothing
        // is published.
        session.controller.playbackState?.let { prevState ->
            session.setPlaybackState(
                PlaybackStateCompat.Builder(prevState)
                    .setState(
                        state,
                        position,
                        playbackSpeed,
                        SystemClock.elapsedRealtime()
                    )
                    .setActions(getAvailableActions(state))
                    .setExtras(
                        Bundle().apply {
                            putBoolean(KEY_STATE_CLOSED, closed)
                        }
                    )
                    .build()
            )
        }
    }

    /** The metadata last given to the session. */
    private var sessionMetadata: MediaMetadataCompat? = null

    private fun updateMetadata(metadataCompat: MediaMetadataCompat?) {
        sessionMetadata = metadataCompat
        session.setMetadata(metadataCompat)
    }

    /** Once the player knows the length of the current audio, the session's metadata carries it. */
    fun updateMetadataDuration(durationMillis: Long) {
        // Does nothing before the first metadata is set; otherwise the latest metadata is copied
        // with only the duration key replaced, for example 183000 for a three-minute-three-second
        // track.
        sessionMetadata?.let {
            updateMetadata(MediaMetadataCompat.Builder(it).putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMillis).build())
        }
    }

    /** Fetched art is layered onto the session's metadata only while [requested]'s item is still current. */
    private fun updateCurrentItemArt(requested: MediaMetadataCompat, bitmap: Bitmap?) {
        // Compares media ids, so a bitmap fetched for an item that has since been replaced is
        // dropped instead of being written onto the newer item.
        val current = sessionMetadata ?: return
        if (current.description.mediaId == requested.description.mediaId) updateMetadataArt(current, bitmap)
    }

    /**
     * Issue audio asks the article provider for the thumbnail through a callback. Podcast audio
     * fetches its URL on the IO dispatcher inside the lifecycle scope. Items of other kinds, or
     * items without a thumbnail id or URL, get no art.
     */
    private fun runThumbnailFetching(metadataCompat: MediaMetadataCompat?) {
        metadataCompat?.let { currentMetadata ->
            val mediaItemInfo = currentMetadata.bundle.toAudioItem()

            when (mediaItemInfo) {
                is IssueAudio -> {
                    mediaItemInfo.thumbId?.let { thumbId ->
                        articleAudioDetailsProvider.fetchThumbnail(
                            mediaItemInfo.issueId,
                            mediaItemInfo.articleId,
                            mediaItemInfo.titleId,
                            thumbId
                        ) { fetchedUri, fetchedBitmap ->
                            val currentUri = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI)
                                ?.let { Uri.parse(it) } ?: Uri.EMPTY

                            // Art is applied only if the fetched URI matches the art URI asked for,
                            // and only while that item is still current: a late result is dropped.
                            if (fetchedUri == currentUri.toString()) {
                                updateCurrentItemArt(currentMetadata, fetchedBitmap)
                            }
                        }
                    }
                }
                is PodcastAudio -> {
                    mediaItemInfo.thumbnailUrl?.let { thumbnailUrl ->
                        coroutineScope.launch {
                            // The fetch runs on Dispatchers.IO and the result is applied back on
                            // the lifecycle scope's main dispatcher. Destroying the service
                            // cancels a pending fetch.
                            updateCurrentItemArt(currentMetadata, withContext(Dispatchers.IO) {
                                externalAudioDetailsProvider.fetchExternalArtUri(thumbnailUrl, currentMetadata)
                            })
                        }
                    }
                }
                else -> AppLogger.tree.info()
            }
        }
    }

    /**
     * Any exception reading the position becomes 0, so the ticker and state updates keep running
     * instead of failing.
     */
    fun currentAudioPositionMillis(): Int =
        try {
            TtsService.getCurrentAudioPosition()
        } catch (e: Exception) {
            AppLogger.tree.error()
            0
        }

    private fun goForeground() {
        try {
            // On Android Q and later the service is promoted with the media-playback type. If
            // promotion throws, the exception is logged and recorded, and the service stops
            // itself.
            notificationManager.buildNotification().run {
                val notificationId = notificationManager.notificationId
                val foregroundServiceType = foregroundServiceType()
                ServiceCompat.startForeground(
                    this@AudioService,
                    notificationId,
                    this,
                    foregroundServiceType
                )
            }
        } catch (e: Exception) {
            AppLogger.tree.error()
            logInCrashlytics("Couldn't start AudioService in the foreground")
            FirebaseCrashlytics.getInstance().recordException(e)
            stopSelf()
        }
    }

    /**
     * Removes the notification together with foreground status; on versions before N,
     * stopForeground(true) does the same.
     */
    private fun stopForegroundIfNeeded() {
        if (isForeground.getAndSet(false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            } else {
                @Suppress("DEPRECATION")
                stopForeground(true)
            }
        }
    }

    private fun foregroundServiceType() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK else
            0

    val currentPlaybackState: Int
        get() = session.controller?.playbackState?.state ?: PlaybackStateCompat.STATE_NONE

    val currentPlaybackStateName: String
        get() = when (currentPlaybackState) {
            PlaybackStateCompat.STATE_STOPPED -> "Stopped"
            PlaybackStateCompat.STATE_PAUSED -> "Paused"
            PlaybackStateCompat.STATE_PLAYING -> "Playing"
            PlaybackStateCompat.STATE_FAST_FORWARDING -> "FastForwarding"
            PlaybackStateCompat.STATE_REWINDING -> "Rewinding"
            PlaybackStateCompat.STATE_BUFFERING -> "Buffering"
            PlaybackStateCompat.STATE_ERROR -> "Error"
            PlaybackStateCompat.STATE_CONNECTING -> "Connecting"
            PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS -> "SkippingToPrevious"
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> "SkippingToNext"
            PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM -> "SkippingToQueueItem"
            PlaybackStateCompat.STATE_NONE -> "None"
            else -> "Unknown"
        }

    /**
     * Runs the operation on the lifecycle scope. Any exception it throws becomes the given
     * fallback state at position 0, with closed set to false.
     */
    fun invokeQueueOperation(
        operation: suspend () -> Unit,
        fallbackPlaybackState: Int
    ) {
        coroutineScope.launch {
            try {
                operation()
            } catch (e: Exception) {
                updatePlaybackState(fallbackPlaybackState, 0L, false)
            }
        }
    }

    /**
     * Shows BUFFERING while the queue resolves the next item. If skipToItem(null) returns an item,
     * it plays from its saved progress; if it returns null, handleStop ends playback.
     */
    fun autoStartNextItem() {
        updatePlaybackState(
            PlaybackStateCompat.STATE_BUFFERING,
            0L,
            false
        )
        invokeQueueOperation(
            { audioQueue.skipToItem(null)?.let { playFromUri(it.audioItem.uri, it.audioItem.toMediaMetadata(), it.currentAudioProgress.toFloat()) } ?: handleStop() },
            PlaybackStateCompat.STATE_STOPPED
        )
    }

    /**
     * First picks a base mask from the state, then trims the skip actions against the queue and
     * history. For example, with no current item the index is -1, so SKIP_TO_NEXT stays only if
     * the queue is non-empty.
     */
    private fun getAvailableActions(@PlaybackStateCompat.State state: Int): Long {
        var actions =
            if (state.isPlaying()) {
                // Inside this branch, PAUSED keeps PLAY and drops PAUSE; every other state drops
                // PLAY.
                if (state.isPlaying() && state != PlaybackStateCompat.STATE_PAUSED) {
                    PLAYBACK_ACTIONS_ALL and PlaybackStateCompat.ACTION_PLAY.inv()
                } else {
                    PLAYBACK_ACTIONS_ALL and PlaybackStateCompat.ACTION_PAUSE.inv()
                }
            } else {
                // Outside the playing branch, only play-from-URI and the two skips are offered.
                PlaybackStateCompat.ACTION_PLAY_FROM_URI or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            }

        (audioQueue.currentItem?.recentlyPlayedQueueIndex ?: -1).let { currentIndex ->

            if (if (currentIndex < 1) audioQueue.queue.isEmpty() else currentIndex - 1 >= audioQueue.recentlyPlayedQueue.size) {
                // Clears skip-to-next based on the queue for the first item, otherwise on the
                // history's item count.
                actions = actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT.inv()
            }

            val queueSize = audioQueue.recentlyPlayedQueue.size
            // With history size 3, index 2 gives 3 >= 3, so SKIP_TO_PREVIOUS is cleared; index 0
            // keeps it.
            if (queueSize <= 0 || currentIndex + 1 >= queueSize) {
                actions = actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS.inv()
            }
        }

        return actions
    }

    fun stopAudioProgressTicker() {
        savingAudioProgressTicker?.cancel()
        savingAudioProgressTicker = null
    }

    /**
     * The flag is set before the intent is sent, so repeated calls send only one start intent
     * until stopForegroundIfNeeded resets it.
     */
    fun startForegroundServiceIfNeeded() {
        if (!isForeground.getAndSet(true)) {
            ContextCompat.startForegroundService(
                applicationContext,
                Intent(
                    INTENT_ACTION_START_FOREGROUND,
                    null,
                    applicationContext,
                    AudioService::class.java
                )
            )
        }
    }

    private fun startAudioProgressTicker() {
        // Starts a loop only when none is active, so repeated plays never run two tickers. It
        // saves the position to the queue once every 1000 ms until cancelled or the service is
        // destroyed.
        if (savingAudioProgressTicker?.isActive != true) {
            savingAudioProgressTicker =
                coroutineScope.launch {
                    // Periodically store the current playback position
                    while (isActive) {
                        audioQueue.updatePosition(currentAudioPositionMillis().toLong())
                        delay(SAVE_CURRENT_AUDIO_PROGRESS_INTERVAL)
                    }
                }
        }
    }

    private fun logInCrashlytics(value: String) {
        FirebaseCrashlytics.getInstance().log(value)
    }

    /**
     * Stops in order: audio, then the ticker, focus and foreground status. It then publishes
     * STOPPED at 0, marks the item Closed if asked, and deactivates the session.
     */
    fun handleStop(closed: Boolean = false) {
        TtsService.stopAudioOnly()
        stopAudioProgressTicker()
        focusManager.run {
            focusRequest.getAndSet(null)?.let(this::abandonFocus)
        }
        stopForegroundIfNeeded()
        updatePlaybackState(
            PlaybackStateCompat.STATE_STOPPED,
            0L,
            closed
        )
        if (closed)
            audioQueue.updateCurrentItemPlaybackState(PlaybackStatus.Closed)

        session.isActive = false
    }

    /**
     * A null bitmap leaves the metadata unchanged. The same bitmap fills the icon, art and
     * album-art keys.
     */
    fun updateMetadataArt(currentMetadata: MediaMetadataCompat, bitmap: Bitmap?) {
        bitmap ?: return

        // On API 29 to 32 the art is cropped to a centered square of the shorter side, so 800x600
        // becomes 600x600. OPTIONS_RECYCLE_INPUT recycles the source bitmap, so callers must not
        // reuse it.
        val adaptedBitmap = if (Build.VERSION.SDK_INT in Build.VERSION_CODES.Q until Build.VERSION_CODES.TIRAMISU) {
            val newBitmap = min(bitmap.width, bitmap.height).let { bitmapSquareSize ->
                ThumbnailUtils.extractThumbnail(
                    bitmap,
                    bitmapSquareSize,
                    bitmapSquareSize,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT
                )
            }

            newBitmap
        } else {
            bitmap
        }

        MediaMetadataCompat.Builder(currentMetadata)
            .apply {
                putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, adaptedBitmap)
                putBitmap(MediaMetadataCompat.METADATA_KEY_ART, adaptedBitmap)
                putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, adaptedBitmap)
            }
            .build()
            .let { updatedMetadata ->
                updateMetadata(updatedMetadata)
            }
    }

    /**
     * Returns without any change when the URI or the metadata is null. The position is divided by
     * 1000 before TtsService.play, so 90500 becomes 90.5.
     */
    fun playFromUri(uri: Uri?, mediaMetadataCompat: MediaMetadataCompat?, position: Float) {
        AppLogger.tree.debug()
        if (uri == null) {
            AppLogger.tree.info()
            return
        }

        if (mediaMetadataCompat == null) {
            AppLogger.tree.warn()
            return
        }

        focusManager.run {
            val audioFocusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build()

            // The new request replaces the stored one, and the previous request, if any, is
            // abandoned.
            focusRequest.getAndSet(audioFocusRequest)?.let(this::abandonFocus)

            // A denied focus request is only logged; playback still starts.
            if (AudioManagerCompat.requestAudioFocus(audioManager, audioFocusRequest) !=
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            )
                AppLogger.tree.warn()
        }

        session.isActive = true

        // Each call gets a fresh id, so every play request to TtsService is distinct.
        val playId = PLAYBACK_ID.incrementAndGet()
        TtsService.play(
            PLAYBACK_ID.prefix + playId,
            uri,
            position / 1000,
            false
        )

        startAudioProgressTicker()
        // The position is read from TtsService right after play starts, not taken from the
        // requested position.
        updatePlaybackState(
            PlaybackStateCompat.STATE_PLAYING,
            currentAudioPositionMillis().toLong(),
            false
        )

        updateMetadata(mediaMetadataCompat)

        // Fetch and set artwork
        runThumbnailFetching(mediaMetadataCompat)
    }
}
