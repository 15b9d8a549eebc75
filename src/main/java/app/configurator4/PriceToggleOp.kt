/*
 * Closes any open toolbox, then refreshes the PRICE_TOGGLE buttons on each configuration view.
 */
package app.configurator4

import app.configurator3.ConfiguratorController

internal class PriceToggleOp(
    private val presenter: ConfiguratorPresenter
) : (ConfiguratorController) -> Unit {

    override fun invoke(controller: ConfiguratorController) {

        presenter.openToolbox(ConfiguratorView.Toolbox.NO_TOOLBOX)

        for (view in controller.views.configurationViews) {
            view.updateButtons(listOf(ConfiguratorView.PanelSection.PRICE_TOGGLE))
            // Runs once per view, so it is never called when there are no views.
            presenter.setAutoApplyFlag()
        }
    }
}
