/*
 * Reads the cached CONTRAST_VALUE float for a Context and widens it to Double, the type the
 * contrast slider handler takes.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters
import kotlin.jvm.internal.Lambda

object ReadContrastValue : (Context) -> Double, Lambda<Double>(1) {
    override fun invoke(context: Context): Double =
        AppParameters.getCachedFloat(context, "CONTRAST_VALUE").toDouble()
}
