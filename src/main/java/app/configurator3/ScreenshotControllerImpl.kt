package app.configurator3

import app.configurator.ScreenshotNamer.ScreenshotType
import app.ui.callback.ActionDispatcher

/**
 * The configurator's screenshot controller: a request waits for the engine's screenshot mode,
 * which ScreenshotRequestHandler turns into the capture.
 */
class ScreenshotControllerImpl : ScreenshotController() {
    /** Asks for a screenshot of the type; [input] is the action that asked (none for the scripts). */
    fun takeScreenshot(type: ScreenshotType, input: ActionDispatcher.Action?) {
        options = Options(type)
        updateState(ScreenshotState.REQUESTED)
        ScreenshotRequestHandler(this)(true)
    }
}
