package app.network.timeout

import channels.ByteChannel
import channels.ChannelScope
import channels.ReadChannel
import channels.copyTo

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
