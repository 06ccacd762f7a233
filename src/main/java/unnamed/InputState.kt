/*
 * Arbitrates input actions through an atomic reference to the running action and a mutex. A caller
 * first claims current by compare-and-set, cancelling the previous action's job. It then waits for
 * the lock, so the cancelled block finishes before the new one starts.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs one input action at a time: an action of the same or a higher priority cancels the running
 * one, an action of a lower priority is refused with a CancellationException.
 */
class InputState {
    private class Runner(val priority: InputSource, val job: Job)

    private val current = AtomicReference<Runner?>(null)
    private val mutex = Mutex()

    suspend fun <R> runWithPriority(priority: InputSource, block: suspend () -> R): R = coroutineScope {
        val runner = Runner(priority, coroutineContext[Job]!!)
        while (true) {
            val running = current.get()
            // Example: if UserInput is running, an arriving Default throws, while PreventUserInput
            // or another UserInput replaces it.
            if (running != null && running.priority > priority) {
                throw CancellationException("An input action of higher priority is running")
            }
            if (current.compareAndSet(running, runner)) {
                running?.job?.cancel()
                break
            }
        }
        mutex.withLock {
            try {
                block()
            } finally {
                // Clears current only if it is still this runner, so a newer action that replaced
                // it isn't erased.
                current.compareAndSet(runner, null)
            }
        }
    }
}
