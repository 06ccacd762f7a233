// A stand-in for orbit-mvi's Container (orbit-mvi is not served): holds one screen's state and its
// side effects on kotlinx coroutine flows, and runs intents in its scope.
package org.orbitmvi.orbit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax

interface Container<STATE : Any, SIDE_EFFECT : Any> {
    /** The state; while it is collected the container counts a subscriber. */
    val refCountStateFlow: StateFlow<STATE>

    /** Side effects, each delivered once; while it is collected the container counts a subscriber. */
    val refCountSideEffectFlow: Flow<SIDE_EFFECT>

    /** Runs the transformer as one intent in the container's scope. */
    fun orbit(transformer: suspend SimpleSyntax<STATE, SIDE_EFFECT>.() -> Unit): Job
}

/**
 * The container: state in a StateFlow, side effects in a channel (kept until collected), and a
 * count of subscribers that repeatOnSubscription follows. onCreate runs as the first intent.
 */
class RealContainer<STATE : Any, SIDE_EFFECT : Any>(
    initialState: STATE,
    private val scope: CoroutineScope,
    onCreate: (suspend SimpleSyntax<STATE, SIDE_EFFECT>.() -> Unit)? = null,
) : Container<STATE, SIDE_EFFECT> {
    private val state = MutableStateFlow(initialState)
    private val sideEffects = Channel<SIDE_EFFECT>(Channel.UNLIMITED)
    private val subscriptions = MutableStateFlow(0)

    private val syntax = SimpleSyntax<STATE, SIDE_EFFECT>(
        stateSource = { state.value },
        stateUpdater = { reducer -> state.update(reducer) },
        sideEffectSender = { sideEffects.send(it) },
        subscriptionCount = subscriptions,
    )

    override val refCountStateFlow: StateFlow<STATE> = object : StateFlow<STATE> {
        override val value: STATE get() = state.value
        override val replayCache: List<STATE> get() = state.replayCache

        override suspend fun collect(collector: FlowCollector<STATE>): Nothing {
            subscriptions.update { it + 1 }
            try {
                state.collect(collector)
            } finally {
                subscriptions.update { it - 1 }
            }
        }
    }

    override val refCountSideEffectFlow: Flow<SIDE_EFFECT> = flow {
        subscriptions.update { it + 1 }
        try {
            emitAll(sideEffects.receiveAsFlow())
        } finally {
            subscriptions.update { it - 1 }
        }
    }

    init {
        // Here onCreate is launched as soon as the container is constructed, whereas orbit-mvi's
        // own container starts it lazily, on the container's first use.
        onCreate?.let { orbit(it) }
    }

    override fun orbit(transformer: suspend SimpleSyntax<STATE, SIDE_EFFECT>.() -> Unit): Job =
        scope.launch { syntax.transformer() }
}
