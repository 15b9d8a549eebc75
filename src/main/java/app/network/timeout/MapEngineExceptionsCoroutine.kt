package app.network.timeout

import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.WriterScope as ChannelScope
import io.ktor.utils.io.ByteReadChannel as ReadChannel
import io.ktor.utils.io.copyTo

/**
 * Copies [input] into [channel]; when the copy fails, [input] is cancelled with the failure.
 */
class MapEngineExceptionsCoroutine(
    private val input: ReadChannel,
    private val channel: ByteChannel
) : suspend (ChannelScope) -> kotlin.Unit {
    override suspend fun invoke(scope: ChannelScope) {
        try {
            input.copyTo(channel)
        } catch (e: Throwable) {
            // The failure is not rethrown: invoke returns normally and readers of input see the
            // cancellation.
            input.cancel(e)
        }
    }
}
