package unnamed

/** Why an API call failed. */
sealed class ApiError(val message: String)

/** The server refused the access token. */
object TokenInvalidError : ApiError("The access token is invalid")

/** The request never got an answer. */
class NetworkError(val cause: Throwable) : ApiError("Network error: ${cause.message}")

/** The server answered with an error status. */
class HttpError(val statusCode: Int, message: String) : ApiError(message)

/** The server did not accept a purchase; [errorCode] says why. */
class PurchaseValidationError(val errorCode: Int, message: String) : ApiError(message)

/** The answer could not be read or mapped. */
class ParseError(val cause: Throwable) : ApiError("Could not read the response: ${cause.message}")

/** An [ApiError] as the exception callers get. */
class ApiException(val error: ApiError?) : Exception(error?.message, (error as? NetworkError)?.cause ?: (error as? ParseError)?.cause)

object ApiErrorMapper {
    fun toException(error: ApiError?): Exception = ApiException(error)
}
