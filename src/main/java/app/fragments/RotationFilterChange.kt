/*
 * Stores a new value under ROTATION_FILTER_DCUTOFF, narrowed from Double to Float, then asks the
 * settings controller to deactivate the chooser.
 */
package app.fragments

import android.content.Context
import app.settings.AppParameters
import kotlin.jvm.internal.Lambda

class RotationFilterChange(private val settingsController: SettingsController) : (Context, Double) -> Unit, Lambda<Unit>(2) {
    override fun invoke(context: Context, value: Double) {
        AppParameters.setFloat(context, "ROTATION_FILTER_DCUTOFF", value.toFloat())
        settingsController.deactivateChooser()
    }
}
