package app.configurator3

import app.configurator.ScreenshotNamer.ScreenshotType
import java.io.File

/**
 * The screenshots of the configurator: what the next one is for ([options]), where it stands
 * ([state]) and the last file taken. Work on the configurator goes through [run].
 */
abstract class ScreenshotController : ControllerHolder() {
    var options = Options()
    var state = ScreenshotState.IDLE
    var screenshotFile: File? = null

    /** Runs the action on the bound configurator, on its UI thread. */
    fun run(action: (ConfiguratorController) -> Unit) {
        runControllerOp(action)
    }

    fun updateState(state: ScreenshotState) {
        this.state = state
    }

    /** The file of the screenshot just taken: kept, and shown by the screens. */
    fun saveScreenshot(file: File) {
        screenshotFile = file
        state = ScreenshotState.IDLE
        run { it.showResult(file) }
    }

    /** What a screenshot is taken for. */
    class Options(var type: ScreenshotType = ScreenshotType.SCREENSHOT)

    enum class ScreenshotState {
        IDLE,
        REQUESTED,
        WAITING_RESULT,
    }
}
