/*
 * Actions the picker screen handles; SelectTitle carries the chosen title's id.
 */
package se.synenia.media.reader.screens.usertitlepicker.state

sealed interface UserTitlePickerScreenAction {
    data class SelectTitle(val titleId: Int) : UserTitlePickerScreenAction
}
