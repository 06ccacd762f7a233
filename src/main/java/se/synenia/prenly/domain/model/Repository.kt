/*
 * Declares the whole server API the app uses. Blocking calls hand back a DataResult or
 * ApiEmptyResponse, whose error must be checked before any data is used; the other calls hand back
 * an ApiObservable. Most observable values are typed Any?, so a caller casts to the type named in
 * that call's comment, as TitleManager does when it maps requestTitles to List<Title> and takes
 * the first value with firstOrError.
 */
package se.synenia.prenly.domain.model

import org.joda.time.LocalDate
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import unnamed.ApiCompletable
import unnamed.ApiObservable
import unnamed.ArticleContent
import unnamed.CustomStrings
import unnamed.InterstitialAd
import unnamed.IssueTemplates
import unnamed.PageResponse
import unnamed.Podcast
import unnamed.SupportDetails
import unnamed.TitleData

/**
 * The app's one way to the server. Blocking calls return DataResult or ApiEmptyResponse; the
 * others return ApiObservable chains whose results arrive on the main thread.
 */
interface Repository {
    /**
     * The outcome is read from isSuccess and error on the returned ApiEmptyResponse.
     */
    fun validatePurchase(purchase: PurchaseValidationParams): ApiEmptyResponse

    /**
     * On failure the DataResult's data is null, as its failure factory sets it, so callers check
     * isSuccess or read data null-safely, as CustomContentCollectionUtil does.
     */
    fun requestIssue(issueIdentifier: IssueIdentifier, includeDownloadUrl: Boolean): DataResult<Issue>

    fun requestBundleToken(issueIdentifier: IssueIdentifier?, articleId: String?, smartOffline: Boolean): DataResult<String>

    /**
     * articleIds may hold nulls and so may the result list, so callers check each entry.
     */
    fun requestArticle(issueId: String, articleIds: Collection<String?>, includeDownloadUrl: Boolean): DataResult<List<Article?>>

    /**
     * Same arguments as requestArticle, but each entry is an ArticleContent rather than an
     * Article.
     */
    fun requestArticleWithDocument(
        issueId: String,
        articleIds: Collection<String?>,
        includeDownloadUrl: Boolean,
    ): DataResult<List<ArticleContent?>>

    /**
     * CustomContentCollectionUtil calls this on every lookup and falls back to its default text
     * when data is null.
     */
    fun requestCustomStrings(): DataResult<CustomStrings>

    fun requestSupportCode(deviceInfo: Map<*, *>): DataResult<SupportDetails>

    fun requestTitleGroups(titles: List<*>?): DataResult<List<TitleData?>>

    fun shareSpread(spreadNo: Int): DataResult<String>

    fun shareArticle(issueId: String, spreadNo: Int): DataResult<String>

    /**
     * Returns no user data, only whether sign-in worked.
     */
    fun authenticate(username: String, password: String, rememberMe: Boolean): ApiEmptyResponse

    fun getTokenByAuthorizationCode(authorizationCode: String, redirectUri: String?): ApiEmptyResponse

    fun blockingRequestUserInfo(): ApiEmptyResponse

    /**
     * A suspend function, so it must be called from a coroutine.
     */
    suspend fun requestUserInfo(): ApiEmptyResponse

    /** Mapped value: the user's favourite title ids (List<Int>). */
    fun addFavorites(titleId: Int): ApiObservable<Any?>

    /** Mapped value: List<PodcastEpisode>. */
    fun getPodcastEpisodes(podcastSlug: String, titleId: Int, number: Int): ApiObservable<Any?>

    /** Mapped value: PodcastEpisode. */
    fun getPodcastEpisode(podcastSlug: String, episodeSlug: String): ApiObservable<Any?>

    /** Mapped value: the episode's audio URL (String). */
    fun getPodcastEpisodeAudio(podcastSlug: String, episodeSlug: String): ApiObservable<Any?>

    /** Mapped value: Podcast. */
    fun getPodcast(podcastSlug: String): ApiObservable<Any?>

    /**
     * Unlike most observable calls here, its value is typed, so no cast is needed.
     */
    fun getPodcasts(): ApiObservable<PageResponse<Podcast?>?>

    /** Mapped value: Boolean, whether the user may read the title. */
    fun checkAccess(titleName: String?): ApiObservable<Any?>

    /** Mapped value: the issue without its articles (Issue). */
    fun requestIssueMetadata(issueIdentifier: IssueIdentifier): ApiObservable<Any?>

    /** Mapped value: List<Article>. */
    fun getStartPageComponentArticles(startPageComponentId: Int): ApiObservable<Any?>

    /** Mapped value: List<PodcastEpisode>. */
    fun getStartPagePodcastEpisodes(startPageComponentId: Int): ApiObservable<Any?>

    /** Mapped value: the article's audio URL (String). */
    fun getArticleAudio(issueId: String, articleId: Int): ApiObservable<Any?>

    /**
     * Also typed; the JWT itself may be null.
     */
    fun getUserDataJwt(): ApiObservable<String?>

    fun notifyUserInfoChanged(user: User, userIsLoggedIn: Boolean)

    /**
     * Both the observable and its value are nullable, so callers must check both.
     */
    fun observeUserInfo(): ApiObservable<UserWithLoginStatus?>?

    fun getAuthModule(): Auth?

    fun requestInterstitialAds(titleId: Int): ApiObservable<InterstitialAd?>?

    /** Mapped value: List<Title>, the preferred title first. */
    fun requestTitles(titlesRequestParams: TitlesRequestParams): ApiObservable<Any?>

    /** Mapped value: the user's favourite title ids (List<Int>). */
    fun removeFavorites(titleId: Int): ApiObservable<Any?>

    /** Mapped value: List<Issue>. */
    fun requestHistoricalIssues(titleId: Int, durations: MutableList<out Duration>, number: Int): ApiObservable<Any?>

    /** Mapped value: PageResponse<ArchiveItem>. */
    fun searchArchiveItems(
        enabledTitles: MutableList<out Int?>,
        queryText: String,
        count: Int,
        page: Int,
        startDate: LocalDate?,
        endDate: LocalDate?,
    ): ApiObservable<Any?>

    /** Mapped value: PageResponse<Issue>. */
    fun requestIssueCollection(
        titleIds: MutableList<out Int?>,
        count: Int,
        page: Int,
        startDate: LocalDate?,
        endDate: LocalDate?,
    ): ApiObservable<Any?>

    /**
     * The returned observable itself may be null.
     */
    fun logout(): ApiObservable<Any?>?

    /** Mapped value: List<List<Issue>>, the carousel's pages. */
    fun requestCarouselIssues(
        issueListScopeTitleIds: MutableList<out String?>?,
        issueCount: Int,
        carouselIssuePageSize: Int,
        isColumn: Boolean,
    ): ApiObservable<Any?>

    /** Mapped value: List<Issue>. */
    fun requestIssues(issueCount: Int, issueIds: MutableList<out String?>): ApiObservable<Any?>

    /** Mapped value: List<List<String>>, the latest issue ids in batches. */
    fun requestLatestIssues(mostRecentIssueCount: Int, issueIdBatchSize: Int): ApiObservable<Any?>

    /**
     * Unlike the Any? calls, its value is typed as IssueTemplates, which may be null.
     */
    fun requestTemplateInfo(
        identifier: IssueIdentifier,
        templateNames: MutableList<String?>,
        smartOffline: Boolean,
    ): ApiObservable<IssueTemplates?>

    /** Mapped value: List<Title>, the titles that transferFavorites would add. */
    fun requestTitleTransferList(): ApiObservable<Any?>

    /** Mapped value: the user's favourite title ids (List<Int>). */
    fun transferFavorites(): ApiObservable<Any?>

    fun userTokenValid(): ApiEmptyResponse

    fun clearContextTokenData()

    /**
     * Both this and postRequest take a Runnable and return nothing, so any outcome must be
     * reported from inside the Runnable.
     */
    fun postImmediateRequest(request: Runnable)

    fun postRequest(request: Runnable)

    /**
     * There are two overloads: this one returns an ApiCompletable, while the one below takes the
     * instance id and returns an ApiEmptyResponse.
     */
    fun sendReport(): ApiCompletable

    fun sendReport(firebaseInstanceId: String): ApiEmptyResponse
}
