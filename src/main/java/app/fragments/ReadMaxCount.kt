/*
 * Reads the cached configuration max count integer parameter and returns it as a Double.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

internal object ReadMaxCount : (Context) -> Double {
    override fun invoke(context: Context): Double {
        return AppParameters.getCachedInt(context, "CONFIGURATION_MAX_COUNT").toDouble()
    }
}
