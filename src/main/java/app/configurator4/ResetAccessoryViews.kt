/*
 * Clears the accessory lists of all accessory action views, but only when the presenter's current
 * toolbox counts as fullscreen. In every case it then has the presenter close toolboxes for the
 * event.
 */
package app.configurator4

import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController

internal class ResetAccessoryViews(
    private val controller: ConfiguratorPresenter,
) : Lambda<Unit>(1), (ConfiguratorController) -> Unit {
    override fun invoke(configurator: ConfiguratorController) {
        if (ConfiguratorPresenter.ToolboxFilter.isFullscreenToolbox(controller.currentToolbox)) {
            for (accessoryActions in configurator.views.accessoryActions) {
                accessoryActions.clearAccessories()
            }
        }
        controller.closeToolboxOnEvent()
    }
}
