package app.fragments

import android.content.Context
import app.settings.AppParameters

/**
 * Reads the rotation filter minimum cutoff parameter.
 */
object RotationCutoffProvider : (Context) -> Any? {
    override fun invoke(context: Context): Any? {
        // Read on every call, so a changed parameter applies on the next invocation.
        return AppParameters.helpers.getInt(context, "ROTATION_FILTER_MINCUTOFF")
    }
}
