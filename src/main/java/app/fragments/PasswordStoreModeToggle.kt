/*
 * Reacts to the store-mode switch: turning it on asks for a password in a dialog, and turning it
 * off runs StoreModeStarterAction with false at once.
 */
package app.fragments

import android.widget.CompoundButton
import app.deeplink.getActivityString
import app.dialog.InputTextDialog
import app.fragments.SettingsController.SettingsDialog.PASSWORD_STORE_MODE
import com.talrerel.quadenix.android.acova.R
import coroutines.ExceptionUtils

class PasswordStoreModeToggle(private val host: SettingsController) : (CompoundButton, Boolean) -> Unit {
    override fun invoke(v: CompoundButton, unused: Boolean) {
        // The parameter named unused is the new checked state.
        if (unused) {
            val dialog = InputTextDialog.create<String>(
                host.getActivityString(R.string.unlock_store_mode),
                host.getActivityString(R.string.unlock),
                ExceptionUtils.toDisplayText(host.getActivityString(R.string.password)),
                host.getActivityString(R.string.please_enter_password_store_mode),
                PASSWORD_STORE_MODE,
            )
            // Back or an outside tap cannot dismiss the dialog, so it closes only through its
            // buttons.
            dialog.isCancelable = false
            // The host checks the entered text, and its storeModeListener receives the positive
            // result.
            dialog.validator = host
            dialog.positiveCallback = host.storeModeListener
            // The tag comes from PASSWORD_STORE_MODE for this host, so the dialog can be found
            // again under that tag.
            dialog.show(host.activity!!.supportFragmentManager, PASSWORD_STORE_MODE.tag(host))
        } else {
            StoreModeStarterAction(host, false).invoke()
        }
    }
}
