/*
 * Runs a three-step dialog (confirm, wait, result) whose visible section follows the state field.
 * configureBuilder inflates the layout, fills texts from the argument bundle and wires the
 * buttons. The positive button moves to PROCESSING and reports the start to the listener, after
 * which callers set state, result text and button texts and call setNextStateButton to redraw.
 * updateViews fades one container in and the others out per state and toggles cancelability. State
 * and result message are saved across recreation, and a pause during PROCESSING notifies the
 * listener and drops back to START.
 */
package app.dialog

import app.deeplink.TypefaceUtils.getColorCompat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.deeplink.Transition2
import app.deeplink.TypefaceUtils
import app.deeplink.ViewAnimator
import com.talrerel.quadenix.android.acova.R
import ui.widgets.LazyContentHolder
import ui.widgets.ResourceAwareViewHolder

/**
 * Dialog with 3 steps:
 *
 * 1 - Asks for confirmation, lets the user cancel.
 *
 *
 * 2 - Simple "Please wait..." message.
 *
 *
 * 3 - Displays the result of the operation and lets the user dismiss. On top of the "dismiss" button,
 * it can also display a "Retry" button.
 */
class ProcessingDialog : BaseDialogFragment() {
    /**
     * Both callbacks receive the dialog key and the ProcessingIdentifierKey string from the
     * arguments, which may be null.
     */
    interface ProcessingListener {
        fun onProcessingStarted(dialogKey: Any, identifier: String?)
        fun onProcessingPaused(dialogKey: Any, identifier: String?)
    }

    enum class ProcessingState {
        ERROR,
        PROCESSING,
        RESULTS,
        START,
    }

    /**
     * Drives updateViews and is saved in onSaveInstanceState, then restored in onCreate; it
     * defaults to START when nothing was saved.
     */
    var state: ProcessingState = ProcessingState.START
    var resultMessage: String? = null
    var dismissButtonText: String = ""
    /**
     * When this is null, the result step hides the confirm (retry) button entirely.
     */
    var confirmButtonText: String? = null
    var listener: ProcessingListener? = null
    var onConfirmed: (() -> Unit)? = null
    var onDismissed: (() -> Unit)? = null

    /**
     * Once the listener is cleared, startProcessing dismisses the dialog instead of entering the
     * wait step.
     */
    override fun clearCallbacks() {
        super.clearCallbacks()
        listener = null
    }

    /**
     * Holds the views attached in configureBuilder and detached in onDestroyView.
     */
    private val viewHolder = LazyContentHolder<ProcessingViews>()

    class ProcessingViews(root: View) : ResourceAwareViewHolder(root) {
        val confirmationContainer by lazy { findView<View>(R.id.dialog_processing_confirmation_container) }
        val confirmMessage by lazy { findView<TextView>(R.id.dialog_processing_confirm_message) }
        val negativeButton by lazy { findView<TextView>(R.id.dialog_processing_confirm_negative) }
        val positiveButton by lazy { findView<TextView>(R.id.dialog_processing_confirm_positive) }

        val waitingContainer by lazy { findView<View>(R.id.dialog_processing_waiting_container) }
        val waitingMessage by lazy { findView<TextView>(R.id.dialog_processing_waiting_message) }

        val resultContainer by lazy { findView<View>(R.id.dialog_processing_result_container) }
        val resultMessageView by lazy { findView<TextView>(R.id.dialog_processing_result_message) }
        val confirmButton by lazy { findView<TextView>(R.id.dialog_processing_result_button_confirm) }
        val dismissButton by lazy { findView<TextView>(R.id.dialog_processing_result_button_dismiss) }
    }

    /**
     * Read once from the arguments. A missing bundle or key gives false.
     */
    private val autoStart: Boolean by lazy { arguments?.getBoolean("AutoStartKey") ?: false }
    val autoValidate: Boolean by lazy { arguments?.getBoolean("AutoValidateKey") ?: false }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val root: View = LayoutInflater.from(activity).inflate(R.layout.dialog_processing, null, false)
        val arguments: Bundle = requireArguments()
        viewHolder.attach(root, null) { ProcessingViews(it!!) }
        viewHolder.withView {
            // A key absent from the arguments leaves that text null.
            confirmMessage.text = arguments.getString("ConfirmationMessageKey", null)
            negativeButton.text = arguments.getString("ConfirmationNegativeKey", null)
            negativeButton.setOnClickListener { onDismissClicked(this@ProcessingDialog) }
            positiveButton.text = arguments.getString("ConfirmationPositiveKey", null)
            positiveButton.setOnClickListener { this@ProcessingDialog.startProcessing() }

            waitingMessage.text = arguments.getString("WaitingMessageKey", null)

            // In the result step the confirm button reruns processing, while the dismiss button
            // goes through onDismissClicked.
            confirmButton.setOnClickListener { retryProcessing(this@ProcessingDialog) }
            dismissButton.setOnClickListener { onDismissClicked(this@ProcessingDialog) }
        }
        builder.setView(root)
    }

    /**
     * With no listener nobody would do the work, so the dialog closes instead. Inside apply, state
     * and updateViews resolve to the dialog, because the listener interface has neither.
     */
    private fun startProcessing() {
        listener?.apply {
            state = ProcessingState.PROCESSING
            // getDialogKey must return non-null here, or this throws.
            onProcessingStarted(getDialogKey()!!, requireArguments().getString("ProcessingIdentifierKey"))
            updateViews()
        } ?: dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation savedInstanceState is null, so state becomes START and resultMessage
        // becomes an empty string.
        state = savedInstanceState?.getSerializable("CURRENT_STATE_SAVING_KEY") as ProcessingState? ?: ProcessingState.START
        resultMessage = savedInstanceState?.getString("RESULT_MESSAGE_SAVING_KEY") ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewHolder.detach()
    }

    /**
     * Leaving mid-work tells the listener and resets state to START. When the dialog returns,
     * onStart either auto-starts again or shows the confirmation step.
     */
    override fun onPause() {
        super.onPause()
        if (state == ProcessingState.PROCESSING) {
            listener!!.onProcessingPaused(getDialogKey()!!, requireArguments().getString("ProcessingIdentifierKey"))
            state = ProcessingState.START
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("CURRENT_STATE_SAVING_KEY", state)
        outState.putString("RESULT_MESSAGE_SAVING_KEY", resultMessage)
    }

    /**
     * Auto-start applies only from START, so a restored RESULTS or ERROR state is redrawn rather
     * than rerun.
     */
    override fun onStart() {
        super.onStart()
        if (state == ProcessingState.START && autoStart) {
            startProcessing()
        } else {
            updateViews()
        }
    }

    /** Shows the views (and buttons) of the state set from outside. */
    fun setNextStateButton() = updateViews()

    /**
     * Each branch fades one container in and the other two out with hideOnEnd. START uses zero
     * duration so the first layout appears without animation. Only PROCESSING turns off
     * cancelability, so back or an outside tap cannot close the dialog while work runs.
     */
    private fun updateViews() = viewHolder.withView {
        when (state) {
            ProcessingState.START -> {
                isCancelable = true
                ViewAnimator.create(confirmationContainer, Transition2.ALPHA_IN).apply { duration = 0L }.start()
                ViewAnimator.create(waitingContainer, Transition2.ALPHA_OUT)
                        .apply {
                            hideOnEnd = true
                            duration = 0L
                        }
                        .start()
                ViewAnimator.create(resultContainer, Transition2.ALPHA_OUT)
                        .apply {
                            hideOnEnd = true
                            duration = 0L
                        }
                        .start()
            }
            ProcessingState.PROCESSING -> {
                isCancelable = false
                ViewAnimator.create(confirmationContainer, Transition2.ALPHA_OUT)
                        .apply { hideOnEnd = true }
                        .start()
                ViewAnimator.create(waitingContainer, Transition2.ALPHA_IN)
                        .start()
                ViewAnimator.create(resultContainer, Transition2.ALPHA_OUT)
                        .apply { hideOnEnd = true }
                        .start()
            }
            // The result text uses the primary text color, whereas ERROR below uses red and always
            // hides the retry button.
            ProcessingState.RESULTS -> {
                isCancelable = true
                resultMessageView.text = resultMessage
                resultMessageView.setTextColor(requireContext().getColorCompat(R.color.primaryTextColor))
                ViewAnimator.create(confirmationContainer, Transition2.ALPHA_OUT)
                        .apply { hideOnEnd = true }
                        .start()
                ViewAnimator.create(waitingContainer, Transition2.ALPHA_OUT)
                        .apply { hideOnEnd = true }
                        .start()
                confirmButton.text = confirmButtonText
                // For example, confirmButtonText = null hides the button, while any string, even
                // an empty one, shows it.
                confirmButton.visibility =
                    if (confirmButtonText != null) View.VISIBLE
                    else View.GONE
                dismissButton.text = dismissButtonText
                ViewAnimator.create(resultContainer, Transition2.ALPHA_IN).start()
            }
            ProcessingState.ERROR -> {
                isCancelable = true
                resultMessageView.text = resultMessage
                resultMessageView.setTextColor(requireContext().getColorCompat(R.color.red_400))
                ViewAnimator.create(confirmationContainer, Transition2.ALPHA_OUT)
                        .apply { hideOnEnd = true }
                        .start()
                ViewAnimator.create(waitingContainer, Transition2.ALPHA_OUT)
                        .apply { hideOnEnd = true }
                        .start()
                confirmButton.visibility = View.GONE
                dismissButton.text = dismissButtonText
                ViewAnimator.create(resultContainer, Transition2.ALPHA_IN).start()
            }
        }
    }

    companion object {
        private fun onConfirmClicked(dialog: ProcessingDialog) {
            if (dialog.state != ProcessingState.ERROR) dialog.onConfirmed?.invoke()
            dialog.dismiss()
        }

        /**
         * In ERROR the onDismissed callback is skipped, but the dialog closes in every state.
         */
        private fun onDismissClicked(dialog: ProcessingDialog) {
            if (dialog.state != ProcessingState.ERROR) dialog.onDismissed?.invoke()
            dialog.dismiss()
        }

        private fun retryProcessing(dialog: ProcessingDialog) {
            dialog.startProcessing()
        }
    }
}
