/*
 * Finishes dialog setup once the window appears: it makes the window focusable again, attaches the
 * fragment's own listeners to the three buttons, then passes the dialog to the owner's
 * onDialogShown.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import app.listeners.NeutralButtonListener

internal class DialogShowListener(
    private val owner: BaseDialogFragment,
    private val alertDialog: AlertDialog,
) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        // Clearing the flag alone does not reach a window already on screen. updateViewLayout
        // pushes the changed attributes, and only while the decor view is attached.
        owner.dialog?.window?.let { window ->
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            val windowManager = owner.requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if (window.decorView.isAttachedToWindow) {
                windowManager.updateViewLayout(
                    window.decorView,
                    window.attributes
                )
            }
        }
        // Setting a click listener on the button view replaces AlertDialog's own button handling,
        // so these buttons no longer dismiss the dialog by themselves.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener(
            ButtonClickListener(owner, di, 0)
        )
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener(
            NeutralButtonListener(owner, di, 4)
        )
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener(
            ButtonClickListener(owner, di, 1)
        )
        owner.onDialogShown(alertDialog)
    }
}
