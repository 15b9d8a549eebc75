package app.fragments

import android.content.Context
import app.settings.AppParameters

/**
 * Writes the screenshot width value to the app parameters.
 */
object ScreenshotWidthWriter : (Context, Double) -> Unit {
    /**
     * toInt truncates toward zero, so 1080.9 is stored as 1080.
     */
    override fun invoke(context: Context, value: Double) = AppParameters.setIntParameter(
        context,
        "SCREENSHOTATOR_OUTPUT_WIDTH",
        value.toInt()
    )
}
