/*
 * Adapts a Callback to a dialog-listener function, ignoring the dialog and just calling the
 * callback.
 */
package app.visualization.ar

import android.content.DialogInterface
import app.functional.Callback as NoArgAction

class DialogConfirmCallback
    (private val callback: NoArgAction) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        callback.call()
    }

}
