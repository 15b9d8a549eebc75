package configurator.managers

import app.tracking.Initialization

/**
 * Follows the AR tracking state: tracking hides the warning; otherwise a warning becomes pending
 * and shows after the delay (at once when [immediate]).
 */
class ArStateTask(
    private val arState: Initialization.TrackingPhase,
    private val warnings: Warnings,
    private val immediate: Boolean,
) : (Warnings) -> Unit {
    override fun invoke(target: Warnings) {
        val controller = warnings.controller ?: return
        val data = controller.configuratorData()
        if (arState == Initialization.TrackingPhase.TRACKING) {
            warnings.timer.cancel(Warnings.Status.PENDING)
            data.warningStatus = Warnings.Status.IDLE
            data.warningVisibility = Warnings.Visibility.HIDDEN
            return
        }
        if (data.warningStatus != Warnings.Status.IDLE) return
        data.warningStatus = Warnings.Status.PENDING
        warnings.timer.schedule(Warnings.Status.PENDING, if (immediate) 0L else Warnings.DELAY_MS) {
            data.warningStatus = Warnings.Status.SHOWN
            data.warningVisibility = Warnings.Visibility.VISIBLE
            controller.runOnUiThread { controller.refreshUi() }
        }
    }
}

/** Drops pending and shown warnings (on a mode change). */
object ClearWarningsTask : (Warnings) -> Unit {
    override fun invoke(warnings: Warnings) {
        warnings.timer.cancel(Warnings.Status.PENDING)
        val data = warnings.controller?.configuratorData() ?: return
        data.warningStatus = Warnings.Status.IDLE
        data.warningVisibility = Warnings.Visibility.HIDDEN
    }
}
