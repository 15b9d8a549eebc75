/*
 * Shows a progress dialog whose message and cancelability come from the arguments written by
 * newInstance. onCreate reads them into fields and sets isCancelable. configureBuilder then picks
 * the cancelable or the plain layout and fills in the message.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.talrerel.quadenix.android.acova.R

class WaitingDialogFragment : BaseDialogFragment() {

    companion object {

        /**
         * The values go into the arguments Bundle rather than into fields, so they survive when
         * the fragment is recreated from saved state.
         */
        fun newInstance(title: String, message: String, cancelable: Boolean): WaitingDialogFragment {

            val fragment = WaitingDialogFragment()

            val arguments = Bundle()
            arguments.putString("TitleKey", title)
            arguments.putString("WaitingMessageKey", message)
            arguments.putBoolean("WaitingCancelableKey", cancelable)
            fragment.arguments = arguments

            return fragment

        }

        fun newInstanceNotCancelable(title: String, message: String): WaitingDialogFragment {
            return newInstance(title, message, false)
        }

    }

    private var waitingMessage: String? = null
    private var cancelable: Boolean = false

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // Both layouts must contain dialog_waiting_message. Otherwise findViewById returns null
        // and the text assignment below throws.
        val content = LayoutInflater.from(activity).inflate(if (cancelable) R.layout.dialog_waiting_cancelable else R.layout.dialog_waiting, null, false)
        val messageView = content.findViewById<TextView>(R.id.dialog_waiting_message)
        messageView.text = waitingMessage

        if (cancelable) {
            content.findViewById<View>(R.id.dialog_waiting_cancel_button).setOnClickListener { }
        }

        builder.setView(content)
    }

    /**
     * onCreate runs before the dialog is built, so waitingMessage and cancelable are set by the time
     * configureBuilder reads them. Without arguments, the dialog shows no message and cannot be
     * cancelled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            waitingMessage = it.getString("WaitingMessageKey", null)
            cancelable = it.getBoolean("WaitingCancelableKey", false)
        }
        isCancelable = cancelable
    }

}
