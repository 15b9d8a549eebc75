package configurator.managers

import android.os.Handler
import android.os.Looper
import app.configurator3.ConfiguratorController

/**
 * Base of the configurator's managers: bound to the controller between bind and unbind, they run
 * tasks (functions of the manager) at once or on the UI thread.
 */
abstract class TaskManager<SELF : TaskManager<SELF>> {
    open var controller: ConfiguratorController? = null

    open fun bind(controller: ConfiguratorController) {
        this.controller = controller
    }

    open fun unbind() {
        controller = null
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatch(task: (SELF) -> Unit) {
        task(this as SELF)
    }

    /** Runs the task on the UI thread: through the controller when bound, else the main looper. */
    @Suppress("UNCHECKED_CAST")
    fun dispatchOnUi(task: (SELF) -> Unit) {
        val self = this as SELF
        val bound = controller
        if (bound != null) {
            bound.runOnUiThread { task(self) }
        } else {
            Handler(Looper.getMainLooper()).post { task(self) }
        }
    }
}
