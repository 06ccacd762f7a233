/*
 * isError looks only at error, so a configuration can report an error while a start page is still
 * set.
 */
package se.synenia.prenly.domain.configuration.model

import se.synenia.prenly.domain.model.StartPageData

/** The start page as last fetched, and the error of the last fetch, if it failed. */
data class HomePageConfiguration(
    val startPage: StartPageData?,
    val error: Throwable?,
    val wasForcedFetch: Boolean,
) {
    val isError: Boolean get() = error != null
}
