package configurator.editors

import app.configurator3.ConfiguratorController
import app.eraser.ConfiguratorCapturesImpl
import app.eraser.EraserFix
import app.eraser.LineEditorActions
import app.tracking.Initialization
import configurator.managers.TaskManager
import kotlinx.coroutines.delay

/**
 * The configurator's photo editors, bound with the controller.
 */
class PhotoEditorsImpl : TaskManager<PhotoEditorsImpl>(), PhotoEditors {
    override val eraser = EraserFix()
    override val lineEditor = LineEditorActions()
    val captures = ConfiguratorCapturesImpl()

    override var isTracking = false
    override var isRequestingPermission = false

    override fun bind(controller: ConfiguratorController) {
        super.bind(controller)
        eraser.controller = controller
        lineEditor.controller = controller
        captures.controller = controller
    }

    override fun unbind() {
        eraser.controller = null
        lineEditor.controller = null
        captures.controller = null
        super.unbind()
    }

    /** The screens redraw the editors' state. */
    override fun refresh() {
        controller?.refreshUi()
    }

    /**
     * Follows the AR session while in AR: the editors learn when tracking starts or stops. Runs
     * until its job is cancelled.
     */
    suspend fun observeArSession() {
        while (true) {
            val controller = controller ?: return
            val tracking = controller.projectController.searchState == Initialization.TrackingPhase.TRACKING
            if (tracking != isTracking) {
                isTracking = tracking
                controller.runOnUiThread { refresh() }
            }
            delay(AR_POLL_MS)
        }
    }

    private companion object {
        const val AR_POLL_MS = 500L
    }
}
