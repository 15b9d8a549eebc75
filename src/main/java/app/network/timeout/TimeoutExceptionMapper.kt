/*
 * Maps errors whose unwrapped form is a SocketTimeoutException through ExceptionMapper.mapTimeout
 * with the engine config; other errors, and null, are returned unchanged.
 */
package app.network.timeout

import coroutines.ExceptionUtils
import io.ktor.client.engine.HttpClientEngineConfig as EngineConfig
import java.net.SocketTimeoutException
import mapping.ExceptionMapper

class TimeoutExceptionMapper(
    private val engine: EngineConfig
) : (Throwable?) -> Throwable? {
    override fun invoke(errorToMap: Throwable?): Throwable? {
        // Only the check unwraps; the error as given is passed to mapTimeout.
        return if (errorToMap?.let { ExceptionUtils.unwrap(it) } is SocketTimeoutException) {
            ExceptionMapper.mapTimeout(engine, errorToMap)
        } else errorToMap
    }
}
