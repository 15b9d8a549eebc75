package app.fragments

import app.deeplink.ViewStyleHelper.hideKeyboard
import app.settings.AppParameters

internal class StoreModeStarterAction(
    val fragment: SettingsController,
    val enabled: Boolean
) : () -> Unit {

    override fun invoke() {
        // The mode is persisted first, then the settings re-read it, the keyboard is hidden and
        // the delayed action registered. Needs an attached activity.
        AppParameters.setStoreMode(fragment.activity!!, enabled)
        fragment.refreshItems()
        hideKeyboard(fragment.activity!!.currentFocus)
        fragment.subscriptions.replaceWith("StoreModeStarter", StoreModeDelayAction(fragment))
    }
}
