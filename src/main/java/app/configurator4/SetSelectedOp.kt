/*
 * Shows the top banner on each configuration view when selected is true, and hides the banner
 * otherwise. The choice is fixed when the op is constructed.
 */
package app.configurator4

import app.configurator3.ConfiguratorController

internal class SetSelectedOp(
    private val selected: Boolean
) : (ConfiguratorController) -> Unit {

    override fun invoke(controller: ConfiguratorController) {

        for (view in controller.views.configurationViews) {
            when {
                selected -> {
                    view.showTopBanner()
                }
                else -> {
                    view.hideBanner()
                }
            }
        }
    }
}
