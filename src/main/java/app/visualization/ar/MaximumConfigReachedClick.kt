package app.visualization.ar

import android.content.DialogInterface

/**
 * The furniture-limit warning's OK button closes it.
 */
object MaximumConfigReachedClick : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
