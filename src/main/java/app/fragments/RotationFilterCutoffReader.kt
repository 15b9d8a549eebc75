/*
 * Reads the ROTATION_FILTER_DCUTOFF setting for the given context and returns it as a Double.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object RotationFilterCutoffReader : (Context) -> Double {
    override fun invoke(context: Context): Double =
        AppParameters.helpers.getDouble(context, "ROTATION_FILTER_DCUTOFF")
}
