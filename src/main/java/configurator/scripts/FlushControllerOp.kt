package configurator.scripts

import app.configurator3.ConfiguratorController

/**
 * Clear the display of the controller.
 */
object FlushControllerOp : (ConfiguratorController) -> Unit {
    /**
     * Can be passed to runControllerOp. It only clears the display of the given controller.
     */
    override fun invoke(operation: ConfiguratorController) {
        operation.presenter.clear()
    }
}
