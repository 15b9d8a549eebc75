package app.configurator3

import app.ui.presenters.PresenterState

internal class ToolboxSelectionHandler(val presenter: ConfiguratorController) :
    (PresenterState) -> Unit {
    /**
     * The state argument is ignored. Only the toolbox is fetched.
     */
    override fun invoke(state: PresenterState) {
        presenter.getToolbox()
    }
}
