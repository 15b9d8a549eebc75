package app.visualization.ar

import android.content.DialogInterface

/**
 * The saved-project message's OK button closes it.
 */
object ProjectSavedClick : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
