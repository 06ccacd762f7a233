/*
 * Sealed with one case, so every selection carries a title id.
 */
package se.synenia.media.reader.titlemanager.model

/** The title the user has chosen to read. */
sealed interface UserTitleSelection {
    data class SelectedTitle(val titleId: Int) : UserTitleSelection
}
