/*
 * Builds a confirmation dialog by packing its texts and destructive flag into the arguments that
 * BaseDialogFragment reads in onCreate.
 */
package app.dialog

import android.os.Bundle

/** Dialog which displays a confirmation prompt to the user.  */
public class ConfirmDialog : BaseDialogFragment() {

    public companion object {
        public fun create(
            destructive: Boolean,
            title: String,
            message: String,
            positiveText: String,
            negativeText: String? = null,
        ): ConfirmDialog {
            return ConfirmDialog().also {
                it.arguments = Bundle().apply {
                    putBoolean("DestructiveModeKey", destructive)
                    putString("TitleKey", title)
                    putString("MessageKey", message)
                    putString("PositiveTextKey", positiveText)
                    // When this is omitted, NegativeTextKey is absent and the negative button uses
                    // the system Cancel string. CancelButtonKey is never stored, so the negative
                    // button is always shown.
                    negativeText?.let { text ->
                        putString("NegativeTextKey", text)
                    }
                }
            }
        }
    }
}
