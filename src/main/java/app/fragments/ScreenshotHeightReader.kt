package app.fragments

import android.content.Context
import app.settings.AppParameters

/**
 * Reads the screenshot height value from the app parameters.
 */
object ScreenshotHeightReader : (Context) -> Double {
    /**
     * Stored as an int; widening it to Double is exact.
     */
    override fun invoke(context: Context) = AppParameters.getCachedInt(
        context,
        "SCREENSHOTATOR_OUTPUT_HEIGHT"
    ).toDouble()
}
