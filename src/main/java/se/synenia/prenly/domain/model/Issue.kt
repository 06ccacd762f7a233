/*
 * A serializable issue whose lookups scan its sections in order and return the first match.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.Serializable

/** One issue of a title: its sections and the articles they hold. */
@Serializable
data class Issue(
    val identifier: IssueIdentifier,
    val id: String?,
    val name: String?,
    val publicationDate: String? = null,
    val downloadUrl: String? = null,
    val sections: List<Section> = emptyList(),
) {
    @Serializable
    data class Section(val name: String?, val articles: List<ArticleInfo> = emptyList())

    /** The name of the first section that holds the article, or null. */
    fun firstSectionOrNull(articleId: Int): String? =
        sections.firstOrNull { section -> section.articles.any { it.id == articleId } }?.name

    /**
     * The lazy sequences stop at the first article with the id across all sections; null means no
     * section holds it.
     */
    fun getArticleInfo(articleId: Int): ArticleInfo? =
        sections.asSequence().flatMap { it.articles.asSequence() }.firstOrNull { it.id == articleId }
}
