/*
 * Saves the chosen value as the TRANSLATION_FILTER_BETA setting, then tells the settings
 * controller to deactivate its chooser.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

internal class BetaFilterSetter(
    val fragment: SettingsController
) : (Context, Double) -> Unit {

    override fun invoke(context: Context, value: Double) {
        AppParameters.setFloatValue(context, value, "TRANSLATION_FILTER_BETA")
        fragment.deactivateChooser()
    }
}
