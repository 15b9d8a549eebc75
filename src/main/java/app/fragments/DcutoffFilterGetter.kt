/*
 * Reads the TRANSLATION_FILTER_DCUTOFF setting as a Double for the given context.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

internal object DcutoffFilterGetter : (Context) -> Double {

    override fun invoke(context: Context): Double =
        AppParameters.getDouble(context, "TRANSLATION_FILTER_DCUTOFF")
}
