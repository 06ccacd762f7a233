/*
 * Built only through its factories; isSuccess tests error alone, so success(null) still succeeds,
 * while failure always leaves data null.
 */
package se.synenia.prenly.domain.model.net

/** The answer of a blocking call: its data, or the failure's cause. */
class DataResult<T> private constructor(val data: T?, val error: Throwable?) {
    val isSuccess: Boolean get() = error == null

    companion object {
        fun <T> success(data: T): DataResult<T> = DataResult(data, null)

        fun <T> failure(error: Throwable): DataResult<T> = DataResult(null, error)
    }
}
