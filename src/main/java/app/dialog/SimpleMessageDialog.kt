/*
 * Builds a message dialog whose only button is the positive one, since CancelButtonKey is stored
 * as false.
 */
package app.dialog

import android.os.Bundle

/** Simple dialog to display a message.  */
public class SimpleMessageDialog : BaseDialogFragment() {

    public companion object {
        public fun create(
            title: String?,
            message: String,
            positiveText: String?,
        ): SimpleMessageDialog {

            return SimpleMessageDialog().also {
                it.arguments = Bundle().apply {
                    putString("TitleKey", title)
                    putString("MessageKey", message)
                    // A null positiveText means onCreateDialog adds no buttons at all.
                    putString("PositiveTextKey", positiveText)
                    putBoolean("CancelButtonKey", false)
                }
            }
        }
    }
}
