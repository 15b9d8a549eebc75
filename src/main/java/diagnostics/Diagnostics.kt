package diagnostics

import android.util.Log

/** Times the load steps; callers mark only while timing is enabled (ExceptionUtils.timingEnabled). */
object Diagnostics {
    val recorder = Recorder()

    class Recorder {
        private val marks = ArrayList<Pair<DiagnosticEvent, Long>>()
        private var stopped = false

        /** Drops the earlier marks and starts a new measure. */
        @Synchronized
        fun reset() {
            marks.clear()
            stopped = false
        }

        /** Marks that the event happens now; ignored once stopped. */
        @Synchronized
        fun mark(event: DiagnosticEvent) {
            if (!stopped) marks.add(event to System.nanoTime())
        }

        @Synchronized
        fun stop() {
            stopped = true
        }

        /** Logs each mark with the time since the first one, then forgets them. */
        @Synchronized
        fun flush() {
            val start = marks.firstOrNull()?.second ?: return
            for ((event, time) in marks) {
                Log.d(TAG, "$event +${(time - start) / 1_000_000} ms")
            }
            marks.clear()
        }
    }

    private const val TAG = "Diagnostics"
}
