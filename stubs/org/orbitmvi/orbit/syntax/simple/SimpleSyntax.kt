// A stand-in for orbit-mvi's SimpleSyntax (orbit-mvi is not served): what an intent's body reads
// (state) and does (reduce, postSideEffect, repeatOnSubscription, runOn).
package org.orbitmvi.orbit.syntax.simple

import kotlinx.coroutines.flow.StateFlow

class SimpleSyntax<STATE : Any, SIDE_EFFECT : Any>(
    @PublishedApi internal val stateSource: () -> STATE,
    @PublishedApi internal val stateUpdater: ((STATE) -> STATE) -> Unit,
    @PublishedApi internal val sideEffectSender: suspend (SIDE_EFFECT) -> Unit,
    @PublishedApi internal val subscriptionCount: StateFlow<Int>,
) {
    /** The container's current state. */
    val state: STATE get() = stateSource()

    /**
     * Runs the block only while the state is a [T]; in it state is read as a [T], and a reduce
     * applies only if the state is still a [T]. A member, so callers name just [T].
     */
    suspend inline fun <reified T : STATE> runOn(block: suspend SimpleSyntax<T, SIDE_EFFECT>.() -> Unit) {
        if (state !is T) return
        SimpleSyntax<T, SIDE_EFFECT>(
            stateSource = { stateSource() as T },
            stateUpdater = { reducer -> stateUpdater { current -> if (current is T) reducer(current) else current } },
            sideEffectSender = sideEffectSender,
            subscriptionCount = subscriptionCount,
        ).block()
    }
}
