package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator3.ConfiguratorController
import scripts.ConfiguratorScriptsImpl.DriverScope as ReportOptions
import scripts.ConfiguratorScriptsImpl.ScriptType

/**
 * Mount a new configuration production script using given [configuration] and [selection].
 */
class StartScriptOp(
    /** Way to communicate with other script operations. */
    private val controller: ConfiguratorScriptsImpl,
    /** Base operation code to execute. */
    private val configuration: ScriptType,
    /** How to select the products to process. */
    private val selection: ReportOptions,
) : (ConfiguratorController) -> Unit {
    override fun invoke(operation: ConfiguratorController) {
        // Does nothing while a script is already set, so a second start is ignored.
        if (controller.script != null) return
        runCatching {
            controller.run {
                // Outputs are kept only when the current script run sets keepOutputBetweenRuns to
                // true. That flag is read before clearState().
                deleteOutputs(true, scriptRun?.keepOutputBetweenRuns != true)
                resetState()
                startTime = ConfiguratorScriptsImpl.appendLog(logLines, "Starting script at")
                setScriptType(operation, this@StartScriptOp.configuration)
                driver = selection
                // script!! relies on setScriptType having set a script; otherwise the exception
                // goes to reportErrorFor. The display is flushed only for screenshot scripts.
                if (script!!.screenshot != null) {
                    runControllerOp(FlushControllerOp)
                }
                runScript(operation, selection)
            }
        }.onFailure { controller.reportError(operation, it) }
    }
}
