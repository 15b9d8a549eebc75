/*
 * Reads the ROTATION_FILTER_BETA setting as a Double for the given context.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object RotationFilterBetaReader : (Context) -> Double {
    override fun invoke(context: Context): Double =
        AppParameters.helpers.getDouble(context, "ROTATION_FILTER_BETA")
}
