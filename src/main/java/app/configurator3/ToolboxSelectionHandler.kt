/*
 * Receives a boolean state and responds by calling getToolbox on the controller.
 */
package app.configurator3

internal class ToolboxSelectionHandler(val presenter: ConfiguratorController) :
    (Boolean) -> Unit {
    override fun invoke(state: Boolean) {
        presenter.getToolbox()
    }
}
