/*
 * Exposes the upstream PageData flow as EditorResult values, one per upstream value.
 */
package app.results

import app.page.PageData
import app.results.model.EditorResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EditorResultsFlow(val upstream: Flow<PageData>) : Flow<EditorResult> {
    override suspend fun collect(collector: FlowCollector<EditorResult>) {
        // Each collect subscribes to upstream again, through a fresh emitter.
        upstream.collect(EditorResultsEmitter(collector))
    }
}
