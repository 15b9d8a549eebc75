package app.configurator3

import app.debug.DebugSettings
import app.tracing.Tracing
import app.tracing.events.TraceEvent

/**
 * Passes the search result through unchanged.
 */
object DbLoadTracer :
    (PartChooser.ChooserSearchResult) -> PartChooser.ChooserSearchResult {
    override fun invoke(it: PartChooser.ChooserSearchResult): PartChooser.ChooserSearchResult {
        val tracer = Tracing.tracer
        // Only in debug does it mark the end of the DB load, stop the tracer and flush it, in that
        // order.
        if (DebugSettings.enabled) {
            tracer.mark(TraceEvent.DB_LOAD_END)
            tracer.stop()
            tracer.flush()
        }
        return it
    }
}
