/*
 * Reads the screenshot output width, stored as an integer, and returns it as a Double.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object ScreenshotOutputWidthGetter : (Context) -> Double {
    override fun invoke(it: Context): Double {
        return AppParameters.getCachedInt(it, "SCREENSHOTATOR_OUTPUT_WIDTH").toDouble()
    }
}
