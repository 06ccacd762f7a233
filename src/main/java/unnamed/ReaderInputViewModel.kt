/*
 * timeoutAction waits fadeTime milliseconds, then hides the controls; if cancelled during the
 * wait, it leaves them as they are.
 */
package unnamed

import kotlinx.coroutines.delay

/** Reader controls that hide themselves once input has been idle for a while. */
class ReaderInputViewModel {
    val state = InputState()

    var controlsVisible = true

    suspend fun timeoutAction(fadeTime: Long) {
        delay(fadeTime)
        controlsVisible = false
    }
}
