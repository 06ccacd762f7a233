/*
 * Both levels are sealed, so a when over StartPageContent is exhaustive with Error and Content and
 * needs no else.
 */
package se.synenia.media.reader.screens.startpage.model

import se.synenia.prenly.domain.model.StartPageData

/** What the home page shows. */
sealed interface HomePageModel {
    /** The start page's content: the page, or the error that keeps it from being shown. */
    sealed interface StartPageContent : HomePageModel {
        data class Error(val error: Throwable) : StartPageContent

        data class Content(val startPage: StartPageData) : StartPageContent
    }
}
