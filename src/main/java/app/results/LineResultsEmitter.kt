/*
 * Reduces each upstream SeriesData to a LineResult that carries only its title.
 */
package app.results

import app.chart.SeriesData
import app.results.model.LineResult
import kotlinx.coroutines.flow.FlowCollector

class LineResultsEmitter<T>(private val collector: FlowCollector<LineResult>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value of another type throws ClassCastException.
        val data = value as SeriesData
        collector.emit(LineResult(data.title))
    }
}
