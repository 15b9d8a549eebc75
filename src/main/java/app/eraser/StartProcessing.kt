package app.eraser

import app.configurator3.ConfiguratorController
import app.fragments.ActionRunnable
import java.io.File

/**
 * Runs the eraser on the capture's photo (the drawn lines say what to erase) into a new corrected
 * photo, then shows it.
 */
class StartProcessing(private val tool: EraserTool) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        val input = tool.capture?.photoToDisplay()
        val output = File.createTempFile("eraser", ".png").absolutePath
        ActionRunnable(tool, input, output, 4).run()
        tool.pushEraserFile(controller)
    }
}
