/*
 * Broadcasts a no-connection signal to current subscribers only; nothing is replayed.
 */
package se.synenia.media.reader.utils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** The app-wide events the repository posts. */
class RepositoryEventBusProvider {
    /**
     * Serialized, so posts from several threads reach subscribers one at a time.
     */
    private val noInternetConnection = PublishSubject.create<Unit>().toSerialized()

    fun postNoInternetConnection() {
        noInternetConnection.onNext(Unit)
    }

    /** Emits each time a request failed for want of a network. */
    fun observeNoInternetConnection(): Observable<Unit> = noInternetConnection
}
