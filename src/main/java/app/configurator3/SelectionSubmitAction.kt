/*
 * Applies a selection of configuration ids to the displayed configurations. Only when that changes
 * something does it close the toolboxes, keeping open those that still apply.
 */
package app.configurator3

import app.configurator4.ConfiguratorView
import collection.InnerArray

class SelectionSubmitAction(private val controller: ConfiguratorController) :
    (InnerArray<Long>) -> Unit {
    override fun invoke(selection: InnerArray<Long>) {
        val didChange =
            controller.projectController.updateDisplayedConfigurations(List(selection.size) { selection[it] }, true, false)
        if (didChange) {
            // Toolboxes that stay open.
            val keptToolboxes = ArrayList<ConfiguratorView.Toolbox>()
            val project = controller.projectController.projectState
            // The configuration toolbox stays open when the presenter has the project's single
            // configuration selected.
            if (controller.presenter.isConfigurationSelected(project.getSingleConfiguration())) {
                keptToolboxes.add(ConfiguratorView.Toolbox.CONFIGURATION)
            }
            if (controller.projectController.loadMode.isReplacement) {
                keptToolboxes.add(ConfiguratorView.Toolbox.CATALOG_REPLACE)
            }
            // Read after the update, so an empty selection passes true for both flags.
            val hasNoChanges = controller.projectController.projectState.selectedConfigurationIds.isEmpty()
            controller.presenter.closeToolboxExcept(
                hasNoChanges,
                hasNoChanges,
                *keptToolboxes.toTypedArray()
            )
        }
    }
}
