package app.fragments

import android.content.Context
import app.settings.AppParameters

/**
 * Reads the saturation value from the app parameters.
 */
object SaturationReader : (Context) -> Double {
    /**
     * Stored as a float and widened to Double for the function type.
     */
    override fun invoke(context: Context) = AppParameters.getCachedFloat(
        context,
        "SATURATION_VALUE"
    ).toDouble()
}
