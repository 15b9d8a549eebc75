/*
 * Stores a new value under TRANSLATION_FILTER_MINCUTOFF, narrowed from Double to Float, then asks
 * the settings controller to deactivate the chooser; ReadTranslationFilterMinCutoff reads it back.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters
import kotlin.jvm.internal.Lambda

class TranslationFilterChange(private val settingsController: SettingsController) : (Context, Double) -> Unit, Lambda<Unit>(2) {
    override fun invoke(context: Context, value: Double) {
        AppParameters.setFloat(context, "TRANSLATION_FILTER_MINCUTOFF", value.toFloat())
        settingsController.deactivateChooser()
    }
}
