/*
 * Disposes the controller's MODELS and PARTS subscriptions, empties the project controller's part
 * events and loading items, then refreshes it. cancelAll hands it to runWithController.
 */
package app.configuration

import app.configurator3.ConfiguratorController

object ClearModelsAction : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        controller.subscriptions.dispose(ConfiguratorModel.ModelKind.MODELS)
        controller.subscriptions.dispose(ConfiguratorModel.ModelKind.PARTS)
        val projectController = controller.projectController
        projectController.partEvents.clear()
        projectController.loadingItems.clear()
        controller.projectController.refresh()
    }
}
