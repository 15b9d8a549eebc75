/*
 * Saves a Double as the integer FOV factor; toInt truncates toward zero, so 2.9 is stored as 2.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object ScreenshotFovFactorSetter : (Context, Double) -> Unit {
    override fun invoke(context: Context, value: Double) {
        AppParameters.setIntParameter(context, "SCREENSHOTATOR_FOV_FACTOR", value.toInt())
    }
}
