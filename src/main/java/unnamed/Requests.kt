/*
 * Wraps blocking API fetches in two shapes. DataRequest pairs a Fetch with a ResponseMapper that
 * turns the fetched value into the caller's type. EmptyRequest pairs a Fetch of no data with a
 * ResultHandler that gets the whole Result.
 */
package unnamed

/** Fetches one API answer, blocking: its value, or the ApiError that kept it from coming. */
fun interface Fetch<out T> {
    fun fetch(): Result<T?, ApiError?>
}

/** Handles the answer of a call that returns no data. */
fun interface ResultHandler {
    fun handle(result: Result<Nothing?, ApiError?>)
}

/** A blocking call that returns data: [fetch] gets the answer and [mapper] turns it into [T]. */
class DataRequest<T, R>(
    private val fetch: Fetch<R>,
    private val mapper: ResponseMapper<R, T>,
) {
    fun fetch(): Result<R?, ApiError?> = fetch.fetch()

    /**
     * The value is cast without a check, so it must be the R that this request's fetch returned.
     */
    @Suppress("UNCHECKED_CAST")
    fun map(result: Result<Any?, ApiError?>): T = mapper.map(result.value as R)
}

/** A blocking call that returns no data; [onError] hears the final failure. */
class EmptyRequest(
    private val fetch: Fetch<Nothing?>,
    private val handler: ResultHandler,
    val onError: ((ApiError?) -> Unit)? = null,
) {
    fun fetch(): Result<Nothing?, ApiError?> = fetch.fetch()

    fun handle(result: Result<Nothing?, ApiError?>) = handler.handle(result)
}
