/*
 * Turns the purchase-error callbacks into named events, which are logged and kept in memory.
 */
package se.synenia.media.reader.utils

import timber.log.Timber
import unnamed.PurchaseErrorListener

/**
 * A stand-in for the app's analytics service: each event is logged and kept in [events], in the
 * order it happened.
 */
class ReaderAnalyticsProvider : PurchaseErrorListener {
    /**
     * A copy-on-write list allows adds and reads on different threads; events copies it, so a list
     * already returned never changes.
     */
    private val loggedEvents = java.util.concurrent.CopyOnWriteArrayList<String>()

    val events: List<String> get() = loggedEvents.toList()

    override fun apiTokenInvalid() = log("api_token_invalid")

    override fun purchaseValidationFailed(code: Int) = log("purchase_validation_failed:$code")

    private fun log(event: String) {
        Timber.i("Analytics: %s", event)
        loggedEvents.add(event)
    }
}
