/*
 * Fills a screenshot request with the screenshot options and with the output name, naming prefix
 * and folder taken from the script state. Automatic requests also receive the project's first
 * configuration and the scripts' export configuration.
 */
package app.configurator3

import app.configurator.ScreenshotNamer.ScreenshotRequest

/**
 * Stash scripts metadata in the request.
 */
class PixmapInfoUpdater(
    private val controller: ScreenshotController,
    private val result: ScreenshotRequest
) : (ConfiguratorController) -> Unit {
    /**
     * The parameter shadows the constructor property, so this.controller is the
     * ScreenshotController and controller is the ConfiguratorController.
     */
    override fun invoke(controller: ConfiguratorController) {
        result.options = this.controller.options
        if (result.options.type.isAutomatic) {
            // first() throws when the project has no configurations.
            result.configuration = controller.projectController.projectState.project.allConfigurations()
                .first()
            result.exportConfiguration = controller.scripts.configuration
        }
        // Stays null unless a script is active and has a run.
        result.outputName = when {
            controller.scripts.isScriptActive && controller.scripts.scriptRun != null ->
                controller.scripts.scriptRun?.currentItem()?.name
            else -> null
        }
        result.naming = controller.scripts.namingPrefix
        result.resultDirectory = when {
            controller.scripts.isScriptActive -> controller.scripts.scriptRun?.current?.folder
            else -> null
        }
    }
}
