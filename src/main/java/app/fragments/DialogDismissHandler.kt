/*
 * Refreshes the settings controller's items whichever button the dialog reports.
 */
package app.fragments

import android.content.DialogInterface

class DialogDismissHandler(private val controller: SettingsController) :
    (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        controller.refreshItems()
    }
}
