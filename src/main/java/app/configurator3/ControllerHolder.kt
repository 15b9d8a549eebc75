package app.configurator3

open class ControllerHolder {
    open var controller: ConfiguratorController? = null

    /**
     * Returns null when no controller is set.
     */
    fun <RETURN> runWithController(action: (ConfiguratorController) -> RETURN) = controller?.let(action)

    /**
     * The controller is read again on the UI thread. If it is cleared meanwhile, the action is
     * dropped.
     */
    fun runControllerOp(action: (ConfiguratorController) -> Unit) {
        runWithController {
            it.runOnUiThread(ControllerAction(this, action))
        }
    }
}
