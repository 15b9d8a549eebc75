/*
 * Turns fragment arguments into alert-dialog settings and builds an AlertDialog from them.
 * onCreate copies the arguments into the public fields, and onCreateDialog builds the dialog from
 * those fields. Subclasses add content through configureBuilder, and the window is created
 * non-focusable. DialogShowListener then clears that flag when the dialog is shown, wires the
 * buttons and calls onDialogShown. Cancelling goes to cancelCallback, and scope is disposed at
 * each stop.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.configurator.DisposableRegistry
import com.talrerel.quadenix.android.acova.R

/**
 * Base class for the application's alert dialogs, configured through the fragment arguments.
 */
public abstract class BaseDialogFragment : DialogFragment() {

    /**
     * These fields are overwritten in onCreate whenever arguments are present, so values assigned
     * directly before then only survive when there are no arguments.
     */
    public var destructive: Boolean = false
    public var title: String? = null
    public var message: String? = null
    public var positiveText: String? = null
    public var neutralText: String? = null
    public var negativeText: String? = null
    public var showCancelButton: Boolean = true
    public val scope: DisposableRegistry = DisposableRegistry()

    public var positiveCallback: ((DialogInterface, Int) -> Unit)? = null
    public var cancelCallback: ((DialogInterface) -> Unit)? = null

    public open fun clearCallbacks() {
        cancelCallback = null
        positiveCallback = null
    }

    /**
     * Final, so every cancel reaches cancelCallback, or the no-op listener when that callback is
     * null.
     */
    final override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (cancelCallback ?: CancelNoopListener).invoke(dialog)
    }

    override fun onStop() {
        super.onStop()
        // Called on every stop, not only when the fragment is destroyed.
        scope.disposeAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            destructive = it.getBoolean("DestructiveModeKey", false)
            showCancelButton = it.getBoolean("CancelButtonKey", true)
            title = it.getString("TitleKey", null)
            message = it.getString("MessageKey", null)
            positiveText = it.getString("PositiveTextKey", null)
            // When the arguments lack NegativeTextKey, the negative label falls back to the system
            // Cancel string. Without any arguments only this default is set, and the other fields
            // keep their initial values.
            negativeText = it.getString("NegativeTextKey", getString(android.R.string.cancel))
            neutralText = it.getString("NeutralTextKey", null)
        } ?: run {
            negativeText = getString(android.R.string.cancel)
        }
    }

    /**
     * Throws when the fragment has no arguments, and returns null when no DialogKey was stored.
     */
    public fun getDialogKey(): Any? = requireArguments().getSerializable("DialogKey")

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = if (destructive) AlertDialog.Builder(
            requireActivity(),
            R.style.TalrerelDestructiveDialog
        ) else AlertDialog.Builder(requireActivity())

        builder.setTitle(title)
        builder.setMessage(message)

        // Buttons are added only when positiveText is set. With it null, neither the negative nor
        // the neutral button is added, even if their texts are present.
        positiveText?.let {
            builder.setPositiveButton(it, null)
            if (showCancelButton) {
                builder.setNegativeButton(negativeText, null)
            }
            neutralText?.let { builder.setNeutralButton(it, null) }
        }
        // Called after the standard buttons are set and before create, so overrides can still add
        // a view or change buttons on the builder.
        configureBuilder(builder)

        val dialog = builder.create()
        // The window starts non-focusable; DialogShowListener clears this flag once the dialog is
        // shown.
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        // Below Android R the dialog's decor view copies the activity's system UI visibility
        // flags, so both windows use the same bar settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            dialog.window!!.decorView.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility
        }

        dialog.setOnShowListener(DialogShowListener(this, dialog))
        return dialog
    }

    public open fun configureBuilder(builder: AlertDialog.Builder) = Unit
    public open fun shouldDismissOnPositive(): Boolean = true

    public open fun onDialogShown(dialog: AlertDialog) = Unit

    public companion object {
        public const val DEFAULT_VALUE: Int = 0
    }
}
