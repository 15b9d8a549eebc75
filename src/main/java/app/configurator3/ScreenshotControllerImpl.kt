package app.configurator3

import app.configurator.ScreenshotNamer.ScreenshotType
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/**
 * The configurator's screenshot controller: a request builds the screenshot's overlay and turns on
 * the engine's screenshot scene (SearchFlowSupplier); the scene's mode change goes to
 * ScreenshotRequestHandler, which asks for the capture.
 */
class ScreenshotControllerImpl : ScreenshotController() {
    /** Asks for a screenshot of the type; [input] is the action that asked (none for the scripts). */
    fun takeScreenshot(type: ScreenshotType, input: ActionDispatcher.Action?) {
        options = Options(type, input)
        updateState(ScreenshotState.REQUESTED)
        run {
            SearchFlowSupplier(it, it.presenter, it.projectController.buildCameraSettings(),
                AppController.settings.getDimensionDisplayMode())()
        }
    }
}
