/*
 * Implements Repository by sending requests through one REST client built at construction and
 * turning the replies into domain results. Two styles coexist. DataResult and ApiEmptyResponse
 * calls run a fetch object, then a mapper or handler, synchronously through executeRequest or
 * executeEmptyRequest. ApiObservable calls chain the client's stream through a mapper, a
 * ResponseTransformer and the main scheduler. Both paths log out locally on an invalid token and
 * pass some errors to analytics through handleApiError, while a subject held by the instance
 * carries user-info changes from notifyUserInfoChanged to observeUserInfo subscribers.
 */
package unnamed

import java.io.FileNotFoundException
import java.util.concurrent.ThreadPoolExecutor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.LocalDate

import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.utils.ReaderAnalyticsProvider
import se.synenia.media.reader.utils.RepositoryCacheProvider
import se.synenia.media.reader.utils.RepositoryEventBusProvider
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.media.reader.utils.RepositoryTitleStorageUtilsProvider
import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.Auth
import se.synenia.prenly.domain.model.Duration
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.PurchaseValidationParams
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.User
import se.synenia.prenly.domain.model.UserWithLoginStatus
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList
import se.synenia.storage.model.appconfig.AppConfigurationStorage

/**
 * apiFactory and scope are plain constructor parameters used only during init: the factory builds
 * the client and the storage source, and the scope runs the background version check.
 */
class PrenlyRepositoryImpl(
    private val issueCacheProvider: RepositoryIssueCacheProvider,
    internal val storageUtils: RepositoryStorageUtilsProvider,
    private val analyticsProvider: ReaderAnalyticsProvider,
    private val eventBusProvider: RepositoryEventBusProvider,
    internal val cacheProvider: RepositoryCacheProvider,
    apiFactory: PrenlyApiFactory,
    private val sessionManager: SessionManager,
    private val titleStorageUtils: RepositoryTitleStorageUtilsProvider,
    private val configProvider: ConfigProvider,
    private val permissionChecker: PermissionChecker,
    private val apiConfigProvider: PrenlyApiConfigurationProvider,
    scope: CoroutineScope,
) : Repository {
    /**
     * Built once from the API configuration value read at construction; it is a val, so a later
     * configuration change does not rebuild it.
     */
    internal val restApi: PrenlyRestApiImpl
    private val configStorage: ConfigStorage
    /**
     * Shared by notifyUserInfoChanged, which pushes each user and login status into it, and
     * observeUserInfo, which wraps it for subscribers.
     */
    private val userInfoSubject: Subject<UserWithLoginStatus?>

    init {
        restApi = apiFactory.create(apiConfigProvider.getApiConfiguration().value)
        // Launched in the caller's scope and not joined, so construction returns before the
        // version check finishes and requests may already run while it is pending.
        scope.launch {
            apiVersion.checkAgainstBackend(restApi)
        }

        val source = StorageSource(apiFactory.apiClient)
        configStorage = ConfigStorage.getInstance(source)

        userInfoSubject = UserInfoSubject.create()
    }

    /**
     * Runs the purchase check with no retry on a token error: an invalid token logs the user out
     * locally and the call fails.
     */
    override fun validatePurchase(purchase: PurchaseValidationParams): ApiEmptyResponse =
        executeEmptyRequest(
            EmptyRequest(
                fetch = PurchaseFetch(purchase, this),
                handler = PurchaseHandler,
            ),
            false,
        )

    override fun requestIssue(
        issueIdentifier: IssueIdentifier,
        includeDownloadUrl: Boolean,
    ): DataResult<Issue> =
        executeRequest(DataRequest(
            fetch = IssueFetch(issueIdentifier, includeDownloadUrl, this),
            mapper = IssueMapper(issueIdentifier, this),
        ))

    override fun requestBundleToken(
        issueIdentifier: IssueIdentifier?,
        articleId: String?,
        smartOffline: Boolean,
    ): DataResult<String> =
        executeRequest(DataRequest(
            fetch = BundleTokenFetch(this, issueIdentifier, articleId),
            mapper = BundleTokenMapper(),
        ))

    override fun requestArticle(
        issueId: String,
        articleIds: Collection<String?>,
        includeDownloadUrl: Boolean,
    ): DataResult<List<Article?>> =
        executeRequest(DataRequest(
            fetch = ArticleFetch(this, issueId, articleIds, includeDownloadUrl),
            mapper = ArticleMapper(),
        ))

    override fun requestArticleWithDocument(
        issueId: String,
        articleIds: Collection<String?>,
        includeDownloadUrl: Boolean,
    ): DataResult<List<ArticleContent?>> =
        executeRequest(DataRequest(
            fetch = ArticleWithDocumentFetch(this, issueId, articleIds, includeDownloadUrl),
            mapper = ArticleMapper(ArticleMapper.MapType.ARTICLE_CONTENT),
        ))

    /**
     * Serves custom strings from the cache when present and only fetches them over the network
     * when the cache returns null.
     */
    override fun requestCustomStrings(): DataResult<CustomStrings> =
        cacheProvider.getCustomStrings()
            ?.let { DataResult.success(it) }
            ?: executeRequest(
                DataRequest(
                    fetch = CustomStringsFetch(this),
                    mapper = CustomStringsMapper(this),
                )
            )

    override fun requestSupportCode(deviceInfo: Map<*, *>): DataResult<SupportDetails> =
        executeRequest(DataRequest(
            fetch = SupportCodeFetch(this, deviceInfo),
            mapper = SupportCodeMapper(),
        ))

    override fun requestTitleGroups(titles: List<*>?): DataResult<List<TitleData?>> =
        executeRequest(DataRequest(
            fetch = TitleGroupsFetch(this),
            mapper = TitleGroupsMapper(this, titles),
        ))

    override fun shareSpread(spreadNo: Int): DataResult<String> =
        executeRequest(DataRequest(
            fetch = ShareSpreadFetch(this, spreadNo),
            mapper = ShareSpreadMapper(this),
        ))

    override fun shareArticle(issueId: String, spreadNo: Int): DataResult<String> =
        executeRequest(DataRequest(
            fetch = ShareArticleFetch(this, issueId, spreadNo),
            mapper = ShareArticleMapper(this),
        ))

    /**
     * Runs a fetch-then-map request directly in the calling thread without switching threads
     * itself. A fetch error never reaches the mapper, and an exception thrown by the mapper is
     * logged and returned as a failure instead of propagating. Unlike executeEmptyRequest, there
     * is no retry after an invalid token and no per-request error callback.
     */
    private fun <T> executeRequest(request: DataRequest<T, *>): DataResult<T> {
        val fetchResult = request.fetch()

        val error = fetchResult.error
        if (error == null) {
            return try {
                DataResult.success(request.map(fetchResult))
            } catch (e: Exception) {
                logger.logError(e)
                DataResult.failure(e)
            }
        }

        // The local session is ended before the failure reaches the caller.
        if (error == TokenInvalidError) {
            sessionManager.logoutLocally()
        }
        // Only a network error caused by FileNotFoundException raises the no-internet event; other
        // network errors skip the event and fail normally.
        if (error is NetworkError && error.cause is FileNotFoundException) {
            eventBusProvider.postNoInternetConnection()
        }

        handleApiError(error)

        // ApiErrorMapper turns the ApiError into an exception so callers receive it through
        // DataResult.failure.
        return DataResult.failure(ApiErrorMapper.toException(error))
    }

    /**
     * Logs in with a username and password and waits for the reply. For each payload, the access
     * token, refresh token, user ID and user info are stored before the ResponseTransformer
     * processes the response.
     */
    override fun authenticate(
        username: String,
        password: String,
        rememberMe: Boolean,
    ): ApiEmptyResponse =
        restApi.authenticateUsername(username, password, rememberMe)
            .doOnNext { payload ->
                val token = payload.jwt
                val tokenStorage =
                    TokenStorage(token.accessToken, token.refreshToken, payload.userId)
                val userInfoStorage = UserInfoStorage(payload.user)

                // Storing happens inside the doOnNext block, which runs per emitted payload, so
                // the tokens are saved from the reply itself rather than after the transformer.
                storageUtils.storeUserTokenAndInfo(tokenStorage, userInfoStorage)
            }
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 0))
            .blockingGet()

    /**
     * Follows the same storing flow as authenticate, but the tokens come from exchanging an
     * authorization code and an optional redirect URI.
     */
    override fun getTokenByAuthorizationCode(
        authorizationCode: String,
        redirectUri: String?,
    ): ApiEmptyResponse =
        restApi.authenticateAuthorizationCode(authorizationCode, redirectUri)
            .doOnNext { payload ->
                val token = payload.jwt
                val tokenStorage =
                    TokenStorage(token.accessToken, token.refreshToken, payload.userId)
                val userInfoStorage = UserInfoStorage(payload.user)
                storageUtils.storeUserTokenAndInfo(tokenStorage, userInfoStorage)
            }
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 0))
            .blockingGet()

    /**
     * Blocking form of requestUserDetails: waits on the calling thread for the user details
     * response.
     */
    override fun blockingRequestUserInfo(): ApiEmptyResponse = requestUserDetails().blockingGet()

    /**
     * Shared by blockingRequestUserInfo and requestUserInfo; the reply goes through
     * UserDetailsMapper, which receives this repository, before the ResponseTransformer.
     */
    private fun requestUserDetails(): ApiObservable<ApiEmptyResponse> =
        restApi.getUserDetails()
            .map(UserDetailsMapper(this))
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 0))

    /**
     * Runs the same blocking call on Dispatchers.IO so that a coroutine caller's thread is not
     * held while it waits.
     */
    override suspend fun requestUserInfo(): ApiEmptyResponse = withContext(Dispatchers.IO) {
        requestUserDetails().blockingGet()
    }

    /**
     * This and the following ApiObservable methods share one pattern: call the client, map the raw
     * reply with a mapper, pass it through a ResponseTransformer built from the event bus, session
     * manager and analytics, then deliver on the scheduler from ObserveScheduler.getMain().
     */
    override fun addFavorites(titleId: Int): ApiObservable<Any?> =
        restApi.addFavorites(titleId)
            .map(ResponseMappers.addFavorites())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun getPodcastEpisodes(
        podcastSlug: String,
        titleId: Int,
        number: Int,
    ): ApiObservable<Any?> =
        restApi.requestPodcastEpisodes(podcastSlug, titleId, number)
            .map(ResponseMappers.getPodcastEpisodes())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun getPodcastEpisode(podcastSlug: String, episodeSlug: String): ApiObservable<Any?> =
        restApi.requestPodcastEpisode(podcastSlug, episodeSlug)
            .map(ResponseMappers.getPodcastEpisode())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun getPodcastEpisodeAudio(
        podcastSlug: String,
        episodeSlug: String,
    ): ApiObservable<Any?> =
        restApi.requestPodcastEpisodeAudio(podcastSlug, episodeSlug)
            .map(ResponseMappers.getPodcastEpisodeAudio())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun getPodcast(podcastSlug: String): ApiObservable<Any?> =
        restApi.requestPodcast(podcastSlug)
            .map(ResponseMappers.getPodcast())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun getPodcasts(): ApiObservable<PageResponse<Podcast?>?> =
        restApi.requestPodcasts()
            .map(ResponseMappers.getPodcasts())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun checkAccess(titleName: String?): ApiObservable<Any?> =
        restApi.checkAccess(titleName)
            .map(ResponseMappers.checkAccess())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    /**
     * issueId is required: the !! throws NullPointerException when the identifier has no issue ID,
     * before any request is made.
     */
    override fun requestIssueMetadata(issueIdentifier: IssueIdentifier): ApiObservable<Any?> =
        restApi.requestIssueMetadata(issueIdentifier.issueId!!)
            .map(ResponseMappers.requestIssueMetadata())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun getStartPageComponentArticles(startPageComponentId: Int): ApiObservable<Any?> =
        restApi.getStartPageComponentArticles(startPageComponentId)
            .map(ResponseMappers.getStartPageComponentArticles())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun getStartPagePodcastEpisodes(startPageComponentId: Int): ApiObservable<Any?> =
        restApi.requestStartPagePodcastEpisode(startPageComponentId)
            .map(ResponseMappers.getStartPagePodcastEpisodes())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun getArticleAudio(issueId: String, articleId: Int): ApiObservable<Any?> =
        restApi.getArticleAudio(issueId, articleId)
            .map(ResponseMappers.getArticleAudio())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    /**
     * The only observable call with no mapping step; the JWT string from the client goes straight
     * to the transformer.
     */
    override fun getUserDataJwt(): ApiObservable<String?> =
        restApi.getUserDataJwt()
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun notifyUserInfoChanged(user: User, userIsLoggedIn: Boolean) {
        // Every call emits a fresh UserWithLoginStatus, even when the user and the flag are
        // unchanged.
        userInfoSubject.onNext(UserWithLoginStatus(user, userIsLoggedIn))
    }

    override fun observeUserInfo(): ApiObservable<UserWithLoginStatus?>? {
        // Each call builds a new UserInfoObservable around the one shared subject.
        return UserInfoObservable(userInfoSubject)
    }

    /**
     * Reads the auth settings from the stored app configuration JSON. It returns null when nothing
     * is stored. It also returns null when parsing or mapping fails, in which case the stored
     * configuration is cleared.
     */
    override fun getAuthModule(): Auth? {
        storageUtils.readStoredAppConfig()?.let { jsonAppConfig ->
            try {
                // Decoding uses the shared JsonProvider.json instance with the
                // AppConfigurationStorage serializer; any exception from decoding or from
                // AppConfigMapper lands in the catch below.
                val appConfigurationStorage: AppConfigurationStorage = JsonProvider.json.decodeFromString(
                    AppConfigurationStorage.serializer(),
                    jsonAppConfig
                )
                val appConfig = AppConfigMapper.map(appConfigurationStorage)
                return appConfig.auth
            } catch (e: Exception) {
                logger.logError(
                    "Couldn't parse stored appConfig, removing the file. Json content: $jsonAppConfig"
                )
                storageUtils.clearStoredAppConfig()
            }
        }
        return null
    }

    /**
     * The title ID goes both to the request and to InterstitialAdMapper.
     */
    override fun requestInterstitialAds(titleId: Int): ApiObservable<InterstitialAd?>? =
        restApi.getAllActiveAds(titleId)
            .map(InterstitialAdMapper(titleId))
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    /**
     * Only preferredTitleId is taken from the request parameters.
     */
    override fun requestTitles(titlesRequestParams: TitlesRequestParams): ApiObservable<Any?> =
        restApi.requestTitles(titlesRequestParams.preferredTitleId)
            .map(ResponseMappers.requestTitles())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun removeFavorites(titleId: Int): ApiObservable<Any?> =
        restApi.removeFavorites(titleId)
            .map(ResponseMappers.removeFavorites())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun requestHistoricalIssues(
        titleId: Int,
        durations: MutableList<out Duration>,
        number: Int,
    ): ApiObservable<Any?> =
        restApi.getHistoricalIssues(titleId, durations.map {
            // Each domain Duration is converted to the request model by its offset alone; the
            // fully qualified name avoids a clash with the imported domain Duration.
            se.synenia.prenlyapi.api.model.request.Duration.offset(
                it.offset
            )
        }
        )
            .map(ResponseMappers.requestHistoricalIssues())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun searchArchiveItems(
        enabledTitles: MutableList<out Int?>,
        queryText: String,
        count: Int,
        page: Int,
        startDate: LocalDate?,
        endDate: LocalDate?,
    ): ApiObservable<Any?> =
        restApi.searchArchiveItems(enabledTitles, queryText, count, page, startDate, endDate)
            .map(ResponseMappers.searchArchiveItems())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    /**
     * The title IDs are wrapped in a CommaSeparatedList for the request.
     */
    override fun requestIssueCollection(
        titleIds: MutableList<out Int?>,
        count: Int,
        page: Int,
        startDate: LocalDate?,
        endDate: LocalDate?,
    ): ApiObservable<Any?> =
        restApi.requestIssueCollection(
            CommaSeparatedList(titleIds),
            count,
            page,
            endDate, // the two dates are passed in reverse order
            startDate
        )
            .map(ResponseMappers.requestIssueCollection())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun logout(): ApiObservable<Any?>? =
        restApi.logout()
            .map(ResponseMappers.logout())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun requestCarouselIssues(
        issueListScopeTitleIds: MutableList<out String?>?,
        issueCount: Int,
        carouselIssuePageSize: Int,
        isColumn: Boolean,
    ): ApiObservable<Any?> =
        restApi.getCarouselIssues(
            CommaSeparatedList(issueListScopeTitleIds),
            issueCount,
            carouselIssuePageSize,
            isColumn,
        )
            .map(ResponseMappers.requestCarouselIssues())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun requestIssues(issueCount: Int, issueIds: MutableList<out String?>): ApiObservable<Any?> =
        restApi.requestIssues(issueCount, CommaSeparatedList(issueIds))
            .map(ResponseMappers.requestIssues())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun requestLatestIssues(mostRecentIssueCount: Int, issueIdBatchSize: Int): ApiObservable<Any?> =
        restApi.requestLatestIssues(mostRecentIssueCount, issueIdBatchSize)
            .map(ResponseMappers.requestLatestIssues())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    /**
     * Only the title ID from the identifier and the template names are sent; the whole identifier
     * is handed to TemplateInfoMapper.
     */
    override fun requestTemplateInfo(
        identifier: IssueIdentifier,
        templateNames: MutableList<String?>,
        smartOffline: Boolean,
    ): ApiObservable<IssueTemplates?> =
        restApi.requestTemplateInfo(
            identifier.titleId,
            CommaSeparatedList(templateNames),
        )
            .map(TemplateInfoMapper(identifier))
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun requestTitleTransferList(): ApiObservable<Any?> =
        restApi.requestTitleTransferList()
            .map(ResponseMappers.requestTitleTransferList())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    override fun transferFavorites(): ApiObservable<Any?> =
        restApi.transferFavorites()
            .map(ResponseMappers.transferFavorites())
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 1))
            .observeOn(ObserveScheduler.getMain())

    /**
     * Checks the token through authenticateToken and waits for the reply; like the other blocking
     * calls, it builds its ResponseTransformer with 0 rather than 1.
     */
    override fun userTokenValid(): ApiEmptyResponse =
        restApi.authenticateToken()
            .compose(ResponseTransformer(eventBusProvider, sessionManager, analyticsProvider, 0))
            .blockingGet()

    override fun clearContextTokenData() {
        restApi.clearContextTokenInfo()
    }

    /**
     * Casts the executor to ThreadPoolExecutor, which throws ClassCastException for any other
     * executor type. The Future returned by submit is dropped, so the caller cannot wait on or
     * cancel the task.
     */
    override fun postImmediateRequest(request: Runnable) {
        (RequestExecutors.getInstance().immediateExecutor as ThreadPoolExecutor).submit(request)
    }

    /**
     * Same as postImmediateRequest, but on the requestExecutor pool.
     */
    override fun postRequest(request: Runnable) {
        (RequestExecutors.getInstance().requestExecutor as ThreadPoolExecutor).submit(request)
    }

    /**
     * Wraps ReportAction in an ActionCompletable whose completion is delivered on the main
     * scheduler.
     */
    override fun sendReport(): ApiCompletable =
        ActionCompletable(ReportAction(this), 4)
            .observeOn(ObserveScheduler.getMain())

    /**
     * Builds and sends a device report synchronously, retrying once after an invalid token.
     */
    override fun sendReport(firebaseInstanceId: String): ApiEmptyResponse {
        // Push notifications count as active only when the user enabled them and the notification
        // permission is granted; the permission check is skipped when the user setting is false.
        val pushNotificationsActive: Boolean =
            storageUtils.notificationsActivatedByUser && permissionChecker.hasNotificationsPermission()
        // toList makes a separate List, so later changes to the stored collection do not alter the
        // report's list.
        val offlineTitleIds: List<String> = storageUtils.downloadOfflineTitles.toList()
        return executeEmptyRequest(
            EmptyRequest(
                fetch = ReportFetch(this, firebaseInstanceId, pushNotificationsActive, offlineTitleIds),
                handler = ReportHandler(),
            ),
            true,
        )
    }

    /**
     * Runs a fetch-then-handle request that carries no data. When retryOnTokenError is true, an
     * invalid token ends the local session and the whole request runs once more with the flag
     * false, so it recurses at most one level. Example: sendReport passes true. If the first fetch
     * returns TokenInvalidError, the session is logged out and the request retried. If the retry
     * succeeds, the caller gets success, and analytics, the no-internet event and onError never
     * see the first error.
     */
    private fun executeEmptyRequest(request: EmptyRequest, retryOnTokenError: Boolean): ApiEmptyResponse {
        val fetchResult: Result<Nothing?, ApiError?> = request.fetch()
        val error = fetchResult.error
        if (error == null) {
            return try {
                // An exception from the handler is logged and returned as a failure, so handler
                // errors never escape to the caller.
                request.handle(fetchResult)
                ApiEmptyResponse.success()
            } catch (e: Exception) {
                logger.logError(e)
                ApiEmptyResponse.failure(e)
            }
        }

        if (error == TokenInvalidError) {
            sessionManager.logoutLocally()
            if (retryOnTokenError) {
                // Returning here skips the error handling below for the first attempt; that
                // handling runs only if the retry also fails.
                return executeEmptyRequest(request, false)
            }
        }

        if (error is NetworkError && (error.cause is FileNotFoundException)) {
            eventBusProvider.postNoInternetConnection()
        }

        handleApiError(error)

        // onError is optional; it is called after analytics handling and before the failure is
        // returned.
        request.onError?.invoke(error)

        return ApiEmptyResponse.failure(ApiErrorMapper.toException(error))
    }

    /**
     * Handle specific classes of API errors for analytics reporting etc.
     */
    private fun handleApiError(error: ApiError?) {
        // Only two error kinds are reported: an invalid token, and a purchase validation error
        // with its error code. Any other error, including null, reports nothing.
        if (error == TokenInvalidError) {
            analyticsProvider.apiTokenInvalid()
        } else if (error is PurchaseValidationError) {
            analyticsProvider.purchaseValidationFailed(error.errorCode)
        }
    }

    companion object {
        /**
         * One version value is shared by every instance; init checks it against the backend
         * through restApi.
         */
        private val apiVersion = ApiVersion(19, 0)

        private var instance: PrenlyRepositoryImpl? = null
    }
}
