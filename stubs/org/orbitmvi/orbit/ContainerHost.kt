// A stand-in for orbit-mvi's ContainerHost (orbit-mvi is not served): whatever holds a Container.
package org.orbitmvi.orbit

interface ContainerHost<STATE : Any, SIDE_EFFECT : Any> {
    val container: Container<STATE, SIDE_EFFECT>
}
