package unnamed

/** A piece of composable UI content. */
interface ComposableContent
