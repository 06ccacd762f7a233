/*
 * Robolectric tests that run the repository from StubServerTest against the local stub server and
 * check what it returns for issues, articles, titles and favourites, podcasts, archive search,
 * share links and ads. Most repository calls give an ApiObservable, which the tests read with
 * blockingGet and cast to the expected model type. Other calls give a result object, which the
 * tests read through isSuccess and data. Where a call returns a URL, download fetches it, which
 * shows that the server really serves content there. The last test subscribes without blocking and
 * checks that the callback runs on the main looper's thread.
 */
package unnamed

import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.joda.time.LocalDate
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.idleUntil
import se.synenia.prenly.domain.model.Duration
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams

@RunWith(RobolectricTestRunner::class)
class RepositoryContentTest : StubServerTest() {
    /**
     * Read once per test instance; the collection and archive date windows below are counted back
     * from this day, so they move with the clock.
     */
    private val today = LocalDate.now()

    /**
     * Blocking OkHttp call that returns the whole body; the !! throws if the response has no body.
     * It shows that a URL from the repository points at real content on the stub server.
     */
    private fun download(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()

    @Suppress("UNCHECKED_CAST")
    private fun ApiObservable<Any?>.issueIds() = (blockingGet() as List<Issue>).map { it.id }

    @Test
    fun `issues by id, metadata, latest, carousel, history, collection and templates`() {
        // Signed out here; the article headline, section and image hash still come back, so issue
        // content does not need a session.
        val issue = repository.requestIssue(IssueIdentifier(1, "t1i0"), true).data!!
        assertEquals("Harbour bridge reopens", issue.getArticleInfo(1001)!!.headline)
        assertEquals("Culture", issue.firstSectionOrNull(1003))
        assertEquals("img-1001", issue.getArticleInfo(1001)?.imageData?.hash)
        // No download URL without a sign-in.
        assertNull(issue.downloadUrl)
        // The same issue id with a different first number fails, so the identifier is matched as a
        // pair, not by the id alone.
        assertFalse(repository.requestIssue(IssueIdentifier(2, "t1i0"), false).isSuccess)
        repository.authenticate("bob", "hunter2", false)
        // After sign-in, the download URL appears for the first title's issue, while the next line
        // shows that title 2's issue still gets none.
        assertNotNull(repository.requestIssue(IssueIdentifier(1, "t1i0"), true).data!!.downloadUrl)
        assertNull(repository.requestIssue(IssueIdentifier(2, "t2i0"), true).data!!.downloadUrl)

        val metadata = repository.requestIssueMetadata(IssueIdentifier(1, "t1i1")).blockingGet() as Issue
        // The metadata call gives the issue's name but no sections.
        assertTrue(metadata.sections.isEmpty() && metadata.name!!.startsWith("Morning Post"))
        // The result keeps the order of the requested ids rather than sorting them.
        assertEquals(listOf("t2i1", "t1i0"), repository.requestIssues(2, mutableListOf("t2i1", "t1i0")).issueIds())
        // The expected answer is a list of pages: four issues, split as a page of three and a page
        // of one.
        assertEquals(listOf(listOf("t1i0", "t2i0", "t3i0"), listOf("t1i1")), repository.requestLatestIssues(4, 3).blockingGet())
        @Suppress("UNCHECKED_CAST")
        fun ApiObservable<Any?>.pages() = (blockingGet() as List<List<Issue>>).map { page -> page.map { it.id } }
        assertEquals(listOf(listOf("t1i0", "t2i0"), listOf("t1i1")), repository.requestCarouselIssues(mutableListOf("1", "2"), 3, 2, false).pages())
        assertEquals(listOf(3, 3), repository.requestCarouselIssues(mutableListOf("1", "2"), 3, 2, true).pages().map { it.size })
        assertEquals(listOf("t1i1", "t1i2"), repository.requestHistoricalIssues(1, mutableListOf(Duration(7), Duration(15)), 1).issueIds())

        @Suppress("UNCHECKED_CAST")
        fun collection(page: Int) = repository.requestIssueCollection(mutableListOf(1), 2, page, today.minusDays(20), today.minusDays(5))
            .blockingGet() as PageResponse<Issue>
        assertEquals(listOf("t1i1", "t1i2"), collection(1).items.map { it.id })
        assertTrue(collection(2).items.isEmpty())

        // The unknown template name is dropped from the result instead of failing the whole call.
        val templates = repository.requestTemplateInfo(IssueIdentifier(1, "t1i0"), mutableListOf("front", "missing"), false).blockingGet()!!
        assertEquals(setOf("front"), templates.templates.keys)
    }

    @Test
    fun `a bundle token needs access to the title`() {
        // Signed out, no bundle token is issued.
        assertFalse(repository.requestBundleToken(IssueIdentifier(1, "t1i0"), "1001", false).isSuccess)
        repository.authenticate("bob", "hunter2", false)
        assertTrue(repository.requestBundleToken(IssueIdentifier(1, "t1i0"), "1001", false).data!!.isNotEmpty())
        // Signed in, the token is still refused for an issue of title 2.
        assertFalse(repository.requestBundleToken(IssueIdentifier(2, "t2i0"), null, false).isSuccess)
    }

    @Test
    fun `articles, documents, audio and start page articles`() {
        // Articles come back in the requested order, each with its name.
        assertEquals(listOf("Harbour bridge reopens", "Election report 1.0.3"),
            repository.requestArticle("t1i0", listOf("1001", "1003"), false).data!!.map { it!!.name })
        assertEquals("<p>Harbour bridge reopens</p>",
            repository.requestArticleWithDocument("t1i0", listOf("1001"), false).data!!.single()!!.document)
        // getArticleAudio yields a URL; the downloaded file starts with the bytes "RIFF".
        val audio = download(repository.getArticleAudio("t1i0", 1001).blockingGet() as String)
        assertArrayEquals("RIFF".toByteArray(), audio.copyOf(4))
        // An unknown article makes blockingGet throw instead of returning null.
        assertTrue(runCatching { repository.getArticleAudio("t1i0", 9999).blockingGet() }.isFailure)
        @Suppress("UNCHECKED_CAST")
        val articles = repository.getStartPageComponentArticles(10).blockingGet() as List<se.synenia.prenly.domain.model.Article>
        assertEquals(listOf(1001, 1002, 1003), articles.map { it.id })
    }

    @Test
    fun `titles, favourites per user, transfer and access`() {
        @Suppress("UNCHECKED_CAST")
        val titles = repository.requestTitles(TitlesRequestParams(preferredTitleId = 2)).blockingGet() as List<Title>
        // The preferred title comes first; the rest follow in the order asserted.
        assertEquals(listOf(2, 1, 3), titles.map { it.id })
        // The list mixes a Title and a plain id; the Title given with a null name comes back with
        // its name and group filled in.
        assertEquals(listOf(TitleData(1, "Morning Post", "News"), TitleData(3, "Weekly Review", "Magazines")),
            repository.requestTitleGroups(listOf(Title(3, null), 1)).data)
        // Signed out, checkAccess answers false rather than failing.
        assertEquals(false, repository.checkAccess("Evening Herald").blockingGet())

        repository.authenticate("anna", "secret", false)
        repository.addFavorites(2).blockingGet()
        // Each call returns the whole favourites list after the change, with the latest addition
        // first.
        assertEquals(listOf(2, 1), repository.addFavorites(1).blockingGet())
        assertEquals(listOf(1), repository.removeFavorites(2).blockingGet())
        // Only title 3 is offered for transfer; after transferFavorites the favourites become [1,
        // 3] and the transfer list is empty.
        assertEquals(listOf(Title(3, "Weekly Review")), repository.requestTitleTransferList().blockingGet())
        assertEquals(listOf(1, 3), repository.transferFavorites().blockingGet())
        assertEquals(emptyList<Title>(), repository.requestTitleTransferList().blockingGet())
        // Access is per title: after the transfer this account reaches the title named on this
        // line but not the one on the next.
        assertEquals(true, repository.checkAccess("Evening Herald").blockingGet())
        assertEquals(false, repository.checkAccess("Weekly Review").blockingGet())

        repository.authenticate("bob", "hunter2", false)
        // Favourites belong to the account: after switching sign-in, the list holds only what this
        // account added.
        assertEquals(listOf(3), repository.addFavorites(3).blockingGet())
    }

    @Test
    fun `podcasts and their episodes`() {
        // Podcasts come back in the order asserted, not sorted by slug.
        assertEquals(listOf("daily-news", "culture-hour"), repository.getPodcasts().blockingGet()!!.items.map { it!!.slug })
        val podcast = repository.getPodcast("culture-hour").blockingGet() as Podcast
        // The image URL is fetched and its first byte compared, showing that the URL serves the
        // image content.
        assertEquals(0x89.toByte(), download(podcast.imageUrl!!)[0])
        @Suppress("UNCHECKED_CAST")
        fun ApiObservable<Any?>.slugs() = (blockingGet() as List<PodcastEpisode>).map { it.slug }
        // Episodes come back newest first.
        assertEquals(listOf("ep3", "ep2"), repository.getPodcastEpisodes("daily-news", 1, 2).slugs())
        assertEquals(emptyList<String>(), repository.getPodcastEpisodes("daily-news", 2, 2).slugs())
        assertEquals("Daily News episode 1", (repository.getPodcastEpisode("daily-news", "ep1").blockingGet() as PodcastEpisode).name)
        assertEquals('R'.code.toByte(), download(repository.getPodcastEpisodeAudio("daily-news", "ep1").blockingGet() as String)[0])
        // The start page gathers three episodes, although the asked limit is 20.
        assertEquals(3, repository.getStartPagePodcastEpisodes(20).slugs().size)
    }

    @Test
    fun `archive search by text, titles, dates and page`() {
        @Suppress("UNCHECKED_CAST")
        fun search(titles: MutableList<Int?>, text: String, page: Int, start: LocalDate? = null, end: LocalDate? = null) =
            repository.searchArchiveItems(titles, text, 2, page, start, end).blockingGet() as PageResponse<ArchiveItem>
        assertEquals(listOf(1001), search(mutableListOf(), "harbour", 1).items.map { it.articleId })
        // Three matches with a page size of 2 give two on page 1, one (1041) on page 2 and none on
        // page 3.
        assertEquals(3, search(mutableListOf(1), "weather", 1).totalCount)
        assertEquals(listOf(1041), search(mutableListOf(1), "weather", 2).items.map { it.articleId })
        assertTrue(search(mutableListOf(1), "weather", 3).items.isEmpty())
        // The date window from 25 to 20 days back narrows the same search to one article.
        assertEquals(listOf(1032), search(mutableListOf(1), "weather", 1, today.minusDays(25), today.minusDays(20)).items.map { it.articleId })
    }

    @Test
    fun `share links resolve on the server, ads are the title's active ones`() {
        // The share link is downloaded and its JSON holds the spread number, so the link resolves
        // on the server.
        assertTrue(download(repository.shareSpread(4).data!!).decodeToString().contains("\"spreadNo\":4"))
        assertTrue(download(repository.shareArticle("t1i0", 2).data!!).decodeToString().contains("\"issueId\":\"t1i0\""))
        // Title 1 has an active interstitial ad and title 2 has none, which gives null rather than
        // an error.
        assertEquals(1, repository.requestInterstitialAds(1)!!.blockingGet()!!.id)
        assertNull(repository.requestInterstitialAds(2)!!.blockingGet())
    }

    @Test
    fun `asynchronous results arrive on the main thread`() {
        var thread: Thread? = null
        // No blocking here; the success callback records the thread it runs on.
        repository.requestTitles(TitlesRequestParams()).subscribe({ thread = Thread.currentThread() }, {})
        // Waits until the callback has run, so the assertion never sees a null thread.
        idleUntil { thread != null }
        assertEquals(Looper.getMainLooper().thread, thread)
    }
}
