/*
 * A single suspend entry point that handles one picker action inside an Orbit intent, with access
 * to state and side effects.
 */
package se.synenia.media.reader.screens.usertitlepicker.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax

fun interface UserTitlePickerScreenActionProcessor {
    suspend operator fun invoke(
        orbitSyntax: SimpleSyntax<UserTitlePickerScreenState, UserTitlePickerScreenSideEffect>,
        action: UserTitlePickerScreenAction
    )
}

/**
 * Passes ObserveTitles through the same invoke, so callers need not build that action themselves.
 */
suspend fun UserTitlePickerScreenActionProcessor.observeTitles(
    orbitSyntax: SimpleSyntax<UserTitlePickerScreenState, UserTitlePickerScreenSideEffect>
) {
    this(orbitSyntax, ObserveTitles)
}
