package unnamed

import android.os.Handler
import android.os.Looper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import se.synenia.media.reader.utils.ReaderAnalyticsProvider
import se.synenia.media.reader.utils.RepositoryEventBusProvider
import se.synenia.prenly.domain.model.UserWithLoginStatus
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import java.io.FileNotFoundException
import java.util.concurrent.Executor

/** An API call's answer that passes its value on: [blockingGet] returns that value. */
typealias ApiObservable<T> = ApiResponseObservable<T, T>

/**
 * The app's reactive wrapper over RxJava 3. Each item is a [Result]: the call's value [T] or its
 * [ApiError]. [B] is what [blockingGet] returns: the value itself, or ApiEmptyResponse for the
 * blocking calls that a ResponseTransformer of kind 0 turns into one. [observeOn] picks the thread
 * of [subscribe] and [toObservable]; [blockingGet] answers on the calling thread.
 */
open class ApiResponseObservable<out T, out B>(
    internal val source: Observable<Result<Any?, ApiError?>>,
    private val scheduler: Scheduler? = null,
) {
    @Suppress("UNCHECKED_CAST")
    fun doOnNext(action: (T) -> Unit): ApiResponseObservable<T, B> =
        ApiResponseObservable(source.doOnNext { if (it.error == null) action(it.value as T) }, scheduler)

    /** Maps a value; an exception thrown by [mapper] becomes a [ParseError]. */
    @Suppress("UNCHECKED_CAST")
    fun <R> map(mapper: ResponseMapper<T, R>): ApiObservable<R> =
        ApiResponseObservable(
            source.map { result ->
                if (result.error != null) {
                    result
                } else {
                    try {
                        Result(mapper.map(result.value as T), null)
                    } catch (e: Exception) {
                        logger.logError(e)
                        Result(null, ParseError(e))
                    }
                }
            },
            scheduler,
        )

    fun compose(transformer: ResponseTransformer): ApiResponseObservable<T, B> =
        ApiResponseObservable(transformer.apply(source), scheduler)

    fun observeOn(scheduler: Scheduler): ApiResponseObservable<T, B> = ApiResponseObservable(source, scheduler)

    /** Waits for the first answer; an error is thrown as ApiErrorMapper's exception. */
    @Suppress("UNCHECKED_CAST")
    fun blockingGet(): B = valueOf(source.blockingFirst()) as B

    /** The first answer as [Result], waiting for it; used by the blocking fetches. */
    fun blockingResult(): Result<Any?, ApiError?> = source.blockingFirst()

    @Suppress("UNCHECKED_CAST")
    fun toObservable(): Observable<@UnsafeVariance T & Any> = delivered().map { valueOf(it) as (T & Any) }

    @Suppress("UNCHECKED_CAST")
    fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
        delivered().subscribe({ result ->
            if (result.error == null) onNext(result.value as T) else onError(ApiErrorMapper.toException(result.error))
        }, onError)

    private fun delivered(): Observable<Result<Any?, ApiError?>> = scheduler?.let { source.observeOn(it) } ?: source

    private fun valueOf(result: Result<Any?, ApiError?>): Any? {
        result.error?.let { throw ApiErrorMapper.toException(it) }
        return result.value
    }
}

/**
 * Handles an API call's errors the same way for every call: an invalid token logs the session out
 * locally and tells analytics, a NetworkError caused by FileNotFoundException posts the
 * no-internet event, a failed purchase validation tells analytics its code. [kind] 0 (blocking
 * calls) turns the answer into an ApiEmptyResponse; 1 passes the value or the error on.
 */
class ResponseTransformer(
    private val eventBus: RepositoryEventBusProvider,
    private val sessionManager: SessionManager,
    private val analytics: ReaderAnalyticsProvider,
    private val kind: Int,
) {
    fun apply(upstream: Observable<Result<Any?, ApiError?>>): Observable<Result<Any?, ApiError?>> =
        upstream.map { result ->
            val error = result.error
            if (error == TokenInvalidError) {
                sessionManager.logoutLocally()
                analytics.apiTokenInvalid()
            } else if (error is NetworkError && error.cause is FileNotFoundException) {
                eventBus.postNoInternetConnection()
            } else if (error is PurchaseValidationError) {
                analytics.purchaseValidationFailed(error.errorCode)
            }
            when {
                kind != 0 -> result
                error == null -> Result(ApiEmptyResponse.success(), null)
                else -> Result(ApiEmptyResponse.failure(ApiErrorMapper.toException(error)), null)
            }
        }
}

/** Maps an API answer to what the app uses. */
fun interface ResponseMapper<in T, out R> {
    fun map(response: T): R
}

/** RxJava's Subject, as the repository names it. */
typealias Subject<T> = io.reactivex.rxjava3.subjects.Subject<T>

object UserInfoSubject {
    fun <T> create(): Subject<T> = PublishSubject.create<T>().toSerialized()
}

/** Every user info change sent to [subject], as an ApiObservable. */
class UserInfoObservable(subject: Subject<UserWithLoginStatus?>) :
    ApiResponseObservable<UserWithLoginStatus?, UserWithLoginStatus?>(
        subject.map { Result<Any?, ApiError?>(it, null) },
    )

/** The scheduler that delivers results on Android's main thread. */
object ObserveScheduler {
    private val mainScheduler: Scheduler = Schedulers.from(Executor { Handler(Looper.getMainLooper()).post(it) })

    fun getMain(): Scheduler = mainScheduler
}

/** A call that completes without a value. [observeOn] picks the thread of [subscribe]. */
open class ApiCompletable(
    internal val completable: Completable,
    private val scheduler: Scheduler? = null,
) {
    fun observeOn(scheduler: Scheduler): ApiCompletable = ApiCompletable(completable, scheduler)

    fun blockingAwait() = completable.blockingAwait()

    fun subscribe(onComplete: () -> Unit, onError: (Throwable) -> Unit): Disposable =
        (scheduler?.let { completable.observeOn(it) } ?: completable).subscribe(onComplete, onError)
}

/** Runs [action] on an I/O thread when subscribed; a failing run is tried again up to [retries] times. */
class ActionCompletable(action: Action, retries: Int) :
    ApiCompletable(Completable.fromAction(action).subscribeOn(Schedulers.io()).retry(retries.toLong()))
