/*
 * Forwards each emitted list of result actions to the project controller's editor state. Any
 * failure goes to the optional onError callback, so collection continues.
 */
package app.configurator3

import app.results.model.ResultAction
import kotlinx.coroutines.flow.FlowCollector

class ShadeListCollector(
    private val onError: ((Throwable) -> Unit)?,
    private val controller: ConfiguratorController,
) : FlowCollector<List<ResultAction>> {
    override suspend fun emit(value: List<ResultAction>) {
        try {
            controller.projectController.setEditorState(value)
        } catch (t: Throwable) {
            onError?.invoke(t)
        }
    }
}
