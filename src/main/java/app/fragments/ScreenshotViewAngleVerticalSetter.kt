/*
 * Stores the vertical view angle as an integer, truncating toward zero, so 45.7 is saved as 45 and
 * -1.5 as -1.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object ScreenshotViewAngleVerticalSetter : (Context, Double) -> Unit {
    override fun invoke(context: Context, value: Double) {
        AppParameters.setIntParameter(context, "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL", value.toInt())
    }
}
