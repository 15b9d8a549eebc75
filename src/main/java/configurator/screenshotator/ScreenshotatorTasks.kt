package configurator.screenshotator

import app.configurator3.ConfiguratorController
import scripts.ConfiguratorScriptsImpl

/** The screens show the scripts' new state. */
class ScreenshotatorRefreshTask(private val screenshotator: ScreenshotatorImpl) : (ScreenshotatorImpl) -> Unit {
    override fun invoke(target: ScreenshotatorImpl) {
        screenshotator.controller?.refreshUi()
    }
}

/** A stopped configurator drops the running script's state. */
class ScreenshotatorStopTask(private val screenshotator: ScreenshotatorImpl) : (ScreenshotatorImpl) -> Unit {
    override fun invoke(target: ScreenshotatorImpl) {
        screenshotator.controller?.scripts?.resetState()
    }
}

/** Starts the screenshotator on the controller; gives the folder the results go to. */
class ScreenshotatorStartTask(private val screenshotator: ScreenshotatorImpl) : (ConfiguratorController) -> String {
    override fun invoke(controller: ConfiguratorController): String {
        screenshotator.isRunning = true
        return ConfiguratorScriptsImpl.getResultsPath("")
    }
}

/** Runs the script over the scope. */
class ScriptTask(
    private val screenshotator: ScreenshotatorImpl,
    private val script: ConfiguratorScriptsImpl.ScriptType,
    private val target: ConfiguratorScriptsImpl.DriverScope,
) : (ScreenshotatorImpl) -> Unit {
    override fun invoke(s: ScreenshotatorImpl) {
        val controller = screenshotator.controller ?: return
        val scripts = controller.scripts
        scripts.setScriptType(controller, script)
        scripts.runScript(controller, target)
    }
}
