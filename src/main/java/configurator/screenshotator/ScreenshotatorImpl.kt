package configurator.screenshotator

import app.configurator.DisposableRegistry
import app.configurator.JobRegistry
import app.configurator3.ConfiguratorController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Runs the screenshot generator's scripts through the controller's scripts, and holds what a
 * running script subscribed to or launched, so a stop drops it.
 */
class ScreenshotatorImpl : Screenshotator {
    var controller: ConfiguratorController? = null
    override var isRunning = false
    val scriptSubscriptions = DisposableRegistry()
    val scriptJobs = JobRegistry(CoroutineScope(SupervisorJob() + Dispatchers.Default))

    fun dispatch(task: (ScreenshotatorImpl) -> Unit) {
        task(this)
    }

    /** Output is left while a zip or result files remain. */
    override fun canClear(): Boolean = controller?.scripts?.isLoading == true

    /** Output can be shared or downloaded once its zip exists. */
    override fun canExport(): Boolean = controller?.scripts?.hasScriptZip() == true

    override fun clearOutput(deleteResults: Boolean, deleteZip: Boolean) {
        val scripts = controller?.scripts ?: return
        scripts.deleteOutputs(deleteZip, deleteResults)
    }

    /** The zip of the outputs goes to the UI, to share. */
    override fun shareOutput(deleteAfter: Boolean) {
        controller?.scripts?.deleteZip(deleteAfter)
    }

    /** The zip of the outputs goes to the UI and stays. */
    override fun downloadOutput() {
        controller?.scripts?.deleteZip(false)
    }
}
