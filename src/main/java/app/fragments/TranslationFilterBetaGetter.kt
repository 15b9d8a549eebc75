/*
 * Returns the translation filter beta setting as a Double, read with getDouble rather than a
 * cached getter.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

object TranslationFilterBetaGetter : (Context) -> Double {
    override fun invoke(it: Context): Double {
        return AppParameters.getDouble(it, "TRANSLATION_FILTER_BETA")
    }
}
