package app.network.timeout

import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.WriterScope as ChannelScope
import io.ktor.utils.io.ByteWriteChannel as WriteChannel
import io.ktor.utils.io.copyTo

/**
 * Copies [channel] into [output]; when the copy fails, [channel] is closed with the failure.
 */
class RequestTimeoutCoroutine(
    private val channel: ByteChannel,
    private val output: WriteChannel
) : suspend (ChannelScope) -> kotlin.Unit {
    override suspend fun invoke(scope: ChannelScope) {
        try {
            channel.copyTo(output)
        } catch (e: Throwable) {
            // The failure is not rethrown: invoke returns normally and readers of channel see the
            // close cause.
            channel.close(e)
        }
    }
}
