package app.fragments

import android.widget.CompoundButton
import app.settings.AppParameters

/** Switching the general help off turns the automatic help off, and on again. */
internal object GeneralHelpSetter : (CompoundButton, Boolean) -> Unit {
    override fun invoke(button: CompoundButton, checked: Boolean) {
        AppParameters.setBooleanParameter(button.context, "NEVER_DISPLAY_AUTO_HELP_IN_AR", !checked)
    }
}
