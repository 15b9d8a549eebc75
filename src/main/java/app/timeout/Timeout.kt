package app.timeout

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * A timeout with deadline that must be reset periodically. When deadline is passed [onTimeout] is invoked.
 */
class Timeout(name: String, private val timeoutMillis: Long, private val clock: () -> Long, private val scope: CoroutineScope, private val onTimeout: suspend () -> Unit) {
    // all updates are volatile
    @Volatile
    private var lastActivityTime: Long = 0
    @Volatile
    private var isStarted = 0
    private var job: Job?

    init {
        // Long.MAX_VALUE launches no coroutine. job stays null, so cancel() does nothing.
        job = if (timeoutMillis != Long.MAX_VALUE) scope.launch(scope.coroutineContext + CoroutineName("Timeout $name")
        ) {
            try {
                while (true) {
                    // Until start() is called, the deadline keeps sliding forward, so the timer
                    // cannot fire early.
                    if (isStarted == 0) lastActivityTime = clock()
                    // For example, with 5000 ms started at 1000, expiry is 6000. A check at 4000
                    // sleeps 2000.
                    val expirationTime = lastActivityTime + timeoutMillis
                    val currentTime = clock()
                    val sleepTime = expirationTime - currentTime
                    if (sleepTime <= 0 && isStarted != 0) break
                    delay(sleepTime)
                }
                // If the job was cancelled, yield throws, so onTimeout is skipped.
                yield()
                onTimeout()
            } catch (ignore: Throwable) {
            }
        } else null
    }

    /**
     * Starts timeout measurement from this moment.
     */
    fun start() {
        // Written before isStarted, so a loop that sees the start also sees the new time.
        lastActivityTime = clock()
        isStarted = 1 // volatile write last
    }

    /**
     * Cancels this timeout.
     */
    fun cancel() {
        job?.cancel()
    }
}
