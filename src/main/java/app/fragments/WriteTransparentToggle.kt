/*
 * Checked-change listener that stores the checked state as the transparent screenshot output
 * parameter and only then calls AppController.applyScreenshotFlags.
 */
package app.fragments

import android.widget.CompoundButton
import app.configurator2.AppController
import app.settings.AppParameters

internal object WriteTransparentToggle : (CompoundButton, Boolean) -> Unit {
    override fun invoke(button: CompoundButton, checked: Boolean) {
        AppParameters.setBooleanParameter(button.context, "SCREENSHOTATOR_OUTPUT_TRANSPARENT", checked)
        AppController.applyScreenshotFlags()
    }
}
