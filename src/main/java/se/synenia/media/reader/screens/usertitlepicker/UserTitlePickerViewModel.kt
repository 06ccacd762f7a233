/*
 * Connects the user title picker screen to an Orbit MVI container holding
 * UserTitlePickerScreenState and UserTitlePickerScreenSideEffect. The container starts in Loading
 * and, once created, is handed to processor.observeTitles to feed title updates. The UI reads
 * state and sideEffects and sends input through sendAction, which passes each action to the same
 * processor.
 */
package se.synenia.media.reader.screens.usertitlepicker

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import org.koin.android.annotation.KoinViewModel
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.viewmodel.container
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenAction
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenActionProcessor
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenSideEffect
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenState
import se.synenia.media.reader.screens.usertitlepicker.state.observeTitles

@KoinViewModel
class UserTitlePickerViewModel(
    private val processor: UserTitlePickerScreenActionProcessor
) : ViewModel() {

    /**
     * The ViewModel does not implement ContainerHost itself, so this private host holds the
     * container and is the receiver that intent needs.
     */
    private val containerHost = object : ContainerHost<UserTitlePickerScreenState, UserTitlePickerScreenSideEffect> {
        // The container is tied to the ViewModel's scope, and onCreate runs once when the
        // container is first used.
        override val container: Container<UserTitlePickerScreenState, UserTitlePickerScreenSideEffect> =
            this@UserTitlePickerViewModel.container(
                initialState = UserTitlePickerScreenState.Loading,
                onCreate = {
                    processor.observeTitles(this)
                }
            )
    }

    /**
     * Both flows read from the same container, so state and side effects come from one place.
     */
    val sideEffects: Flow<UserTitlePickerScreenSideEffect>
        get() = containerHost.container.refCountSideEffectFlow

    val state: StateFlow<UserTitlePickerScreenState>
        get() = containerHost.container.refCountStateFlow

    fun sendAction(action: UserTitlePickerScreenAction) {
        // Each action becomes its own Orbit intent, and the processor gets the intent's syntax
        // scope so it can reduce state or post side effects.
        containerHost.intent {
            processor(this, action)
        }

    }
}
