package app.eraser

import app.configurator3.ConfiguratorController

/** Shows the eraser's current file once the capture to fix is copied. */
class EraserModeApplierAlt(private val tool: EraserTool) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        tool.pushEraserFile(controller)
    }
}
