/*
 * A serializable article summary; pageFormatType is kept as a raw Int, and the PageFormatType enum
 * names two of the ids it can hold.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.Serializable

/** What an issue's table of contents says of one article. */
@Serializable
data class ArticleInfo(
    val id: Int,
    val headline: String?,
    val pageFormatType: Int? = null,
    val imageData: ImageData? = null,
) {
    @Serializable
    data class ImageData(val hash: String?)

    enum class PageFormatType(val id: Int) {
        PRENLY_DOCUMENT(1),
        MUSTACHE_TEMPLATE(2),
    }
}
