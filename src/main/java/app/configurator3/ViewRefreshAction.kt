/*
 * Resets the presenter of the controller it is run on; it has the same effect as
 * OperationRefresher.
 */
package app.configurator3

object ViewRefreshAction :
    (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        controller.presenter.reset()
    }
}
