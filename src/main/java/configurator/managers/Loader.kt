package configurator.managers

import app.caldaro.ProjectEditState as ConfiguratorState
import app.configuration.ConfiguratorModel
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture

/**
 * Loads project states and captures into the 3D view through the controller's model.
 */
class Loader : TaskManager<Loader>() {
    /** LOADED once the model shows its project, LOADING while it works on one. */
    val status: Status
        get() = when (controller?.model?.state) {
            null, ConfiguratorModel.LoadState.ABSENT -> Status.IDLE
            ConfiguratorModel.LoadState.DISPLAYED -> Status.LOADED
            else -> Status.LOADING
        }

    /** Queues the state: the model downloads its 3D data, then loads what differs from the displayed project. */
    fun load(state: ConfiguratorState) {
        val bound = controller ?: return
        bound.model.pendingState(state)
    }

    fun showCapture(capture: BaseCapture) {
        controller?.model?.applyCapture(capture)
    }

    enum class Status {
        IDLE,
        LOADING,
        LOADED,
    }
}
