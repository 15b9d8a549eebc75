/*
 * Checked-change listener that enables or disables all screens at once, following the checked
 * state and using the button's context.
 */
package app.fragments

import android.widget.CompoundButton
import parameters.AppParameters.AppParameterHelpers as ScreenSettings

internal object TransparentToggle : (CompoundButton, Boolean) -> Unit {
    override fun invoke(button: CompoundButton, checked: Boolean) {
        ScreenSettings.setAllScreensEnabled(button.context, checked)
    }
}
