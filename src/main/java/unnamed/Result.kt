package unnamed

/** What a fetch gives: its [value], or the [error] that kept it from coming. */
data class Result<out T, out E>(val value: T, val error: E)
