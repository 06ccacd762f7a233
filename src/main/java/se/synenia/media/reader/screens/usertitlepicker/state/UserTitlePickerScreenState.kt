/*
 * Picker screen state: Loading until titles are available, then Loaded with display mode and
 * titles.
 */
package se.synenia.media.reader.screens.usertitlepicker.state

import se.synenia.media.reader.screens.usertitlepicker.state.entity.DisplayMode
import se.synenia.media.reader.screens.usertitlepicker.state.entity.DisplayTitle

sealed interface UserTitlePickerScreenState {
    data object Loading: UserTitlePickerScreenState
    /**
     * selectInProgress defaults to false, so a newly loaded state shows no selection underway.
     */
    data class Loaded
    (
        val mode: DisplayMode,
        val titles: List<DisplayTitle>,
        val selectInProgress: Boolean = false
    ): UserTitlePickerScreenState
}
