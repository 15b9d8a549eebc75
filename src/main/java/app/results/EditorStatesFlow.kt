/*
 * Exposes the upstream action arrays as lists of ResultAction, converted by EditorStatesEmitter.
 */
package app.results

import app.results.model.ResultAction
import app.undo.HistoryListener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EditorStatesFlow(val upstream: Flow<Array<HistoryListener.Action>>) : Flow<List<ResultAction>> {
    override suspend fun collect(collector: FlowCollector<List<ResultAction>>) {
        // Collection is cold: each collect starts a new upstream collection.
        upstream.collect(EditorStatesEmitter(collector))
    }
}
