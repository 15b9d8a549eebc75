/*
 * Shows a text-input dialog whose positive button runs an asynchronous validator before closing.
 * configureBuilder inflates the input layout and sets its input type and hint from the arguments.
 * shouldDismissOnPositive reads the text, locks the UI and runs validator.execute in an IO
 * coroutine. Back on the main thread it either delivers the result and dismisses, or shows the
 * error and re-enables input. onStop cancels pending validation and unlocks the UI.
 */
package app.dialog

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.callbacks3.AsyncRequest
import app.configurator.JobRegistry
import app.deeplink.getFragmentString
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.acova.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.Serializable

public class InputTextDialog<RESULT> : BaseDialogFragment() {

    private class InputViewHolder(view: View) {
        val inputLayout: TextInputLayout = view.findViewById(R.id.dialog_input_text_inputlayout)
        val editText: EditText = view.findViewById(R.id.dialog_input_text_edittext)
        val progress: View = view.findViewById(R.id.dialog_input_text_progress)
    }

    public var validator: AsyncRequest<RESULT>? = null
    private var viewHolder: InputViewHolder? = null
    /**
     * One registry per dialog instance, on an IO-bound scope, cancelled in onStop.
     */
    private val validationJobs: JobRegistry = JobRegistry(CoroutineScope(Dispatchers.IO))

    override fun clearCallbacks() {
        super.clearCallbacks()
        validator = null
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val root = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_input_text, null, false)
        val inputViewHolder = InputViewHolder(root)

        // Example: passwordMode and allCapsMode both true give TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_CAP_CHARACTERS. Both false give
        // TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_NO_SUGGESTIONS.
        val passwordMode = requireArguments().getBoolean("PasswordModeKey", false)
        var inputType: Int
        if (passwordMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                inputViewHolder.inputLayout.setAutofillHints(View.AUTOFILL_HINT_PASSWORD)
            }
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }

        val allCapsMode = requireArguments().getBoolean("AllCapsModeKey", false)
        if (allCapsMode) {
            inputType = inputType or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        }

        inputViewHolder.editText.inputType = inputType

        inputViewHolder.inputLayout.hint = requireArguments().getString("HintKey")

        inputViewHolder.progress.visibility = View.INVISIBLE

        // Kept so the validation and focus code can reach the views; it stays null until
        // configureBuilder runs.
        viewHolder = inputViewHolder
        builder.setView(root)
    }

    override fun shouldDismissOnPositive(): Boolean {
        // Without views or a validator, the positive button closes the dialog as usual.
        val viewHolder = viewHolder ?: return true
        val v = validator ?: return true
        val text = viewHolder.editText.text?.toString() ?: ""

        // Disables input, clears any old error and disables the positive button, so the text
        // cannot change or be submitted again while validation runs.
        viewHolder.progress.visibility = View.VISIBLE
        viewHolder.inputLayout.isEnabled = false
        viewHolder.inputLayout.error = null
        dialog?.let {
            (it as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
        }
        validationJobs.submitJob("InputTextDialog", Dispatchers.IO) {
            val requestResult = v.execute(text)
            // View updates must run on the main thread, so the validator's outcome is handled only
            // after switching back from IO.
            withContext(Dispatchers.Main) {
                viewHolder.progress.visibility = View.INVISIBLE
                // A non-null result counts as success. A null one is treated as failure, and its
                // code is turned into the error text shown under the field.
                requestResult.result?.let { result ->
                    v.deliverResult(getDialogKey()!!, text, result)
                    dismiss()
                } ?: run {
                    viewHolder.inputLayout.isEnabled = true
                    viewHolder.inputLayout.error = getFragmentString(requestResult.code)
                    (dialog as AlertDialog?)?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true

                    scheduleFocus()
                }
            }
        }
        // Always false on this path: the dialog closes only through dismiss() after a successful
        // validation.
        return false
    }

    private fun scheduleFocus() {
        viewHolder?.let {
            // Focus is requested 200 ms later through postDelayed, not immediately.
            it.editText.postDelayed({ it.editText.requestFocus() }, 200)
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels any validation still running and restores the enabled, idle UI, so a dialog
        // shown again is not stuck with a spinner and a disabled button.
        validationJobs.cancelAll()
        viewHolder?.let {
            it.progress.visibility = View.INVISIBLE
            it.inputLayout.isEnabled = true
        }
        (dialog as AlertDialog?)?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
    }

    override fun onDialogShown(dialog: AlertDialog) {
        super.onDialogShown(dialog)
        scheduleFocus()
    }

    public companion object {
        /**
         * No NegativeTextKey or CancelButtonKey is stored, so onCreate gives this dialog a
         * negative button labelled with the system Cancel string.
         */
        public fun <RESULT : Any?> create(
            title: String,
            positiveText: String,
            hint: String,
            message: String? = null,
            dialogKey: Serializable? = null,
            allCapsMode: Boolean = false,
            passwordMode: Boolean = false,
        ): InputTextDialog<RESULT> {
            return InputTextDialog<RESULT>().also {
                it.arguments = Bundle().apply {
                    putBoolean("DestructiveModeKey", false)
                    putString("TitleKey", title)
                    putString("PositiveTextKey", positiveText)
                    putString("HintKey", hint)
                    putString("MessageKey", message)
                    putSerializable("DialogKey", dialogKey)
                    putBoolean("AllCapsModeKey", allCapsMode)
                    putBoolean("PasswordModeKey", passwordMode)
                }
            }
        }
    }
}
