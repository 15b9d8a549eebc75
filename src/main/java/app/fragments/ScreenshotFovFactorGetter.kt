/*
 * Reads the screenshot FOV factor, stored as an integer, and returns it as a Double.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object ScreenshotFovFactorGetter : (Context) -> Double {
    override fun invoke(it: Context): Double {
        return AppParameters.getCachedInt(it, "SCREENSHOTATOR_FOV_FACTOR").toDouble()
    }
}
