package app.fragments

import android.content.Context
import app.settings.AppParameters

/**
 * Reads the rotation filter minimum cutoff parameter.
 */
object RotationCutoffProvider : (Context) -> Double {
    override fun invoke(context: Context): Double {
        // Read on every call, so a changed parameter applies on the next invocation.
        return AppParameters.getDouble(context, "ROTATION_FILTER_MINCUTOFF")
    }
}
