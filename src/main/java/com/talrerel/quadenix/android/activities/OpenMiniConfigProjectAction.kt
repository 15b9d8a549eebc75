package com.talrerel.quadenix.android.activities

import app.configurator.DisposableRegistry
import app.deeplink.MiniConfigOpener
import app.deeplink.getFlavorString
import app.dialog.InputTextDialog
import app.menu.MenuItem2
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * The drawer's "Open a project": asks for a project code, which [MiniConfigOpener] checks against
 * the mini-config service before opening its configuration in 3D; a refused code shows its error
 * under the field.
 */
internal class OpenMiniConfigProjectAction(
    private val activity: BaseActivity,
) : () -> Unit {
    private val subscriptions = DisposableRegistry()

    override fun invoke() {
        val dialog = InputTextDialog.create<Configuration>(
            activity.getFlavorString(R.string.open_project),
            activity.getFlavorString(R.string.validate),
            activity.getFlavorString(R.string.project_code),
            dialogKey = MenuItem2.ItemType.OPEN_MINICONFIG_PROJECT,
        )
        dialog.validator = MiniConfigOpener(activity, subscriptions)
        dialog.show(activity.supportFragmentManager, MenuItem2.ItemType.OPEN_MINICONFIG_PROJECT.name)
    }
}
