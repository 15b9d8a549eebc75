/*
 * Turns a stream of error notifications into retry signals. Each error raises an instance-wide
 * counter and is classified by ErrorClassifier into an ErrorAction plus a possibly wrapped error.
 * It is then answered with a delayed timer, an empty completion or an error. Classification
 * unwraps runtime exceptions, silences interruptions, wraps coded 403 and 500 errors, and reports
 * known application error types at once. The counter is never reset, so one RetryHandler schedules
 * at most two delayed timers over its whole life.
 */
package app.configurator

import app.configurator2.AppController
import app.error2.ApplicationException
import app.error2.ArgumentException
import app.error2.CodedException
import app.error2.ConfigException
import app.error2.ForbiddenException
import app.error2.TypedException
import app.util.Pair2
import io.reactivex.rxjava3.functions.Function
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import java.io.InterruptedIOException
import java.util.concurrent.RejectedExecutionException
import util.AppUtils
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.internal.operators.flowable.FlowableEmpty
import java.util.concurrent.TimeUnit

internal class RetryHandler(private val logValue: String) : Function<Flowable<Throwable>, Flowable<*>> {
    private val debug = false
    private val maxRetries = 3
    private val retryDelayMs = 10000

    // Number of errors received so far; once it reaches maxRetries no further retry is scheduled.
    private var retryCount: Int = 0

    /**
     * Each error goes to ModelMapper with retryFunction. concatMapEager keeps the resulting
     * signals in the order the errors arrived.
     */
    override fun apply(throwableFlowable: Flowable<Throwable>): Flowable<*> = throwableFlowable.concatMapEager(
            ModelMapper({ retryFunction(it as Throwable?) }, 2) as Function<Throwable, Flowable<*>>, Flowable.bufferSize(), Flowable.bufferSize()
    )

    private fun retryFunction(errorNotification: Throwable?): Flowable<*> {
        // The counter is incremented before classifying, so the first error is classified with
        // count 1 and the third with 3, which classify treats as the last attempt. Silenced errors
        // use up a count too.
        retryCount++
        val decision = ErrorClassifier.classify(errorNotification!!, debug, retryCount)
        return when (decision.first) {
            ErrorAction.ERROR -> Flowable.error<Throwable>(decision.second!!)
            ErrorAction.SILENCE -> FlowableEmpty.INSTANCE
            else -> {
                if (retryCount < maxRetries) {
                    System.err.println("RetryObservable : "
                            + "Retry $retryCount in ${retryDelayMs}ms ($logValue)")
                    System.err.println("RetryObservable : Will print stacktrace of retry cause :")
                    decision.second!!.printStackTrace()
                    return Flowable.timer(retryDelayMs.toLong(), TimeUnit.MILLISECONDS)
                } else Flowable.error<Throwable>(decision.second!!)
            }
        }
    }

    internal enum class ErrorAction {
        DEBUG_LOG_AND_CONTINUE, LOG_AND_CONTINUE, ERROR, RETRY, SILENCE
    }

    companion object ErrorClassifier {
        fun classify(errorNotificationParam: Throwable, debug: Boolean, retryCount: Int)
                : Pair2<ErrorAction?, Throwable?> {
            // Decides whether an error is silenced, reported as an error, retried or only logged.
            val settings = AppController.appImplementation
            // This is true for a negative count or exactly 3, which with three retries allowed is
            // the third error. Counts above 3 are not last attempts.
            val isLastAttempt = retryCount < 0 || retryCount == 3
            val error = AppUtils.unwrapRuntimeException(errorNotificationParam)
            // This is an exact class match. Subclasses such as SocketTimeoutException, which
            // extends InterruptedIOException, are not silenced and go on to classification.
            when (error!!::class.java) {
                InterruptedIOException::class.java, InterruptedException::class.java, RejectedExecutionException::class.java -> {
                    // Interruptions and rejected executions are not treated as failures: they are logged and silenced.
                    System.err.println("Silenced error will print stacktrace")
                    error.printStackTrace()
                    return Pair2<ErrorAction?, Throwable?>(ErrorAction.SILENCE, error)
                }
            }
            var transformedError = settings.wrapError(error)
            // Errors that are not CodedException get code 0 and skip the wrapping below. A coded
            // 403 always becomes ForbiddenException, while a coded 500 becomes WrappedException
            // only outside debug.
            val errorCode =  if (transformedError is CodedException) (transformedError as CodedException).code else 0
            when (errorCode) {
                403 -> transformedError = ForbiddenException(transformedError)
                500 -> if (!debug) {
                    transformedError = app.error.WrappedException(transformedError)
                }
            }
            // ForbiddenException is compared by exact class, so its subclasses fall through to the
            // checks below.
            if (!debug) {
                if (ConfigException.isInstanceOf(transformedError)) {
                    return Pair2(ErrorAction.ERROR, transformedError)
                } else if (transformedError::class.java == ForbiddenException::class.java) {
                    return Pair2(ErrorAction.ERROR, transformedError)
                }
            }
            // ApplicationException and ArgumentException must match exactly, while TypedException
            // is matched through isInstanceOf.
            if (transformedError::class.java == ApplicationException::class.java) {
                return Pair2(ErrorAction.ERROR, transformedError)
            } else if (TypedException.isInstanceOf(transformedError)) {
                return Pair2(ErrorAction.ERROR, transformedError)
            } else if (transformedError::class.java == ArgumentException::class.java) {
                return Pair2(ErrorAction.ERROR, transformedError)
            }
            val final: ErrorAction
            val nonFinal: ErrorAction
            // In debug, known error types are only logged and the rest retry unless this is the
            // last attempt. Outside debug both choices are ERROR, so RetryHandler, whose debug is
            // false, retries only through the isDebugMode branches below.
            if (debug) {
                nonFinal = if (ModelConfiguration.isDebugDownloadEnabled) ErrorAction.DEBUG_LOG_AND_CONTINUE else ErrorAction.LOG_AND_CONTINUE
                final =
                        if (isLastAttempt) nonFinal
                        else ErrorAction.RETRY
            } else {
                nonFinal = ErrorAction.ERROR
                final = ErrorAction.ERROR
            }
            return Pair2(when {
                (transformedError is ApplicationException
                        || transformedError is ArgumentException
                        || transformedError is ForbiddenException
                        || ((transformedError as? CodedException)?.code == 404)
                        || transformedError is TypedException
                        || transformedError is ConfigException) -> nonFinal
                transformedError is app.error.WrappedException -> final
                // Remaining coded errors follow this rule: 404 takes nonFinal, 500 prints its
                // stack trace and takes final, and any other code retries only when the
                // application is in debug mode. For example, with debug false and debug mode on,
                // code 502 yields RETRY.
                transformedError is CodedException -> when (transformedError.code!!) {
                    404 -> nonFinal
                    500 -> {
                        transformedError.printStackTrace()
                        final
                    }
                    else -> if (AppController.appImplementation.isDebugMode) ErrorAction.RETRY else ErrorAction.ERROR
                }
                else -> if (AppController.appImplementation.isDebugMode) ErrorAction.RETRY else ErrorAction.ERROR
            }, transformedError )
        }
    }
}
