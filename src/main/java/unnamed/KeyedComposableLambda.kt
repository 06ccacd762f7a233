package unnamed

/** Composable content made by one lambda (block), remembered under its group key. */
class KeyedComposableLambda(val key: Int, val block: Any, val tracked: Boolean) : ComposableContent
