/*
 * Wraps a ByteReadChannel in a new one fed by a coroutine. The coroutine reads the source chunk by
 * chunk and hands each chunk to channel.m. After each chunk it reports cumulative bytes and the
 * total to listener, with the total as -1 when contentLength is null.
 */
package app.network.content

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.pool.ByteArrayPool
import io.ktor.utils.io.writer
import kotlinx.coroutines.GlobalScope
import kotlin.coroutines.CoroutineContext
import pe.e

fun ByteReadChannel.observe(
    context: CoroutineContext,
    contentLength: Long?,
    listener: suspend (done: Long, total: Long) -> Unit,
): ByteReadChannel {
    return GlobalScope.writer(
        context,
        true,
    ) {
        val buffer = ByteArrayPool.borrow()
        val total = contentLength ?: -1L
        var copied = 0L

        try {
            while (!this@observe.isClosedForRead) {
                val read = this@observe.readAvailable(buffer, 0, buffer.size)
                channel.m(buffer, read)
                copied += read
                listener(copied, total)
            }

            // Closing with the source's cause passes any read failure on to the consumer. An
            // empty, error-free body still gets one (0, total) callback.
            val cause = this@observe.closedCause
            channel.close(cause)
            if ((cause == null) && (copied == 0L)) {
                listener(copied, total)
            }
        } finally {
            ByteArrayPool.recycle(buffer)
        }
    }.channel
}
