/*
 * Counts atomically from zero, so the first id is 1 and concurrent callers never share one.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

/** Numbers the service's play calls; [prefix] marks the ids as the audio service's. */
class PlaybackIdCounter {
    val prefix = "AudioService-"
    private val counter = AtomicInteger()

    fun incrementAndGet(): Int = counter.incrementAndGet()
}
