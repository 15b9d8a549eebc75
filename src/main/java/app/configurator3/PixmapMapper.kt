/*
 * Wraps the captured pixels in a new screenshot request, runs PixmapInfoUpdater on the controller
 * to fill its metadata, and then returns the request.
 */
package app.configurator3

import app.configurator.ScreenshotNamer.ScreenshotRequest
import texture.TextureData.Pixels as CapturedPixmap

/**
 * Adds metadata to pixmap request.
 */
class PixmapMapper(private val controller: ScreenshotController) :
    (CapturedPixmap) -> ScreenshotRequest {
    override fun invoke(it: CapturedPixmap): ScreenshotRequest {
        val result = ScreenshotRequest(it)
        controller.run(PixmapInfoUpdater(controller, result))
        return result
    }
}
