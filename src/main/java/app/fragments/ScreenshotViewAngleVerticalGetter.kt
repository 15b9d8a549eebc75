/*
 * Reads the screenshot vertical view angle, an integer setting, and returns it as a Double.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object ScreenshotViewAngleVerticalGetter : (Context) -> Double {
    override fun invoke(it: Context): Double {
        return AppParameters.getCachedInt(it, "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL").toDouble()
    }
}
