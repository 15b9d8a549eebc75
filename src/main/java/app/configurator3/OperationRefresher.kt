/*
 * Resets the presenter of the controller it is run on; ErrorReportHandler runs it after reporting.
 */
package app.configurator3

object OperationRefresher :
    (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        controller.presenter.reset()
    }
}
