package se.synenia.media.reader.screens.usertitlepicker.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax

suspend fun UserTitlePickerScreenActionProcessor.observeTitles(
    orbitSyntax: SimpleSyntax<UserTitlePickerScreenState, UserTitlePickerScreenSideEffect>
) {
    // Sends the ObserveTitles action through this processor's own invoke.
    this(orbitSyntax, ObserveTitles)
}
