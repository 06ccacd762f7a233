/*
 * A stand-in for the app's API backend, which can't be had: a small HTTP server (JDK
 * com.sun.net.httpserver) with in-memory titles, issues, articles, users, podcasts and ads that
 * answers the calls PrenlyRestApiImpl makes. It does the real work: checks passwords, issues and
 * checks tokens, stores favourites per user, pages and searches issues. Purchase validation answers
 * unpaid unless a test's own call (acceptPurchase) sets it; access checks grant only what its data
 * grants. GET /images/{hash} and /audio/{name} serve a small PNG and WAV, where its art and audio URLs point.
 *
 * Start: standalone with `main(arrayOf(port))` (class stubserver.StubServerKt, port 8080 if none
 * given), or in tests `StubServer.start()` (port 0: a free port). Point the app at it with the API
 * setting: PrenlyApiConfigurationProvider.setBaseUrl(server.baseUrl), or the system property
 * prenly.api.url=http://<this machine>:<port>/ before the app starts.
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.time.LocalDate
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Runs an HTTP server whose single root context sends every request through handle, which turns
 * any exception from route into a 500 JSON error and then writes the chosen status, content type
 * and body. route first resolves a Bearer token against accessTokens, so an unknown token gets 401
 * even on paths that need no sign-in; it then matches method and decoded path segments in order,
 * and passes anything unmatched to authenticatedRoute, which needs a user. Tokens, one-use
 * authorization codes, shares and favourites live in memory and change with calls; issue and ad
 * dates count from the day the server object was built.
 */
fun main(args: Array<String>) {
    val server = StubServer.start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stub server listening at ${server.baseUrl}")
}

class StubServer private constructor(private val server: HttpServer) {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://${InetAddress.getLoopbackAddress().hostName}:$port/"

    /** How often the API version was asked. */
    val versionRequests = AtomicInteger()

    /** The reports received: the sender's user id (null: anonymous) and the report. */
    val reports = CopyOnWriteArrayList<Pair<String?, JsonObject>>()

    /** The device info sent with each support code. */
    val supportCodes = ConcurrentHashMap<String, JsonObject>()

    private val paidPurchaseTokens = ConcurrentHashMap.newKeySet<String>()
    private val accessTokens = ConcurrentHashMap<String, String>()
    private val authorizationCodes = ConcurrentHashMap(mapOf("code-anna" to "u1"))
    private val shares = ConcurrentHashMap<String, JsonObject>()
    private val secret = UUID.randomUUID().toString().toByteArray()
    private val today = LocalDate.now()

    private val titles = listOf(Title(1, "Morning Post"), Title(2, "Evening Herald"), Title(3, "Weekly Review"))
    private val titleGroups = listOf("News" to listOf(1, 2), "Magazines" to listOf(3))
    private val users = listOf(
        UserRecord("u1", "anna", "secret", "Anna Andersson", "anna@example.com", setOf(1, 2), legacyFavorites = mutableListOf(3)),
        UserRecord("u2", "bob", "hunter2", "Bob Berg", "bob@example.com", setOf(1)),
    )
    private val issues: List<IssueRecord> = titles.flatMap { title ->
        (0..4).map { k ->
            val issueId = "t${title.id}i$k"
            val articles = (1..3).map { n ->
                val id = title.id * 1000 + k * 10 + n
                val headline = if (id == 1001) "Harbour bridge reopens" else "${TOPICS[(title.id + k + n) % TOPICS.size]} report ${title.id}.$k.$n"
                ArticleRecord(id, issueId, headline, if (n == 3) 2 else 1)
            }
            IssueRecord(issueId, title.id, "${title.name} ${today.minusDays(7L * k + title.id)}", today.minusDays(7L * k + title.id), articles)
        }
    }
    private val podcasts = listOf(Podcast("daily-news", "Daily News", 1), Podcast("culture-hour", "Culture Hour", 2))
    private val templates = mapOf(
        "front" to "<h1>{{title}}</h1>",
        "article" to "<article><h2>{{headline}}</h2>{{body}}</article>",
    )
    private val ads = listOf(
        Ad(1, 1, today.minusDays(3), today.plusDays(3)),
        Ad(2, 1, today.minusDays(30), today.minusDays(10)),
        Ad(3, 3, today.minusDays(1), today.plusDays(1)),
    )

    /** Makes the purchase with [purchaseToken] count as paid. */
    fun acceptPurchase(purchaseToken: String) {
        paidPurchaseTokens.add(purchaseToken)
    }

    /** Makes every access token issued so far invalid, as the backend does when it ends sessions. */
    fun revokeTokens() = accessTokens.clear()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val response = try {
            route(Call(exchange))
        } catch (e: Exception) {
            Response(500, error("server_error", e.toString()))
        }
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.status, response.body.size.toLong())
        exchange.responseBody.use { it.write(response.body) }
    }

    private fun route(call: Call): Response {
        val header = call.exchange.requestHeaders.getFirst("Authorization")
        val user = header?.removePrefix("Bearer ")?.let { token ->
            val userId = accessTokens[token] ?: return Response(401, error("token_invalid", "The access token is invalid"))
            users.first { it.id == userId }
        }
        val p = call.path
        return when {
            call.method == "GET" && p == listOf("version") -> {
                versionRequests.incrementAndGet()
                ok(buildJsonObject { put("major", 19); put("minor", 0) })
            }
            call.method == "POST" && p == listOf("auth", "login") -> {
                val body = call.body()
                val found = users.firstOrNull { it.username == body.string("username") && it.password == body.string("password") }
                    ?: return Response(401, error("invalid_credentials", "Wrong username or password"))
                ok(authPayload(found))
            }
            call.method == "POST" && p == listOf("auth", "code") -> {
                val userId = authorizationCodes.remove(call.body().string("code"))
                    ?: return Response(400, error("invalid_grant", "Unknown or used authorization code"))
                ok(authPayload(users.first { it.id == userId }))
            }
            p == listOf("images", p.getOrNull(1)) -> Response(200, PNG, "image/png")
            p == listOf("audio", p.getOrNull(1)) -> Response(200, wav(), "audio/wav")
            call.method == "POST" && p == listOf("reports") -> {
                reports.add(user?.id to call.body())
                ok(JsonObject(emptyMap()))
            }
            call.method == "GET" && p == listOf("custom-strings") -> ok(buildJsonObject {
                put("strings", buildJsonObject {
                    put("en", buildJsonObject { put("choose_title", "Pick your paper") })
                    put("sv", buildJsonObject { put("choose_title", "Välj din tidning") })
                })
            })
            call.method == "POST" && p == listOf("support", "code") -> {
                val code = UUID.randomUUID().toString().take(6).uppercase()
                supportCodes[code] = call.body()["deviceInfo"]?.jsonObject ?: JsonObject(emptyMap())
                ok(buildJsonObject { put("code", code); put("expiresInMinutes", 60) })
            }
            call.method == "POST" && p == listOf("purchases", "validate") -> {
                val body = call.body()
                if (body.string("purchaseToken") !in paidPurchaseTokens) {
                    Response(402, error("purchase_validation_failed", "The purchase is not paid", 3))
                } else {
                    ok(JsonObject(emptyMap()))
                }
            }
            call.method == "POST" && p == listOf("share") -> {
                val code = UUID.randomUUID().toString().take(8)
                shares[code] = call.body()
                ok(buildJsonObject { put("url", call.base + "share/" + code) })
            }
            call.method == "GET" && p == listOf("share", p.getOrNull(1)) -> shares[p[1]]?.let { ok(it) } ?: notFound()
            call.method == "GET" && p == listOf("titles") -> {
                val preferred = call.query("preferredTitleId")?.toInt()
                ok(JsonArray(titles.sortedBy { it.id != preferred }.map { it.json() }))
            }
            call.method == "GET" && p == listOf("title-groups") -> ok(JsonArray(titleGroups.map { (name, ids) ->
                buildJsonObject {
                    put("name", name)
                    put("titles", JsonArray(titles.filter { it.id in ids }.map { it.json() }))
                }
            }))
            call.method == "GET" && p == listOf("access") -> {
                val title = titles.firstOrNull { it.name == call.query("titleName") }
                ok(buildJsonObject { put("access", title != null && user != null && title.id in user.entitledTitleIds) })
            }
            call.method == "GET" && p.size == 2 && p[0] == "podcasts" -> podcasts.firstOrNull { it.slug == p[1] }?.let { ok(it.json(call)) } ?: notFound()
            call.method == "GET" && p == listOf("podcasts") -> ok(page(podcasts.map { it.json(call) }, 1, podcasts.size))
            call.method == "GET" && p.size == 3 && p[0] == "podcasts" && p[2] == "episodes" -> {
                val podcast = podcasts.firstOrNull { it.slug == p[1] } ?: return notFound()
                val count = call.query("count")?.toInt() ?: EPISODES
                val episodes = if (call.query("titleId")?.toInt().let { it == null || it == podcast.titleId }) episodesOf(podcast, call).take(count) else emptyList()
                ok(JsonArray(episodes))
            }
            call.method == "GET" && p.size in 4..5 && p[0] == "podcasts" && p[2] == "episodes" -> {
                val podcast = podcasts.firstOrNull { it.slug == p[1] } ?: return notFound()
                val episode = episodesOf(podcast, call).firstOrNull { it.string("slug") == p[3] } ?: return notFound()
                if (p.size == 4) ok(episode) else ok(buildJsonObject { put("url", call.base + "audio/${podcast.slug}-${p[3]}.wav") })
            }
            call.method == "GET" && p == listOf("start-page", "components", "10", "articles") ->
                ok(JsonArray(latest(1).articles.map { it.json(user, false, false) }))
            call.method == "GET" && p == listOf("start-page", "components", "20", "podcast-episodes") ->
                ok(JsonArray(episodesOf(podcasts[0], call)))
            call.method == "GET" && p == listOf("issues", "latest") -> {
                val count = call.query("count")!!.toInt()
                val batchSize = call.query("batchSize")!!.toInt()
                val ids = issues.sortedByDescending { it.date }.take(count).map { JsonPrimitive(it.id) }
                ok(buildJsonObject { put("batches", JsonArray(ids.chunked(batchSize).map { JsonArray(it) })) })
            }
            call.method == "GET" && p == listOf("issues", "carousel") -> {
                val titleIds = call.intList("titleIds")
                val count = call.query("count")!!.toInt()
                val pageSize = call.query("pageSize")!!.toInt()
                val ofTitles = issues.filter { titleIds.isEmpty() || it.titleId in titleIds }.sortedByDescending { it.date }
                val pages = if (call.query("column") == "true") {
                    ofTitles.groupBy { it.titleId }.values.map { it.take(count) }
                } else {
                    ofTitles.take(count).chunked(pageSize)
                }
                ok(buildJsonObject { put("pages", JsonArray(pages.map { page -> JsonArray(page.map { it.json(user, false, call) }) })) })
            }
            call.method == "GET" && p == listOf("issues", "collection") -> {
                val found = issuesIn(call).sortedByDescending { it.date }
                pageOf(found.map { it.json(user, false, call) }, call)
            }
            call.method == "GET" && p == listOf("issues") -> {
                val ids = call.list("ids")
                ok(JsonArray(ids.mapNotNull { id -> issues.firstOrNull { it.id == id } }.take(call.query("count")!!.toInt()).map { it.json(user, false, call) }))
            }
            call.method == "GET" && p == listOf("issues", p.getOrNull(1)) -> issue(p[1])?.let { ok(it.json(user, false, call)) } ?: notFound()
            call.method == "GET" && p == listOf("issues", p.getOrNull(1), "articles") -> {
                val issue = issue(p[1]) ?: return notFound()
                val ids = call.list("ids").map { it.toInt() }
                ok(JsonArray(issue.articles.filter { it.id in ids }.map {
                    it.json(user, call.query("includeDownloadUrl") == "true", call.query("document") == "true", call)
                }))
            }
            call.method == "GET" && p.size == 5 && p[0] == "issues" && p[2] == "articles" && p[4] == "audio" -> {
                val article = issue(p[1])?.articles?.firstOrNull { it.id.toString() == p[3] } ?: return notFound()
                ok(buildJsonObject { put("url", call.base + "audio/article-${article.id}.wav") })
            }
            call.method == "GET" && p == listOf("archive", "search") -> {
                val query = call.query("query").orEmpty()
                val found = issuesIn(call).sortedByDescending { it.date }.flatMap { issue ->
                    issue.articles.filter { it.headline.contains(query, ignoreCase = true) }.map { article ->
                        buildJsonObject {
                            put("titleId", issue.titleId)
                            put("issueId", issue.id)
                            put("articleId", article.id)
                            put("headline", article.headline)
                            put("publicationDate", issue.date.toString())
                        }
                    }
                }
                pageOf(found, call)
            }
            call.method == "GET" && p.size == 4 && p[0] == "titles" && p[2] == "issues" && p[3] == "historical" -> {
                val titleId = p[1].toInt()
                val found = call.list("offsets").mapNotNull { offset ->
                    issues.filter { it.titleId == titleId && !it.date.isAfter(today.minusDays(offset.toLong())) }.maxByOrNull { it.date }
                }.distinct()
                ok(JsonArray(found.map { it.json(user, false, call) }))
            }
            call.method == "GET" && p.size == 4 && p[0] == "titles" && p[2] == "issues" -> {
                val issue = issue(p[3])?.takeIf { it.titleId.toString() == p[1] } ?: return notFound()
                ok(issue.json(user, call.query("includeDownloadUrl") == "true", call))
            }
            call.method == "GET" && p.size == 3 && p[0] == "titles" && p[2] == "templates" -> {
                val names = call.list("names")
                ok(buildJsonObject { put("templates", JsonObject(templates.filterKeys { it in names }.mapValues { JsonPrimitive(it.value) })) })
            }
            call.method == "GET" && p.size == 3 && p[0] == "titles" && p[2] == "ads" -> {
                val titleId = p[1].toInt()
                ok(JsonArray(ads.filter { it.titleId == titleId && !today.isBefore(it.start) && !today.isAfter(it.end) }.map { it.json(call) }))
            }
            else -> authenticatedRoute(call, user ?: return Response(401, error("not_authenticated", "Sign in first")))
        }
    }

    /** The calls that need a signed-in user. */
    private fun authenticatedRoute(call: Call, user: UserRecord): Response {
        val p = call.path
        return when {
            call.method == "GET" && p == listOf("auth", "token") -> ok(JsonObject(emptyMap()))
            call.method == "POST" && p == listOf("auth", "logout") -> {
                accessTokens.values.removeAll { it == user.id }
                ok(JsonObject(emptyMap()))
            }
            call.method == "GET" && p == listOf("user") -> ok(buildJsonObject { put("user", user.json()) })
            call.method == "GET" && p == listOf("user", "jwt") -> ok(buildJsonObject { put("jwt", jwt(user)) })
            call.method == "POST" && p == listOf("bundle-token") -> {
                val body = call.body()
                val issue = body.string("issueId")?.let { issue(it) }
                val titleId = body["titleId"]?.jsonPrimitive?.intOrNull ?: issue?.titleId
                if (titleId == null || titleId !in user.entitledTitleIds) return Response(403, error("no_access", "No access to the title"))
                ok(buildJsonObject { put("token", sign("${user.id}:$titleId:${issue?.id}:${body.string("articleId")}")) })
            }
            p.size == 2 && p[0] == "favorites" && p[1] != "transfer" -> {
                val titleId = p[1].toInt()
                when (call.method) {
                    "PUT" -> if (titleId !in user.favorites) user.favorites.add(titleId)
                    "DELETE" -> user.favorites.remove(titleId)
                    else -> return notFound()
                }
                ok(favorites(user))
            }
            call.method == "GET" && p == listOf("favorites", "transfer") ->
                ok(JsonArray(titles.filter { it.id in user.legacyFavorites && it.id !in user.favorites }.map { it.json() }))
            call.method == "POST" && p == listOf("favorites", "transfer") -> {
                user.legacyFavorites.filter { it !in user.favorites }.forEach { user.favorites.add(it) }
                user.legacyFavorites.clear()
                ok(favorites(user))
            }
            else -> notFound()
        }
    }

    private fun issue(id: String) = issues.firstOrNull { it.id == id }

    private fun latest(titleId: Int) = issues.filter { it.titleId == titleId }.maxBy { it.date }

    /** The issues of the call's titleIds (all when none) published from its `from` to its `to` date. */
    private fun issuesIn(call: Call): List<IssueRecord> {
        val titleIds = call.intList("titleIds")
        val from = call.query("from")?.let(LocalDate::parse)
        val to = call.query("to")?.let(LocalDate::parse)
        return issues.filter {
            (titleIds.isEmpty() || it.titleId in titleIds) && (from == null || !it.date.isBefore(from)) && (to == null || !it.date.isAfter(to))
        }
    }

    /** Page `page` (from 1) of `count` items. */
    private fun pageOf(items: List<JsonElement>, call: Call): Response {
        val count = call.query("count")!!.toInt()
        val page = call.query("page")!!.toInt()
        return ok(page(items.drop((page - 1) * count).take(count), page, items.size))
    }

    private fun page(items: List<JsonElement>, page: Int, totalCount: Int) = buildJsonObject {
        put("items", JsonArray(items))
        put("page", page)
        put("totalCount", totalCount)
    }

    private fun episodesOf(podcast: Podcast, call: Call): List<JsonObject> = (EPISODES downTo 1).map { n ->
        buildJsonObject {
            put("slug", "ep$n")
            put("podcastSlug", podcast.slug)
            put("name", "${podcast.name} episode $n")
            put("publishedAt", today.minusDays(EPISODES - n.toLong()).toString())
            put("imageUrl", call.base + "images/podcast-${podcast.slug}-ep$n")
            put("durationSeconds", 600 + n)
        }
    }

    private fun authPayload(user: UserRecord): JsonObject {
        val accessToken = UUID.randomUUID().toString()
        accessTokens[accessToken] = user.id
        return buildJsonObject {
            put("jwt", buildJsonObject {
                put("accessToken", accessToken)
                put("refreshToken", sign("refresh:$accessToken"))
            })
            put("userId", user.id)
            put("user", user.json())
        }
    }

    private fun favorites(user: UserRecord) = buildJsonObject { put("titleIds", JsonArray(user.favorites.map { JsonPrimitive(it) })) }

    private fun jwt(user: UserRecord): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString(buildJsonObject {
            put("sub", user.id)
            put("name", user.name)
            put("email", user.email)
        }.toString().toByteArray())
        return "$header.$payload.${sign("$header.$payload")}"
    }

    private fun sign(text: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.toByteArray()))
    }

    private fun ok(json: JsonElement) = Response(200, json.toString().toByteArray())

    private fun notFound() = Response(404, error("not_found", "Not found"))

    private fun error(code: String, message: String, errorCode: Int = 0): ByteArray =
        buildJsonObject {
            put("error", code)
            put("message", message)
            put("code", errorCode)
        }.toString().toByteArray()

    private inner class Call(val exchange: HttpExchange) {
        val method: String = exchange.requestMethod
        val path: List<String> = exchange.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map { decode(it) }
        val base: String = "http://${exchange.requestHeaders.getFirst("Host")}/"
        private val queryParameters: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split("&")
            .filter { it.isNotEmpty() }
            .associate { it.substringBefore("=").let(::decode) to it.substringAfter("=", "").let(::decode) }

        fun query(name: String): String? = queryParameters[name]

        fun list(name: String): List<String> = query(name).orEmpty().split(",").filter { it.isNotEmpty() }

        fun intList(name: String): List<Int> = list(name).map { it.toInt() }

        fun body(): JsonObject = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString().ifEmpty { "{}" }).jsonObject

        private fun decode(text: String) = URLDecoder.decode(text, Charsets.UTF_8)
    }

    private class Response(val status: Int, val body: ByteArray, val contentType: String = "application/json; charset=utf-8")

    private data class Title(val id: Int, val name: String) {
        fun json() = buildJsonObject { put("id", id); put("name", name) }
    }

    private class UserRecord(
        val id: String,
        val username: String,
        val password: String,
        val name: String,
        val email: String,
        val entitledTitleIds: Set<Int>,
        val favorites: MutableList<Int> = CopyOnWriteArrayList(),
        val legacyFavorites: MutableList<Int> = mutableListOf(),
    ) {
        fun json() = buildJsonObject {
            put("id", id)
            put("username", username)
            put("name", name)
            put("email", email)
        }
    }

    private inner class ArticleRecord(val id: Int, val issueId: String, val headline: String, val pageFormatType: Int) {
        fun json(user: UserRecord?, includeDownloadUrl: Boolean, withDocument: Boolean, call: Call? = null) = buildJsonObject {
            put("id", id)
            put("issueId", issueId)
            put("name", headline)
            val titleId = issue(issueId)!!.titleId
            if (includeDownloadUrl && call != null && user != null && titleId in user.entitledTitleIds) {
                put("downloadUrl", call.base + "downloads/articles/$id.zip")
            }
            if (withDocument) put("document", "<p>$headline</p>")
        }
    }

    private inner class IssueRecord(val id: String, val titleId: Int, val name: String, val date: LocalDate, val articles: List<ArticleRecord>) {
        fun json(user: UserRecord?, includeDownloadUrl: Boolean, call: Call) = buildJsonObject {
            put("id", id)
            put("titleId", titleId)
            put("name", name)
            put("publicationDate", date.toString())
            if (includeDownloadUrl && user != null && titleId in user.entitledTitleIds) put("downloadUrl", call.base + "downloads/issues/$id.zip")
            put("sections", JsonArray(listOf("News" to articles.take(2), "Culture" to articles.drop(2)).map { (name, sectionArticles) ->
                buildJsonObject {
                    put("name", name)
                    put("articles", JsonArray(sectionArticles.map {
                        buildJsonObject {
                            put("id", it.id)
                            put("headline", it.headline)
                            put("pageFormatType", it.pageFormatType)
                            put("imageHash", "img-${it.id}")
                        }
                    }))
                }
            }))
        }
    }

    private inner class Podcast(val slug: String, val name: String, val titleId: Int) {
        fun json(call: Call) = buildJsonObject {
            put("slug", slug)
            put("name", name)
            put("titleId", titleId)
            put("imageUrl", call.base + "images/podcast-$slug")
        }
    }

    private class Ad(val id: Int, val titleId: Int, val start: LocalDate, val end: LocalDate) {
        fun json(call: Call) = buildJsonObject {
            put("id", id)
            put("titleId", titleId)
            put("imageUrl", call.base + "images/ad-$id")
            put("linkUrl", "https://ads.example.com/$id")
            put("startDate", start.toString())
            put("endDate", end.toString())
        }
    }

    companion object {
        private val TOPICS = listOf("Election", "Football", "Weather", "Concert")
        private const val EPISODES = 3

        /** Starts a server on [port] of this machine (0: a free port). */
        fun start(port: Int = 0): StubServer {
            val server = HttpServer.create(InetSocketAddress(port), 0)
            return StubServer(server).also { stub ->
                server.createContext("/") { stub.handle(it) }
                server.executor = Executors.newCachedThreadPool()
                server.start()
            }
        }

        private fun JsonObject.string(name: String): String? = this[name]?.jsonPrimitive?.contentOrNull

        /** A 1x1 PNG. */
        private val PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMwTpsJAAICATNWh+JUAAAAAElFTkSuQmCC")

        /** Half a second of silence: 8 kHz, 8-bit, mono WAV. */
        private fun wav(): ByteArray {
            val samples = 4000
            val header = ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + samples).put("WAVE".toByteArray())
                .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
                .put("data".toByteArray()).putInt(samples)
            return header.array() + ByteArray(samples) { 0x80.toByte() }
        }
    }
}
