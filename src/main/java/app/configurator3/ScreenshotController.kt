package app.configurator3

import app.configurator.ScreenshotNamer.ScreenshotType
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher
import java.io.File

/**
 * The screenshots of the configurator: what the next one is for ([options]), where it stands
 * ([state]) and the last file taken. Work on the configurator goes through [run].
 */
abstract class ScreenshotController : ControllerHolder() {
    var options = Options()
    var state = ScreenshotState.IDLE
    var screenshotFile: File? = null

    /**
     * Runs the action on the bound configurator, at once: PixmapMapper's request takes its options
     * here before the file is written from it.
     */
    fun run(action: (ConfiguratorController) -> Unit) {
        runWithController(action)
    }

    fun updateState(state: ScreenshotState) {
        this.state = state
    }

    /**
     * The file of the screenshot just taken: kept, and shown by the screens (their Loadable side). A
     * project's screenshot goes on with the action that asked for it (the project's share handlers
     * take the file) instead.
     */
    fun saveScreenshot(file: File) {
        screenshotFile = file
        state = ScreenshotState.IDLE
        val input = options.input
        val forProject = options.type.isProjectScreenshot
        run {
            if (!forProject) it.views.loadables.forEach { view -> view.onLoadStart() }
            if (forProject && input != null) {
                AppController.current().projects().importFile(file, input)
            }
        }
    }

    /** What a screenshot is taken for, and the action that asked for it (none for the scripts). */
    class Options(var type: ScreenshotType = ScreenshotType.SCREENSHOT, var input: ActionDispatcher.Action? = null)

    enum class ScreenshotState {
        IDLE,
        REQUESTED,
        WAITING_RESULT,
    }
}
