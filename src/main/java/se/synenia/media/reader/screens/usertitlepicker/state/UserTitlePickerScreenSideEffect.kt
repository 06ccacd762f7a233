/*
 * One-off events the picker emits to its UI: show an error message, or close.
 */
package se.synenia.media.reader.screens.usertitlepicker.state

sealed interface UserTitlePickerScreenSideEffect {
    data class ShowError(val msg: String): UserTitlePickerScreenSideEffect

    data object Close: UserTitlePickerScreenSideEffect
}
