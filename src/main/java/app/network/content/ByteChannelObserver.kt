package app.network.content

import fg.f
import coroutines.h1_2
import pe.e
import pe.n_2
import we.a_2

fun n_2.observe(
    context: f,
    contentLength: Long?,
    listener: suspend (done: Long, total: Long) -> Unit,
): n_2 {
    return h1_2.q.e(
        context,
        true,
    ) {
        val buffer = a_2.a.I()
        // total is -1 when the length is unknown.
        val total = contentLength ?: -1L
        var copied = 0L

        try {
            while (!this@observe.D()) {
                val read = this@observe.d(buffer, 0, buffer.size)
                e().m(buffer, read)
                copied += read
                // listener gets the running byte count after each chunk.
                listener(copied, total)
            }

            val cause = this@observe.a()
            e().c(cause)
            // An empty body that ended with no cause still reports (0, total) once.
            if ((cause == null) && (copied == 0L)) {
                listener(copied, total)
            }
        } finally {
            // Runs even when a read or the listener throws.
            a_2.a.Y0(buffer)
        }
    }.e_5()
}
