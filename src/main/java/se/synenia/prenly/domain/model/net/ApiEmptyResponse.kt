/*
 * The private constructor leaves success and failure as the only ways to build one, and isSuccess
 * holds exactly when error is null.
 */
package se.synenia.prenly.domain.model.net

/** The answer of a call that returns no data: success, or the failure's cause. */
class ApiEmptyResponse private constructor(val error: Throwable?) {
    val isSuccess: Boolean get() = error == null

    companion object {
        fun success(): ApiEmptyResponse = ApiEmptyResponse(null)

        fun failure(error: Throwable): ApiEmptyResponse = ApiEmptyResponse(error)
    }
}
