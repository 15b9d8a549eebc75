/*
 * Exposes the upstream SeriesData flow as LineResult values, one per upstream value.
 */
package app.results

import app.chart.SeriesData
import app.results.model.LineResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LineResultsFlow(val upstream: Flow<SeriesData>) : Flow<LineResult> {
    override suspend fun collect(collector: FlowCollector<LineResult>) {
        // Each collect wraps the given collector in a new LineResultsEmitter.
        upstream.collect(LineResultsEmitter(collector))
    }
}
