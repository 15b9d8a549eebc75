/*
 * Enables or disables the buttons of every panel section in each configuration view, all at once.
 */
package app.configuration

import app.configurator3.ConfiguratorController
import app.configurator4.ConfiguratorView

/**
 * Op to toggle UI elements.
 */
class ToolbarRefreshAction(private val enabled: Boolean) :
    (ConfiguratorController) -> Unit
{
    override fun invoke(controller: ConfiguratorController)
    {
        for (view in controller.views.configurationViews)
        {
            view.updateButtons(ConfiguratorView.PanelSection.values().toList(), enabled)
        }
    }
}
