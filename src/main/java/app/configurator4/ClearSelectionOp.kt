/*
 * Calls showSaveDialog on every configuration view of the given controller and changes no
 * presenter state.
 */
package app.configurator4

import app.configurator3.ConfiguratorController

internal object ClearSelectionOp : (ConfiguratorController) -> Unit {

    override fun invoke(controller: ConfiguratorController) {

        for (view in controller.views.configurationViews) {
            view.showSaveDialog()
        }
    }
}
