/*
 * Passes a search result through unchanged. When timing is enabled, it first marks the database
 * load end on the recorder, then stops and flushes the recorder.
 */
package app.configurator3

import coroutines.ExceptionUtils
import diagnostics.Diagnostics
import diagnostics.DiagnosticEvent

object DbLoadTracer :
    (PartChooser.ChooserSearchResult) -> PartChooser.ChooserSearchResult {
    override fun invoke(it: PartChooser.ChooserSearchResult): PartChooser.ChooserSearchResult {
        val tracer = Diagnostics.recorder
        if (ExceptionUtils.timingEnabled) {
            tracer.mark(DiagnosticEvent.DB_LOAD_END)
            tracer.stop()
            tracer.flush()
        }
        return it
    }
}
