package app.configurator3

import java.io.File

/**
 * After a file is obtained, handle it.
 */
class FileResultHandler(private val controller: ScreenshotController) :
    (File) -> Unit {
    override fun invoke(file: File) {
        try {
            controller.saveScreenshot(file)
        } finally {
            // Resets the chooser even if saving throws; the exception still propagates.
            controller.run(ViewRefreshAction)
        }
    }
}
