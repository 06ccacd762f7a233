/*
 * Turns a home page configuration into start page content, showing its error unless a start page
 * is still available.
 */
package se.synenia.media.reader.screens.startpage

import se.synenia.media.reader.screens.startpage.model.HomePageModel
import se.synenia.prenly.domain.configuration.model.HomePageConfiguration
import se.synenia.prenly.domain.model.StartPageData

private fun HomePageConfiguration.toStartPageData(): HomePageModel.StartPageContent {
    return if (isError) {
        // A forced fetch always surfaces the error; otherwise an existing start page is kept
        // despite the error.
        if (wasForcedFetch) {
            HomePageModel.StartPageContent.Error(error!!)
        } else if (startPage != null) {
            HomePageModel.StartPageContent.Content(startPage!!)
        } else {
            HomePageModel.StartPageContent.Error(error!!)
        }
    } else {
        // Without an error, startPage is assumed non-null and the !! throws otherwise.
        HomePageModel.StartPageContent.Content(startPage!!)
    }
}
