/*
 * Holds an optional controller and runs actions with it, returning null and skipping the action
 * when none is set; runControllerOp also posts the action to the controller's UI thread.
 */
package app.configurator3

open class ControllerHolder {
    open var controller: ConfiguratorController? = null

    fun <RETURN> runWithController(action: (ConfiguratorController) -> RETURN) = controller?.let(action)

    fun <RETURN> doWithController(action: (ConfiguratorController) -> RETURN) = runWithController(action)

    /**
     * Runs the action with the controller as receiver; null when no controller is set.
     */
    fun <RETURN> controllerOp(action: ConfiguratorController.() -> RETURN): RETURN? = controller?.action()

    fun doWithControllerOp(action: (ConfiguratorController) -> Unit) = runControllerOp(action)

    /**
     * The controller is read twice: now to reach runOnUiThread, and again by ControllerAction when
     * the posted task runs, so a controller cleared in between turns the task into a no-op.
     */
    fun runControllerOp(action: (ConfiguratorController) -> Unit) {
        runWithController {
            it.runOnUiThread(ControllerAction(this, action))
        }
    }
}
