/*
 * Reads the cached horizontal view angle integer parameter for a Context and widens it to Double.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

internal object ReadAngleHorizontal : (Context) -> Double {
    override fun invoke(context: Context): Double {
        return AppParameters.getCachedInt(context, "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL").toDouble()
    }
}
