/*
 * Returns the cached LUMINOSITY_VALUE float setting for the context, widened to Double.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object LuminosityReader : (Context) -> Double {
    override fun invoke(context: Context): Double =
        AppParameters.getCachedFloat(context, "LUMINOSITY_VALUE").toDouble()
}
