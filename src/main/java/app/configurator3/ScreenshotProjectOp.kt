package app.configurator3

import app.commands.CommandSimpleAction
import app.configurator.ScreenshotNamer.ScreenshotType

/** Takes the screenshot as the project's: the engine's screenshot command, for a project file. */
class ScreenshotProjectOp(private val screenshot: ScreenshotController) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        screenshot.options = ScreenshotController.Options(ScreenshotType.PROJECT, screenshot.options.input)
        CommandSimpleAction(3).onDone = null
    }
}
