/*
 * Cancel handler that BaseDialogFragment uses when cancelCallback is null; it does nothing.
 */
package app.dialog

import android.content.DialogInterface

internal object CancelNoopListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        /* noop */
    }
}
