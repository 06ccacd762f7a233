/*
 * Handles the title picker screen's actions inside an Orbit container. One action starts an
 * observation that combines the title manager's preferred title options with its current selection
 * into display rows, running on the IO dispatcher and reducing each result into the Loaded state.
 * The other action saves a chosen title, but only while the state is Loaded, using the
 * selectInProgress flag to drop repeated taps until the save ends.
 */
package se.synenia.media.reader.screens.usertitlepicker.state

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.rx3.await
import org.koin.core.annotation.Single
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import org.orbitmvi.orbit.syntax.simple.repeatOnSubscription
import org.orbitmvi.orbit.syntax.simple.runOn
import se.synenia.media.reader.base.R
import se.synenia.media.reader.screens.usertitlepicker.state.entity.DisplayMode
import se.synenia.media.reader.screens.usertitlepicker.state.entity.DisplayTitle
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.model.UserTitleSelection.SelectedTitle
import timber.log.Timber

@Single
class DefaultUserTitlePickerScreenActionProcessor(
    context: Context,
    private val titleManager: TitleManager,
) : UserTitlePickerScreenActionProcessor {
    /**
     * The singleton keeps the application context rather than a screen's; it is used only to look
     * up the error message.
     */
    private val context = context.applicationContext

    override suspend operator fun invoke(
        orbitSyntax: SimpleSyntax<UserTitlePickerScreenState, UserTitlePickerScreenSideEffect>,
        action: UserTitlePickerScreenAction,
    ) {
        when (action) {
            is UserTitlePickerScreenAction.SelectTitle -> orbitSyntax.process(action)
            ObserveTitles -> orbitSyntax.observeTitles()
        }
    }

    private suspend fun SimpleSyntax<UserTitlePickerScreenState, UserTitlePickerScreenSideEffect>.observeTitles() {
        // Collection pauses while the container has no subscribers and restarts from scratch when
        // one subscribes again.
        repeatOnSubscription {
            // The emitted value only triggers a re-read of the current user title.
            fun triggerGetTitles() = titleManager.observeUserTitle().asFlow().map {
                (titleManager.userTitle as? SelectedTitle)?.titleId
            }.distinctUntilChanged()

            // Either source emitting rebuilds the whole list; e.g. options A and B with active id
            // B give A unselected and B selected, while a null active id (no SelectedTitle) marks
            // none.
            fun getTitles() = combine(
                titleManager.observeUserPreferredTitleOptions().asFlow().distinctUntilChanged(),
                triggerGetTitles(),
            ) { preferredTitleOptions, activeTitleId ->
                preferredTitleOptions.map { title ->
                    DisplayTitle(title, activeTitleId != null && title.id == activeTitleId)
                }
            }.flowOn(Dispatchers.IO)

            getTitles().collect { displayTitles ->
                reduce {
                    // An existing Loaded state keeps its display mode and other fields; the first
                    // result creates it in List mode.
                    if (state is UserTitlePickerScreenState.Loaded) {
                        (state as UserTitlePickerScreenState.Loaded).copy(titles = displayTitles)
                    } else {
                        UserTitlePickerScreenState.Loaded(DisplayMode.List, displayTitles)
                    }
                }
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun SimpleSyntax<UserTitlePickerScreenState, UserTitlePickerScreenSideEffect>.process(
        action: UserTitlePickerScreenAction.SelectTitle,
    ) = runOn<UserTitlePickerScreenState.Loaded> {
        // A tap while a save is still pending is ignored.
        if (state.selectInProgress) return@runOn

        Timber.d("Selecting title ${action.titleId}")

        try {
            reduce { state.copy(selectInProgress = true) }

            titleManager.setUserTitle(SelectedTitle(action.titleId)).await()

            postSideEffect(UserTitlePickerScreenSideEffect.Close)
        } catch (throwable: Throwable) {
            // If the coroutine was cancelled this throws, so no error is shown for a cancelled
            // save.
            currentCoroutineContext().ensureActive()

            val userError = context.getString(R.string.toastmsg_request_failed)
            postSideEffect(UserTitlePickerScreenSideEffect.ShowError(userError))
        } finally {
            // Runs after both the success and the error path so later taps are accepted again.
            reduce { state.copy(selectInProgress = false) }
        }
    }
}
