package app.fragments

import android.content.Context
import app.settings.AppParameters

/**
 * Stores the rotation filter min cutoff and notifies the settings controller.
 */
class RotationFilterSetter(controller: SettingsController) :
    Function2<Context, Double, Unit> {
    private val settingsController: SettingsController = controller

    override fun invoke(value: Context, setting: Double) {
        // Written on every call, and cancelDownloads follows each write, even when the value is
        // unchanged.
        AppParameters.helpers.setFloatValue(value, setting, "ROTATION_FILTER_MINCUTOFF")
        settingsController.deactivateChooser()
    }
}
