/*
 * Writes the chosen value to the ROTATION_FILTER_BETA float setting, then calls deactivateChooser
 * on the settings controller.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters

class BetaFilterSaver(private val controller: SettingsController) : (Context, Double) -> Unit {
    override fun invoke(context: Context, value: Double) {
        AppParameters.helpers.setFloatValue(context, value, "ROTATION_FILTER_BETA")
        controller.deactivateChooser()
    }
}
