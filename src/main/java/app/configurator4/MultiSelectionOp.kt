/*
 * Asks each configuration view of the controller captured at construction to refresh only its
 * MULTISELECTION panel buttons.
 */
package app.configurator4

import app.configurator3.ConfiguratorController

internal class MultiSelectionOp(
    private val context: ConfiguratorController
) : () -> Unit {

    override fun invoke() {
        for (view in context.views.configurationViews) {
            view.updateButtons(listOf(ConfiguratorView.PanelSection.MULTISELECTION))
        }
    }
}
