/*
 * Converts an ArticleInfo's raw pageFormatType value into a PageFormatType enum entry by comparing
 * it with the id of each of the two supported entries.
 */
package se.synenia.media.reader.utils

import se.synenia.prenly.domain.model.ArticleInfo

object ArticleInfoUtil {
    fun ArticleInfo.determinePageFormatType(): ArticleInfo.PageFormatType? {
        val pageFormatType = pageFormatType
        if (pageFormatType == ArticleInfo.PageFormatType.PRENLY_DOCUMENT.id) {
            return ArticleInfo.PageFormatType.PRENLY_DOCUMENT
        }
        if (pageFormatType == ArticleInfo.PageFormatType.MUSTACHE_TEMPLATE.id) {
            return ArticleInfo.PageFormatType.MUSTACHE_TEMPLATE
        }
        // A value that matches neither id yields null.
        return null
    }
}
