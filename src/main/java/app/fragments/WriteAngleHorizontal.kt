/*
 * Saves a Double angle as the integer horizontal view angle parameter, truncating toward zero, so
 * 45.7 stores 45.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

internal object WriteAngleHorizontal : (Context, Double) -> Unit {
    override fun invoke(context: Context, angle: Double) {
        AppParameters.setIntParameter(context, "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL", angle.toInt())
    }
}
