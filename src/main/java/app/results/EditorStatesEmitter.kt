/*
 * Translates each upstream array of history actions into a list of result actions.
 */
package app.results

import app.results.model.ResultAction
import app.undo.HistoryListener
import kotlinx.coroutines.flow.FlowCollector

class EditorStatesEmitter<T>(private val collector: FlowCollector<List<ResultAction>>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val actions = value as Array<HistoryListener.Action>
        // The list keeps the array's order and length, so an empty array emits an empty list.
        collector.emit(
            actions.map {
                // This when is an expression, so a new HistoryListener.Action constant breaks
                // compilation until it gets a branch.
                when (it) {
                    HistoryListener.Action.CLEAR_ALL -> ResultAction.CLEAR_ALL
                    HistoryListener.Action.UNDO -> ResultAction.UNDO
                    HistoryListener.Action.REDO -> ResultAction.REDO
                    HistoryListener.Action.VALIDATE -> ResultAction.VALIDATE
                }
            }
        )
    }
}
