/*
 * Returns the TRANSLATION_FILTER_MINCUTOFF setting as a Double; TranslationFilterChange writes the
 * same key with setFloat.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters
import kotlin.jvm.internal.Lambda

object ReadTranslationFilterMinCutoff : (Context) -> Double, Lambda<Double>(1) {
    override fun invoke(context: Context): Double =
        AppParameters.getDouble(context, "TRANSLATION_FILTER_MINCUTOFF")
}
