package app.dialog

import android.content.DialogInterface
import android.view.View

/**
 * The positive (kind 0) or negative (any other kind) button of [owner]'s dialog. The callback is
 * told which button was hit, then the dialog is dismissed; a positive click first asks the dialog
 * whether it closes (an input dialog validates its text before).
 */
class ButtonClickListener(
    private val owner: BaseDialogFragment,
    private val dialog: DialogInterface,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (kind == 0) {
            if (owner.shouldDismissOnPositive()) {
                owner.positiveCallback?.invoke(dialog, DialogInterface.BUTTON_POSITIVE)
                owner.dismiss()
            }
        } else {
            owner.positiveCallback?.invoke(dialog, DialogInterface.BUTTON_NEGATIVE)
            owner.dismiss()
        }
    }
}
