/*
 * Each Fetch calls one endpoint of repository.restApi and turns the call's observable into a
 * Result through fetchResult. fetchResult blocks until the answer arrives and casts it to a
 * nullable value with a nullable ApiError. Calls whose answer body is not needed drop it with
 * withoutValue. Mappers then turn an answer into what the caller receives, and some of them also
 * write to the repository's cache or storage.
 */
package unnamed

import io.reactivex.rxjava3.functions.Action
import kotlinx.serialization.json.JsonObject
import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.ArticleInfo
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.PurchaseValidationParams
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList
import se.synenia.prenlyapi.api.model.response.AccessResponse
import se.synenia.prenlyapi.api.model.response.ArticleResponse
import se.synenia.prenlyapi.api.model.response.CarouselResponse
import se.synenia.prenlyapi.api.model.response.FavoritesResponse
import se.synenia.prenlyapi.api.model.response.IssueResponse
import se.synenia.prenlyapi.api.model.response.LatestIssuesResponse
import se.synenia.prenlyapi.api.model.response.TemplatesResponse
import se.synenia.prenlyapi.api.model.response.TitleGroupResponse
import se.synenia.prenlyapi.api.model.response.UrlResponse
import se.synenia.prenlyapi.api.model.response.UserDetails

// The blocking fetches and the mappers of PrenlyRepositoryImpl's calls.

@Suppress("UNCHECKED_CAST")
private fun <T> ApiResponseObservable<T, *>.fetchResult(): Result<T?, ApiError?> = blockingResult() as Result<T?, ApiError?>

/**
 * Keeps only the error, so a failed call stays failed and a successful one carries no value; its
 * type fits Fetch<Nothing?>.
 */
private fun Result<*, ApiError?>.withoutValue(): Result<Nothing?, ApiError?> = Result(null, error)

/**
 * Sends the purchase parameters for validation; only whether the call failed is kept.
 */
class PurchaseFetch(private val purchase: PurchaseValidationParams, private val repository: PrenlyRepositoryImpl) : Fetch<Nothing?> {
    override fun fetch() = repository.restApi.validatePurchase(purchase).fetchResult().withoutValue()
}

/**
 * Sends the instance id, the push setting and the ids of titles kept offline; the answer body is
 * dropped.
 */
class ReportFetch(
    private val repository: PrenlyRepositoryImpl,
    private val firebaseInstanceId: String,
    private val pushNotificationsActive: Boolean,
    private val offlineTitleIds: List<String>,
) : Fetch<Nothing?> {
    override fun fetch() =
        repository.restApi.sendReport(firebaseInstanceId, pushNotificationsActive, offlineTitleIds).fetchResult().withoutValue()
}

class IssueFetch(
    private val issueIdentifier: IssueIdentifier,
    private val includeDownloadUrl: Boolean,
    private val repository: PrenlyRepositoryImpl,
) : Fetch<IssueResponse> {
    /**
     * issueId must be set: the !! throws a NullPointerException before any request when it is
     * null.
     */
    override fun fetch() =
        repository.restApi.requestIssue(issueIdentifier.titleId, issueIdentifier.issueId!!, includeDownloadUrl).fetchResult()
}

class BundleTokenFetch(
    private val repository: PrenlyRepositoryImpl,
    private val issueIdentifier: IssueIdentifier?,
    private val articleId: String?,
) : Fetch<String> {
    /**
     * With no identifier, both title id and issue id are sent as null, leaving only articleId,
     * itself nullable.
     */
    override fun fetch() =
        repository.restApi.requestBundleToken(issueIdentifier?.titleId, issueIdentifier?.issueId, articleId).fetchResult()
}

class ArticleFetch(
    private val repository: PrenlyRepositoryImpl,
    private val issueId: String,
    private val articleIds: Collection<String?>,
    private val includeDownloadUrl: Boolean,
    private val withDocument: Boolean = false,
) : Fetch<List<ArticleResponse>> {
    /**
     * The ids, nulls included, are copied to a list and wrapped in CommaSeparatedList;
     * withDocument defaults to false.
     */
    override fun fetch() =
        repository.restApi.requestArticles(issueId, CommaSeparatedList(articleIds.toList()), includeDownloadUrl, withDocument).fetchResult()
}

/**
 * Delegates fetch to one ArticleFetch, built at construction with withDocument set to true;
 * everything else is passed on unchanged.
 */
class ArticleWithDocumentFetch(
    repository: PrenlyRepositoryImpl,
    issueId: String,
    articleIds: Collection<String?>,
    includeDownloadUrl: Boolean,
) : Fetch<List<ArticleResponse>> by ArticleFetch(repository, issueId, articleIds, includeDownloadUrl, withDocument = true)

class CustomStringsFetch(private val repository: PrenlyRepositoryImpl) : Fetch<CustomStrings> {
    override fun fetch() = repository.restApi.requestCustomStrings().fetchResult()
}

class SupportCodeFetch(private val repository: PrenlyRepositoryImpl, private val deviceInfo: Map<*, *>) : Fetch<SupportDetails> {
    override fun fetch() = repository.restApi.requestSupportCode(deviceInfo).fetchResult()
}

class TitleGroupsFetch(private val repository: PrenlyRepositoryImpl) : Fetch<List<TitleGroupResponse>> {
    override fun fetch() = repository.restApi.requestTitleGroups().fetchResult()
}

class ShareSpreadFetch(private val repository: PrenlyRepositoryImpl, private val spreadNo: Int) : Fetch<String> {
    override fun fetch() = repository.restApi.shareSpread(spreadNo).fetchResult()
}

class ShareArticleFetch(private val repository: PrenlyRepositoryImpl, private val issueId: String, private val spreadNo: Int) : Fetch<String> {
    override fun fetch() = repository.restApi.shareArticle(issueId, spreadNo).fetchResult()
}

/** A validated purchase needs nothing more done. */
object PurchaseHandler : ResultHandler {
    /**
     * handle does not read the result; it only writes a log line.
     */
    override fun handle(result: Result<Nothing?, ApiError?>) {
        logger.info("Purchase validated")
    }
}

class ReportHandler : ResultHandler {
    override fun handle(result: Result<Nothing?, ApiError?>) {
        logger.info("Report sent")
    }
}

/** Sends the report under this installation's id; a failure is thrown. */
class ReportAction(private val repository: PrenlyRepositoryImpl) : Action {
    override fun run() {
        // If sendReport gives an error, it is thrown, which fails the Action; with no error, run
        // returns normally.
        repository.sendReport(repository.storageUtils.installationId).error?.let { throw it }
    }
}

/**
 * By default, the identifier comes from the response's own title id and id; IssueMapper passes the
 * one asked for. imageHash is wrapped in ImageData only when present, otherwise it stays null.
 */
internal fun IssueResponse.toIssue(identifier: IssueIdentifier = IssueIdentifier(titleId, id)): Issue =
    Issue(
        identifier = identifier,
        id = id,
        name = name,
        publicationDate = publicationDate,
        downloadUrl = downloadUrl,
        sections = sections.map { section ->
            Issue.Section(
                section.name,
                section.articles.map { ArticleInfo(it.id, it.headline, it.pageFormatType, it.imageHash?.let(ArticleInfo::ImageData)) },
            )
        },
    )

internal fun ArticleResponse.toArticle(): Article = Article(id, name, issueId, downloadUrl)

class IssueMapper(private val issueIdentifier: IssueIdentifier, repository: PrenlyRepositoryImpl) : ResponseMapper<IssueResponse, Issue> {
    // Uses the identifier the issue was requested with, not one built from the response.
    override fun map(response: IssueResponse): Issue = response.toIssue(issueIdentifier)
}

class BundleTokenMapper : ResponseMapper<String, String> {
    override fun map(response: String): String = response
}

/** Maps the fetched articles to Article, or with MapType.ARTICLE_CONTENT to ArticleContent. */
class ArticleMapper<T>(private val mapType: MapType = MapType.ARTICLE) : ResponseMapper<List<ArticleResponse>, T> {
    enum class MapType { ARTICLE, ARTICLE_CONTENT }

    /**
     * The cast is unchecked: T must be List<Article> for ARTICLE and List<ArticleContent> for
     * ARTICLE_CONTENT, or a ClassCastException comes later, where elements are read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun map(response: List<ArticleResponse>): T =
        when (mapType) {
            MapType.ARTICLE -> response.map { it.toArticle() }
            MapType.ARTICLE_CONTENT -> response.map { ArticleContent(it.toArticle(), it.document) }
        } as T
}

/** Keeps the fetched strings in the repository's cache, so later calls need no request. */
class CustomStringsMapper(private val repository: PrenlyRepositoryImpl) : ResponseMapper<CustomStrings, CustomStrings> {
    /**
     * The same object is returned after the cache is set, so the caller and the cache share one
     * instance.
     */
    override fun map(response: CustomStrings): CustomStrings = response.also { repository.cacheProvider.setCustomStrings(it) }
}

class SupportCodeMapper : ResponseMapper<SupportDetails, SupportDetails> {
    override fun map(response: SupportDetails): SupportDetails = response
}

/** Each title of each group, with its group's name; only those of [titles] (Title or id) when given. */
class TitleGroupsMapper(repository: PrenlyRepositoryImpl, private val titles: List<*>?) :
    ResponseMapper<List<TitleGroupResponse>, List<TitleData?>> {
    override fun map(response: List<TitleGroupResponse>): List<TitleData?> {
        // When titles is null, nothing is filtered. Otherwise a Title gives its id, a Number its
        // int value, and anything else is dropped. An empty list therefore keeps no titles: for
        // example, [Title with id 3, 7L, "x"] gives {3, 7}.
        val wanted = titles?.mapNotNull { (it as? Title)?.id ?: (it as? Number)?.toInt() }?.toSet()
        // Response order is kept: with wanted {3}, a group "News" holding titles 3 and 5 yields
        // only TitleData(3, its name, "News").
        return response.flatMap { group ->
            group.titles.filter { wanted == null || it.id in wanted }.map { TitleData(it.id, it.name, group.name) }
        }
    }
}

class ShareSpreadMapper(repository: PrenlyRepositoryImpl) : ResponseMapper<String, String> {
    override fun map(response: String): String = response
}

class ShareArticleMapper(repository: PrenlyRepositoryImpl) : ResponseMapper<String, String> {
    override fun map(response: String): String = response
}

/** Stores the user's details with the session's token and tells the user info observers. */
class UserDetailsMapper(private val repository: PrenlyRepositoryImpl) : ResponseMapper<UserDetails, ApiEmptyResponse> {
    override fun map(response: UserDetails): ApiEmptyResponse {
        // Storing needs the current tokens: with no tokenStorage, the info is not saved, yet
        // observers are still told, and success is returned either way.
        repository.storageUtils.tokenStorage?.let { repository.storageUtils.storeUserTokenAndInfo(it, UserInfoStorage(response.user)) }
        repository.notifyUserInfoChanged(response.user, true)
        return ApiEmptyResponse.success()
    }
}

/** The first of the title's ads, or null when it has none. */
class InterstitialAdMapper(private val titleId: Int) : ResponseMapper<List<InterstitialAd>, InterstitialAd?> {
    /**
     * The list may hold ads of other titles: with ads for titles 4 and 9 and titleId 9, the first
     * ad of title 9 is returned.
     */
    override fun map(response: List<InterstitialAd>): InterstitialAd? = response.firstOrNull { it.titleId == titleId }
}

class TemplateInfoMapper(private val identifier: IssueIdentifier) : ResponseMapper<TemplatesResponse, IssueTemplates> {
    /**
     * Attaches the identifier the templates were asked for to the response's name-to-template map.
     */
    override fun map(response: TemplatesResponse): IssueTemplates = IssueTemplates(identifier, response.templates)
}

/** The mappers of the repository's asynchronous calls: each turns the API's answer into the value the call passes on. */
object ResponseMappers {
    /**
     * Each function builds a new mapper on every call; the three favorites mappers all keep the
     * answer's title ids.
     */
    fun addFavorites() = ResponseMapper<FavoritesResponse, List<Int>> { it.titleIds }

    fun removeFavorites() = ResponseMapper<FavoritesResponse, List<Int>> { it.titleIds }

    fun transferFavorites() = ResponseMapper<FavoritesResponse, List<Int>> { it.titleIds }

    fun requestTitleTransferList() = ResponseMapper<List<Title>, List<Title>> { it }

    fun requestTitles() = ResponseMapper<List<Title>, List<Title>> { it }

    /**
     * Only the access flag of the answer is kept.
     */
    fun checkAccess() = ResponseMapper<AccessResponse, Boolean> { it.access }

    /**
     * The page is copied only to widen its element type to Podcast?.
     */
    fun getPodcasts() = ResponseMapper<PageResponse<Podcast>, PageResponse<Podcast?>> { PageResponse(it.items, it.page, it.totalCount) }

    fun getPodcast() = ResponseMapper<Podcast, Podcast> { it }

    fun getPodcastEpisodes() = ResponseMapper<List<PodcastEpisode>, List<PodcastEpisode>> { it }

    fun getPodcastEpisode() = ResponseMapper<PodcastEpisode, PodcastEpisode> { it }

    /**
     * Both audio mappers keep only the URL string of the answer.
     */
    fun getPodcastEpisodeAudio() = ResponseMapper<UrlResponse, String> { it.url }

    fun getStartPagePodcastEpisodes() = ResponseMapper<List<PodcastEpisode>, List<PodcastEpisode>> { it }

    fun getStartPageComponentArticles() = ResponseMapper<List<ArticleResponse>, List<Article>> { list -> list.map { it.toArticle() } }

    fun getArticleAudio() = ResponseMapper<UrlResponse, String> { it.url }

    /** The issue without its articles. */
    fun requestIssueMetadata() = ResponseMapper<IssueResponse, Issue> { it.toIssue().copy(sections = emptyList()) }

    /**
     * Issues get toIssue's default identifier, taken from each response's own title id and id.
     */
    fun requestIssues() = ResponseMapper<List<IssueResponse>, List<Issue>> { list -> list.map { it.toIssue() } }

    fun requestHistoricalIssues() = ResponseMapper<List<IssueResponse>, List<Issue>> { list -> list.map { it.toIssue() } }

    /**
     * The batches are passed on as nested string lists, not mapped to issues.
     */
    fun requestLatestIssues() = ResponseMapper<LatestIssuesResponse, List<List<String>>> { it.batches }

    fun requestCarouselIssues() = ResponseMapper<CarouselResponse, List<List<Issue>>> { response ->
        response.pages.map { page -> page.map { it.toIssue() } }
    }

    fun requestIssueCollection() = ResponseMapper<PageResponse<IssueResponse>, PageResponse<Issue>> { response ->
        PageResponse(response.items.map { it.toIssue() }, response.page, response.totalCount)
    }

    fun searchArchiveItems() = ResponseMapper<PageResponse<ArchiveItem>, PageResponse<ArchiveItem>> { it }

    /**
     * The JSON answer body is ignored; the mapper only signals completion with Unit.
     */
    fun logout() = ResponseMapper<JsonObject, Unit> { }
}
