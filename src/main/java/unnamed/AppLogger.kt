package unnamed

import timber.log.Timber

/**
 * The app's one logger. [Logging.logger] and the top-level [logger] are this object under other
 * names. A call without a message logs where it was made from.
 */
object AppLogger {
    val tree: AppLogger get() = this

    fun debug(message: String? = null) = Timber.d(message ?: caller())
    fun info(message: String? = null) = Timber.i(message ?: caller())
    fun warn(message: String? = null) = Timber.w(message ?: caller())
    fun error(message: String? = null) = Timber.e(message ?: caller())
    fun log(message: String? = null) = debug(message ?: caller())
    fun logError(error: Throwable) = Timber.e(error)
    fun logError(message: String) = Timber.e(message)

    private fun caller(): String =
        Throwable().stackTrace.firstOrNull { it.className != AppLogger::class.java.name }?.toString() ?: ""
}

object Logging {
    val logger: AppLogger get() = AppLogger
}

val logger: AppLogger get() = AppLogger
