/*
 * Stores a Double height as the integer screenshot output height parameter; toInt truncates, so
 * 720.9 becomes 720.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

internal object SetScreenshotHeight : (Context, Double) -> Unit {
    override fun invoke(context: Context, height: Double) {
        AppParameters.setIntParameter(context, "SCREENSHOTATOR_OUTPUT_HEIGHT", height.toInt())
    }
}
