/*
 * Defines the values the repository's calls return. The @Serializable classes can be decoded by
 * kotlinx.serialization from API bodies. ArticleContent, TitleData and IssueTemplates cannot; they
 * are built by the mappers in RepositoryRequests. Dates are kept as strings, not parsed.
 */
package unnamed

import kotlinx.serialization.Serializable
import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.IssueIdentifier

/** An article with its document, the content the reader shows. */
data class ArticleContent(val article: Article, val document: String?)

/** Texts the publisher sets on the server: language -> text id -> text. */
@Serializable
data class CustomStrings(val strings: Map<String, Map<String, String>>)

/** The code support staff ask the user for, and how long it holds. */
@Serializable
data class SupportDetails(val code: String, val expiresInMinutes: Int)

/** A title as the title groups list it. */
data class TitleData(val id: Int, val name: String?, val groupName: String)

/** One page of a longer list. */
@Serializable
data class PageResponse<T>(val items: List<T>, val page: Int, val totalCount: Int)

/**
 * Links to a title by titleId; imageUrl may be null.
 */
@Serializable
data class Podcast(val slug: String, val name: String, val titleId: Int, val imageUrl: String?)

/**
 * durationSeconds is an Int count of seconds; publishedAt stays an unparsed string.
 */
@Serializable
data class PodcastEpisode(
    val slug: String,
    val podcastSlug: String,
    val name: String,
    val publishedAt: String,
    val imageUrl: String?,
    val durationSeconds: Int,
)

/** An ad shown between pages of a title's issues. */
@Serializable
data class InterstitialAd(
    val id: Int,
    val titleId: Int,
    val imageUrl: String,
    val linkUrl: String?,
    val startDate: String,
    val endDate: String,
)

/** The named templates of an issue's title: name -> template. */
data class IssueTemplates(val identifier: IssueIdentifier, val templates: Map<String, String>)

/** A search hit in the archive: an article of an issue. */
@Serializable
data class ArchiveItem(
    val titleId: Int,
    val issueId: String,
    val articleId: Int,
    val headline: String,
    val publicationDate: String,
)
