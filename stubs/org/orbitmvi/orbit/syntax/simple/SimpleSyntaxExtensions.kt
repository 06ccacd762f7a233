// A stand-in for orbit-mvi's simple-syntax calls (orbit-mvi is not served): intent, reduce,
// postSideEffect, repeatOnSubscription and runOn, on kotlinx coroutine flows.
package org.orbitmvi.orbit.syntax.simple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.orbitmvi.orbit.ContainerHost

/** Runs the transformer as an intent of this host's container; returns at once. */
fun <STATE : Any, SIDE_EFFECT : Any> ContainerHost<STATE, SIDE_EFFECT>.intent(
    transformer: suspend SimpleSyntax<STATE, SIDE_EFFECT>.() -> Unit,
): Job = container.orbit(transformer)

/** The state the reducer sees. */
class SimpleContext<STATE : Any>(val state: STATE)

/** Replaces the state with what the reducer makes of the current one, atomically. */
@Suppress("RedundantSuspendModifier")
suspend fun <STATE : Any, SIDE_EFFECT : Any> SimpleSyntax<STATE, SIDE_EFFECT>.reduce(
    reducer: SimpleContext<STATE>.() -> STATE,
) {
    stateUpdater { current -> SimpleContext(current).reducer() }
}

/** Sends a side effect to the container's side-effect flow. */
suspend fun <STATE : Any, SIDE_EFFECT : Any> SimpleSyntax<STATE, SIDE_EFFECT>.postSideEffect(sideEffect: SIDE_EFFECT) {
    sideEffectSender(sideEffect)
}

/**
 * Runs the block while the container's state or side effects are collected: it is cancelled when
 * the last subscriber leaves and started again when one comes back. Never returns by itself.
 */
suspend fun <STATE : Any, SIDE_EFFECT : Any> SimpleSyntax<STATE, SIDE_EFFECT>.repeatOnSubscription(
    block: suspend CoroutineScope.() -> Unit,
) {
    subscriptionCount.map { it > 0 }.distinctUntilChanged().collectLatest { subscribed ->
        if (subscribed) coroutineScope(block)
    }
}

/** The three-type-argument form of [SimpleSyntax.runOn], which is what the import names. */
suspend inline fun <STATE : Any, SIDE_EFFECT : Any, reified T : STATE> SimpleSyntax<STATE, SIDE_EFFECT>.runOn(
    noinline block: suspend SimpleSyntax<T, SIDE_EFFECT>.() -> Unit,
) = runOn<T>(block)
