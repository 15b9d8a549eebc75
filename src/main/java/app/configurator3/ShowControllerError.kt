package app.configurator3

import app.configurator4.ConfiguratorPresenter

/**
 * Shows the error on the presenter's controller (its screens show it).
 */
class ShowControllerError(
    private val presenter: ConfiguratorPresenter,
    private val error: Throwable,
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        controller.showError(error)
    }
}
