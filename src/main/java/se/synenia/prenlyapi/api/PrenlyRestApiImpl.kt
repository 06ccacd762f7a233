/*
 * Maps each server endpoint to one method that builds a lazy request factory and wraps it in an
 * observable. The chain runs from get or post, to request, which adds query parameters and the
 * bearer header, to call and source, which defer building the request until subscription on the
 * I/O scheduler. Last comes execute, which runs the request on OkHttp and turns the answer into a
 * Result holding either decoded data or an ApiError. Because the request is built inside the
 * callable, each subscription reads the token as it is at that moment and sends a new request.
 */
package se.synenia.prenlyapi.api

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.FileNotFoundException
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.LocalDate
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.prenly.domain.model.PurchaseValidationParams
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList
import se.synenia.prenlyapi.api.model.request.Duration
import se.synenia.prenlyapi.api.model.response.AccessResponse
import se.synenia.prenlyapi.api.model.response.ApiVersionResponse
import se.synenia.prenlyapi.api.model.response.ArticleResponse
import se.synenia.prenlyapi.api.model.response.AuthPayload
import se.synenia.prenlyapi.api.model.response.CarouselResponse
import se.synenia.prenlyapi.api.model.response.ErrorResponse
import se.synenia.prenlyapi.api.model.response.FavoritesResponse
import se.synenia.prenlyapi.api.model.response.IssueResponse
import se.synenia.prenlyapi.api.model.response.JwtResponse
import se.synenia.prenlyapi.api.model.response.LatestIssuesResponse
import se.synenia.prenlyapi.api.model.response.TemplatesResponse
import se.synenia.prenlyapi.api.model.response.TitleGroupResponse
import se.synenia.prenlyapi.api.model.response.TokenResponse
import se.synenia.prenlyapi.api.model.response.UrlResponse
import se.synenia.prenlyapi.api.model.response.UserDetails
import unnamed.ApiError
import unnamed.ApiObservable
import unnamed.ApiResponseObservable
import unnamed.ArchiveItem
import unnamed.CustomStrings
import unnamed.HttpError
import unnamed.InterstitialAd
import unnamed.JsonProvider
import unnamed.NetworkError
import unnamed.PageResponse
import unnamed.ParseError
import unnamed.Podcast
import unnamed.PodcastEpisode
import unnamed.PurchaseValidationError
import unnamed.Result
import unnamed.SupportDetails
import unnamed.TokenInvalidError

/**
 * The app's REST client: each call is one HTTP request to the configured base URL, made on an I/O
 * thread when subscribed, with the stored access token as bearer token. Its answer is the decoded
 * JSON, or the ApiError: HTTP 401 "token_invalid" is TokenInvalidError, "purchase_validation_failed"
 * a PurchaseValidationError, other error statuses HttpError, no answer NetworkError (caused by a
 * FileNotFoundException when the server can't be reached).
 */
class PrenlyRestApiImpl(
    configuration: PrenlyApiConfiguration,
    private val client: OkHttpClient,
    private val storageUtils: RepositoryStorageUtilsProvider,
) {
    /**
     * Parsed once; toHttpUrl throws IllegalArgumentException for a malformed base URL, so a bad
     * setting fails when the client is made, and a later setBaseUrl does not change an existing
     * instance.
     */
    private val baseUrl: HttpUrl = configuration.baseUrl.toHttpUrl()
    private val json = JsonProvider.json

    fun getApiVersion(): ApiObservable<ApiVersionResponse> =
        call(ApiVersionResponse.serializer(), get("version"))

    /**
     * The three fields go in the JSON body of a POST to auth/login; if a token is already stored,
     * request still attaches it as the bearer header.
     */
    fun authenticateUsername(username: String, password: String, rememberMe: Boolean): ApiResponseObservable<AuthPayload, ApiEmptyResponse> =
        ApiResponseObservable(
            source(AuthPayload.serializer(), post("auth/login", buildJsonObject {
                put("username", username)
                put("password", password)
                put("rememberMe", rememberMe)
            }))
        )

    fun authenticateAuthorizationCode(authorizationCode: String, redirectUri: String?): ApiResponseObservable<AuthPayload, ApiEmptyResponse> =
        ApiResponseObservable(
            source(AuthPayload.serializer(), post("auth/code", buildJsonObject {
                // put with a null redirectUri writes a JSON null rather than leaving the key out.
                put("code", authorizationCode)
                put("redirectUri", redirectUri)
            }))
        )

    fun authenticateToken(): ApiResponseObservable<JsonObject, ApiEmptyResponse> =
        ApiResponseObservable(source(JsonObject.serializer(), get("auth/token")))

    fun getUserDetails(): ApiObservable<UserDetails> = call(UserDetails.serializer(), get("user"))

    /**
     * Only the jwt field is passed on, and it may be null.
     */
    fun getUserDataJwt(): ApiObservable<String?> =
        call(JwtResponse.serializer(), get("user/jwt")).map { it.jwt }

    /**
     * Posts an empty JSON object, so the body is '{}' rather than empty.
     */
    fun logout(): ApiObservable<JsonObject> = call(JsonObject.serializer(), post("auth/logout", JsonObject(emptyMap())))

    /** Forgets the access and refresh tokens this device holds; the user info stays. */
    fun clearContextTokenInfo() {
        // Local only: no request is sent to the server.
        storageUtils.clearToken()
    }

    /**
     * Encoded with PurchaseValidationParams' own serializer; a data class encodes to a JSON
     * object, so the cast to JsonObject holds.
     */
    fun validatePurchase(purchase: PurchaseValidationParams): ApiObservable<JsonObject> =
        call(JsonObject.serializer(), post("purchases/validate", json.encodeToJsonElement(PurchaseValidationParams.serializer(), purchase) as JsonObject))

    fun sendReport(firebaseInstanceId: String, pushNotificationsActive: Boolean, offlineTitleIds: List<String>): ApiObservable<JsonObject> =
        call(JsonObject.serializer(), post("reports", buildJsonObject {
            put("firebaseInstanceId", firebaseInstanceId)
            put("pushNotificationsActive", pushNotificationsActive)
            // Each id is added as a JSON string in list order; an empty list sends an empty array.
            putJsonArray("offlineTitleIds") { offlineTitleIds.forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }
        }))

    fun requestCustomStrings(): ApiObservable<CustomStrings> = call(CustomStrings.serializer(), get("custom-strings"))

    fun requestSupportCode(deviceInfo: Map<*, *>): ApiObservable<SupportDetails> =
        call(SupportDetails.serializer(), post("support/code", buildJsonObject {
            // Keys and values are sent as text through toString, so a key of 1 becomes "1", and a
            // null value becomes JSON null.
            putJsonObject("deviceInfo") { deviceInfo.forEach { (key, value) -> put(key.toString(), value?.toString()) } }
        }))

    /**
     * includeDownloadUrl goes into the query as the text true or false.
     */
    fun requestIssue(titleId: Int, issueId: String, includeDownloadUrl: Boolean): ApiObservable<IssueResponse> =
        call(IssueResponse.serializer(), get("titles/$titleId/issues/$issueId", "includeDownloadUrl" to includeDownloadUrl))

    fun requestBundleToken(titleId: Int?, issueId: String?, articleId: String?): ApiObservable<String> =
        call(TokenResponse.serializer(), post("bundle-token", buildJsonObject {
            // Null ids are sent as JSON nulls, not left out.
            put("titleId", titleId)
            put("issueId", issueId)
            put("articleId", articleId)
        })).map { it.token }

    /**
     * CommaSeparatedList becomes query text through its toString, like every other query value.
     */
    fun requestArticles(
        issueId: String,
        articleIds: CommaSeparatedList,
        includeDownloadUrl: Boolean,
        withDocument: Boolean,
    ): ApiObservable<List<ArticleResponse>> =
        call(
            ListSerializer(ArticleResponse.serializer()),
            get("issues/$issueId/articles", "ids" to articleIds, "includeDownloadUrl" to includeDownloadUrl, "document" to withDocument),
        )

    fun requestTitleGroups(): ApiObservable<List<TitleGroupResponse>> =
        call(ListSerializer(TitleGroupResponse.serializer()), get("title-groups"))

    fun shareSpread(spreadNo: Int): ApiObservable<String> =
        call(UrlResponse.serializer(), post("share", buildJsonObject { put("spreadNo", spreadNo) })).map { it.url }

    /**
     * Both share calls post to the same path; only the issueId in the body tells them apart.
     */
    fun shareArticle(issueId: String, spreadNo: Int): ApiObservable<String> =
        call(UrlResponse.serializer(), post("share", buildJsonObject {
            put("issueId", issueId)
            put("spreadNo", spreadNo)
        })).map { it.url }

    /**
     * OkHttp's put requires a body, so an empty one with the JSON type is sent; removeFavorites
     * uses DELETE on the same path.
     */
    fun addFavorites(titleId: Int): ApiObservable<FavoritesResponse> =
        call(FavoritesResponse.serializer(), request("favorites/$titleId") { put("".toRequestBody(JSON)) })

    fun removeFavorites(titleId: Int): ApiObservable<FavoritesResponse> =
        call(FavoritesResponse.serializer(), request("favorites/$titleId") { delete() })

    fun requestTitleTransferList(): ApiObservable<List<Title>> =
        call(ListSerializer(Title.serializer()), get("favorites/transfer"))

    fun transferFavorites(): ApiObservable<FavoritesResponse> =
        call(FavoritesResponse.serializer(), post("favorites/transfer", JsonObject(emptyMap())))

    /**
     * A null titleName is left out of the query, since request skips null values.
     */
    fun checkAccess(titleName: String?): ApiObservable<AccessResponse> =
        call(AccessResponse.serializer(), get("access", "titleName" to titleName))

    fun requestPodcasts(): ApiObservable<PageResponse<Podcast>> =
        call(PageResponse.serializer(Podcast.serializer()), get("podcasts"))

    fun requestPodcast(podcastSlug: String): ApiObservable<Podcast> =
        call(Podcast.serializer(), get("podcasts/$podcastSlug"))

    fun requestPodcastEpisodes(podcastSlug: String, titleId: Int, number: Int): ApiObservable<List<PodcastEpisode>> =
        call(ListSerializer(PodcastEpisode.serializer()), get("podcasts/$podcastSlug/episodes", "titleId" to titleId, "count" to number))

    fun requestPodcastEpisode(podcastSlug: String, episodeSlug: String): ApiObservable<PodcastEpisode> =
        call(PodcastEpisode.serializer(), get("podcasts/$podcastSlug/episodes/$episodeSlug"))

    fun requestPodcastEpisodeAudio(podcastSlug: String, episodeSlug: String): ApiObservable<UrlResponse> =
        call(UrlResponse.serializer(), get("podcasts/$podcastSlug/episodes/$episodeSlug/audio"))

    fun requestStartPagePodcastEpisode(startPageComponentId: Int): ApiObservable<List<PodcastEpisode>> =
        call(ListSerializer(PodcastEpisode.serializer()), get("start-page/components/$startPageComponentId/podcast-episodes"))

    fun getStartPageComponentArticles(startPageComponentId: Int): ApiObservable<List<ArticleResponse>> =
        call(ListSerializer(ArticleResponse.serializer()), get("start-page/components/$startPageComponentId/articles"))

    fun getArticleAudio(issueId: String, articleId: Int): ApiObservable<UrlResponse> =
        call(UrlResponse.serializer(), get("issues/$issueId/articles/$articleId/audio"))

    fun requestIssueMetadata(issueId: String): ApiObservable<IssueResponse> =
        call(IssueResponse.serializer(), get("issues/$issueId"))

    fun requestIssues(issueCount: Int, issueIds: CommaSeparatedList): ApiObservable<List<IssueResponse>> =
        call(ListSerializer(IssueResponse.serializer()), get("issues", "count" to issueCount, "ids" to issueIds))

    fun requestLatestIssues(mostRecentIssueCount: Int, issueIdBatchSize: Int): ApiObservable<LatestIssuesResponse> =
        call(LatestIssuesResponse.serializer(), get("issues/latest", "count" to mostRecentIssueCount, "batchSize" to issueIdBatchSize))

    fun getCarouselIssues(titleIds: CommaSeparatedList, issueCount: Int, pageSize: Int, isColumn: Boolean): ApiObservable<CarouselResponse> =
        call(
            CarouselResponse.serializer(),
            get("issues/carousel", "titleIds" to titleIds, "count" to issueCount, "pageSize" to pageSize, "column" to isColumn),
        )

    /**
     * Only the offsets are sent, gathered in order into the single offsets parameter.
     */
    fun getHistoricalIssues(titleId: Int, durations: List<Duration>): ApiObservable<List<IssueResponse>> =
        call(
            ListSerializer(IssueResponse.serializer()),
            get("titles/$titleId/issues/historical", "offsets" to CommaSeparatedList(durations.map { it.offset })),
        )

    fun searchArchiveItems(
        titleIds: List<Int?>,
        queryText: String,
        count: Int,
        page: Int,
        startDate: LocalDate?,
        endDate: LocalDate?,
    ): ApiObservable<PageResponse<ArchiveItem>> =
        call(
            PageResponse.serializer(ArchiveItem.serializer()),
            get(
                "archive/search",
                "titleIds" to CommaSeparatedList(titleIds), "query" to queryText, "count" to count, "page" to page,
                "from" to startDate, "to" to endDate,
            ),
        )

    /**
     * toDate comes before fromDate among the arguments, but each is sent under its own name:
     * fromDate as from and toDate as to.
     */
    fun requestIssueCollection(
        titleIds: CommaSeparatedList,
        count: Int,
        page: Int,
        toDate: LocalDate?,
        fromDate: LocalDate?,
    ): ApiObservable<PageResponse<IssueResponse>> =
        call(
            PageResponse.serializer(IssueResponse.serializer()),
            get("issues/collection", "titleIds" to titleIds, "count" to count, "page" to page, "from" to fromDate, "to" to toDate),
        )

    fun requestTemplateInfo(titleId: Int, templateNames: CommaSeparatedList): ApiObservable<TemplatesResponse> =
        call(TemplatesResponse.serializer(), get("titles/$titleId/templates", "names" to templateNames))

    /**
     * A null preferredTitleId leaves the parameter out, so the server gets no preference;
     * TitleManager sends null until a title is stored.
     */
    fun requestTitles(preferredTitleId: Int?): ApiObservable<List<Title>> =
        call(ListSerializer(Title.serializer()), get("titles", "preferredTitleId" to preferredTitleId))

    fun getAllActiveAds(titleId: Int): ApiObservable<List<InterstitialAd>> =
        call(ListSerializer(InterstitialAd.serializer()), get("titles/$titleId/ads"))

    /**
     * Returns a function rather than a Request; the query pairs are spread on to request
     * unchanged.
     */
    private fun get(path: String, vararg query: Pair<String, Any?>): () -> Request = request(path, *query) { get() }

    private fun post(path: String, body: JsonObject): () -> Request =
        request(path) { post(body.toString().toRequestBody(JSON)) }

    /**
     * Runs once per subscription. addPathSegments splits path on '/', so 'titles/3/issues/abc' is
     * appended to the base path as four segments, each encoded on its own. Null query values are
     * skipped and the rest are sent as their toString. The Authorization header is added only when
     * a token is stored, so calls made before sign-in go out without it.
     */
    private fun request(path: String, vararg query: Pair<String, Any?>, method: Request.Builder.() -> Request.Builder): () -> Request = {
        val url = baseUrl.newBuilder().addPathSegments(path).apply {
            query.forEach { (name, value) -> if (value != null) addQueryParameter(name, value.toString()) }
        }.build()
        val builder = Request.Builder().url(url).method()
        storageUtils.tokenStorage?.let { builder.header("Authorization", "Bearer ${it.accessToken}") }
        builder.build()
    }

    private fun <T> call(deserializer: DeserializationStrategy<T>, request: () -> Request): ApiObservable<T> =
        ApiResponseObservable(source(deserializer, request))

    /**
     * fromCallable defers execute until subscription, and subscribeOn moves that work to the I/O
     * pool. Exceptions that execute does not catch, such as a failure decoding the stored token
     * while the request is built, reach subscribers as onError rather than as a Result.
     */
    private fun <T> source(deserializer: DeserializationStrategy<T>, request: () -> Request): Observable<Result<Any?, ApiError?>> =
        Observable.fromCallable { execute(deserializer, request()) }.subscribeOn(Schedulers.io())

    private fun <T> execute(deserializer: DeserializationStrategy<T>, request: Request): Result<Any?, ApiError?> =
        try {
            // use closes the response even when decoding throws.
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // isSuccessful means a status from 200 to 299; any other status goes to errorOf
                // with the body read above.
                if (response.isSuccessful) {
                    try {
                        // A body that does not match the deserializer, an empty one included,
                        // becomes a ParseError instead of escaping as an exception.
                        Result(json.decodeFromString(deserializer, body), null)
                    } catch (e: Exception) {
                        Result(null, ParseError(e))
                    }
                } else {
                    Result(null, errorOf(response.code, body))
                }
            }
        } catch (e: IOException) {
            // No connection to the server is reported as a FileNotFoundException, which the
            // repository takes for no internet.
            val noConnection = e is UnknownHostException || e is ConnectException || e is NoRouteToHostException
            // Only unknown host, refused connection and no route count as no connection, and they
            // are rewrapped with the original as cause; timeouts and other IOExceptions pass on as
            // they are. A ConnectException with message m becomes a FileNotFoundException with
            // message m.
            Result(null, NetworkError(if (noConnection) FileNotFoundException(e.message).apply { initCause(e) } else e))
        }

    private fun errorOf(statusCode: Int, body: String): ApiError {
        // If the body is not an ErrorResponse, the status alone is used: a 502 with an HTML page
        // becomes HttpError(502, "HTTP 502").
        val error = runCatching { json.decodeFromString(ErrorResponse.serializer(), body) }.getOrNull()
            ?: return HttpError(statusCode, "HTTP $statusCode")
        // The status code is not checked here, so any status whose body names token_invalid
        // becomes TokenInvalidError. For other error names the message is used, or the error name
        // when the message is empty: error 'x' with message '' gives HttpError(status, 'x').
        return when (error.error) {
            "token_invalid" -> TokenInvalidError
            "purchase_validation_failed" -> PurchaseValidationError(error.code, error.message)
            else -> HttpError(statusCode, error.message.ifEmpty { error.error })
        }
    }

    private companion object {
        /**
         * Every POST and the PUT send this content type.
         */
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
