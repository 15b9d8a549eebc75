/*
 * Shows the dialog picked by a DialogManager.DialogType on the HomeScreen's activity, and does
 * nothing while the screen's overlay helper reports no waiting dialog shown. If the cached
 * IS_AR_CORE_AVAILABLE flag is true, LOADING_WITH_AR_HELP becomes plain LOADING; otherwise it
 * posts an action to the overlay container instead of showing a fragment. Each listed type maps to
 * one fragment: a waiting dialog, a confirm or message dialog with a fixed positive click handler,
 * a rating dialog or a web-view dialog. Any other type throws IllegalArgumentException. The
 * fragment's cancelability and cancel callback are set last, then it is shown under a tag from the
 * overlay helper and committed at once.
 */
package app.fragments

import android.os.Bundle
import app.configuration.DialogManager
import app.deeplink.getFlavorString
import app.dialog.BaseDialogFragment
import app.dialog.ConfirmDialog
import app.dialog.RatingDialogFragment
import app.dialog.SimpleMessageDialog
import app.dialog.WaitingDialogFragment
import app.dialog.WebViewDialogFragment
import app.functional.Callback
import app.settings.AppParameters
import app.visualization.ar.DialogConfirmCallback
import app.visualization.ar.MaximumConfigReachedClick
import app.visualization.ar.ProjectNeedsCreationClick
import app.visualization.ar.ProjectNeedsSavingClick
import app.visualization.ar.ProjectSavedClick
import app.visualization.ar.StoreFeedbackDialogClick
import com.talrerel.quadenix.android.acova.R
import kotlin.jvm.internal.Lambda

/**
 * screen supplies the activity, fragment manager and overlay helper, and dialogType picks the
 * dialog. listener can end up as the cancel callback, either raw or wrapped, depending on the
 * type.
 */
class ShowDialogAction(
    private val screen: HomeScreen,
    private val dialogType: DialogManager.DialogType,
    private val listener: Callback?
) : () -> Unit, Lambda<Unit>(0) {
    override fun invoke() {
        val overlayManager = screen.overlayController
        val context = screen.activity!!
        val fm = screen.activity!!.supportFragmentManager
        // Starts as the raw listener, and the five wrapping branches below replace it.
        var finalCallback = listener

        // HomeScreen sets this flag in onStart and clears it in onPause, so a request that arrives
        // after onPause is dropped rather than queued.
        if (!screen.overlayController.waitingDialogShown) return

        // The flag is read only for LOADING_WITH_AR_HELP, and for every other type it stays false
        // and plays no part.
        val isARCoreAvailable = if (dialogType == DialogManager.DialogType.LOADING_WITH_AR_HELP) {
            AppParameters.getCachedBoolean(context, "IS_AR_CORE_AVAILABLE")
        } else false

        // For example, LOADING_WITH_AR_HELP with the flag true becomes LOADING and gets the
        // loading waiting dialog. With the flag false it stays unchanged and takes the
        // posted-action branch below.
        val type = when {
            dialogType == DialogManager.DialogType.LOADING_WITH_AR_HELP
                    && isARCoreAvailable -> DialogManager.DialogType.LOADING
            else -> dialogType
        }

        if (type == DialogManager.DialogType.LOADING_WITH_AR_HELP) {
            // container!! throws unless HomeScreen.onStart has set the container. The action runs
            // later from the view's UI message queue, and this branch sets up no fragment,
            // cancelability or callback.
            overlayManager.viewHolder.container!!.post(
                androidx.window.embedding.PostedAction(
                    overlayManager,
                    context,
                    12
                )
            )
        } else {
            // Dialogs are non-cancellable unless a branch opts in; only the confirm, message and
            // cancellable processing types do.
            var isCancellable = false
            // PROCESSING, SCREENSHOT, CAPTURE, WHITE_PAGE_PHOTO, LOADING and SAVING differ only in
            // title string, and SCREENSHOT and WHITE_PAGE_PHOTO share the same pair. All of them
            // stay non-cancellable, and their cancel callback is the raw listener.
            var dialog: BaseDialogFragment = when (type) {
                DialogManager.DialogType.PROCESSING -> WaitingDialogFragment.newInstanceNotCancelable(
                    context.getFlavorString(R.string.processing),
                    context.getFlavorString(R.string.please_wait)
                )
                // This is the only waiting dialog built with newInstance and true. setCancelable
                // below gets true as well, and its cancel callback stays the raw, unwrapped
                // listener.
                DialogManager.DialogType.PROCESSING_CANCELABLE -> {
                    isCancellable = true
                    WaitingDialogFragment.newInstance(
                        context.getFlavorString(R.string.processing),
                        context.getFlavorString(R.string.please_wait),
                        true
                    )
                }
                DialogManager.DialogType.SCREENSHOT -> WaitingDialogFragment.newInstanceNotCancelable(
                    context.getFlavorString(R.string.saving_picture),
                    context.getFlavorString(R.string.please_wait)
                )
                DialogManager.DialogType.CAPTURE -> WaitingDialogFragment.newInstanceNotCancelable(
                    context.getFlavorString(R.string.screen_shot),
                    context.getFlavorString(R.string.please_wait)
                )
                DialogManager.DialogType.WHITE_PAGE_PHOTO -> WaitingDialogFragment.newInstanceNotCancelable(
                    context.getFlavorString(R.string.saving_picture),
                    context.getFlavorString(R.string.please_wait)
                )
                DialogManager.DialogType.LOADING -> WaitingDialogFragment.newInstanceNotCancelable(
                    context.getFlavorString(R.string.loading),
                    context.getFlavorString(R.string.please_wait)
                )
                DialogManager.DialogType.SAVING -> WaitingDialogFragment.newInstanceNotCancelable(
                    context.getFlavorString(R.string.saving),
                    context.getFlavorString(R.string.please_wait)
                )
                // This is a confirm dialog whose positive button runs ProjectNeedsCreationClick.
                // Wrapping the listener makes finalCallback non-null even when listener is null.
                DialogManager.DialogType.PROJECT_NEEDS_CREATION -> {
                    isCancellable = true
                    finalCallback = Callback { listener?.call() }
                    ConfirmDialog.create(
                        false,
                        context.getFlavorString(R.string.project),
                        context.getFlavorString(R.string.sentence_project_needs_creation),
                        context.getFlavorString(R.string.save),
                        context.getFlavorString(R.string.close)
                    )
                        .apply {
                            positiveCallback = ProjectNeedsCreationClick
                        }
                }
                // Same shape as PROJECT_NEEDS_CREATION, but with the needs-saving sentence and
                // ProjectNeedsSavingClick.
                DialogManager.DialogType.PROJECT_NEEDS_SAVING -> {
                    isCancellable = true
                    finalCallback = Callback { listener?.call() }
                    ConfirmDialog.create(
                        false,
                        context.getFlavorString(R.string.project),
                        context.getFlavorString(R.string.sentence_project_needs_saving),
                        context.getFlavorString(R.string.save),
                        context.getFlavorString(R.string.close)
                    ).apply {
                        positiveCallback = ProjectNeedsSavingClick
                    }
                }
                // A message dialog with one OK button bound to ProjectSavedClick, cancellable,
                // with a wrapped listener.
                DialogManager.DialogType.PROJECT_SAVED -> {
                    isCancellable = true
                    finalCallback = Callback { listener?.call() }
                    SimpleMessageDialog.create(
                        context.getFlavorString(R.string.project),
                        context.getFlavorString(R.string.sentence_success_saved),
                        context.getFlavorString(android.R.string.ok)
                    ).apply {
                        positiveCallback = ProjectSavedClick
                    }
                }
                // Same shape as PROJECT_SAVED, but with a warning title, the furniture-limit
                // sentence and MaximumConfigReachedClick.
                DialogManager.DialogType.MAXIMUM_CONFIG_REACHED -> {
                    isCancellable = true
                    finalCallback = Callback { listener?.call() }
                    SimpleMessageDialog.create(
                        context.getFlavorString(R.string.warning),
                        context.getFlavorString(R.string.sentence_furniture_limit),
                        context.getFlavorString(android.R.string.ok)
                    ).apply {
                        positiveCallback = MaximumConfigReachedClick
                    }
                }
                // Configured only through its arguments bundle, with CancelButtonKey set to false.
                // It stays non-cancellable and gets a cancel callback only when listener is
                // non-null.
                DialogManager.DialogType.RATING -> RatingDialogFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("CancelButtonKey", false)
                    }
                }
                // Unlike the other message dialogs, this one sets no positiveCallback, so the
                // wrapped listener is attached only as the cancel callback.
                DialogManager.DialogType.PRICE_DETAILS -> {
                    isCancellable = true
                    finalCallback = Callback { listener?.call() }
                    val title = context.getFlavorString(R.string.price)
                    val message = context.getFlavorString(R.string.sentence_price_info)
                    val okButtonText = context.getFlavorString(android.R.string.ok)
                    SimpleMessageDialog.create(title, message, okButtonText)
                }
                // All strings are resolved from the context first and passed as plain text under
                // fixed argument keys, with NeedsConfirmationKey true. The dialog stays
                // non-cancellable, uses the raw listener, and its positive click runs
                // StoreFeedbackDialogClick.
                DialogManager.DialogType.STORE_FEEDBACK -> {
                    val title = context.getFlavorString(R.string.website_in_menu)
                    val confirmationMessage =
                        context.getFlavorString(R.string.sentence_store_feedback_message)
                    val negativeText = context.getFlavorString(R.string.no)
                    val positiveText = context.getFlavorString(R.string.yes)
                    val neutralText = context.getFlavorString(R.string.sentence_change_customer)
                    val finalButtonText = context.getFlavorString(R.string.exit)
                    val url = context.getFlavorString(R.string.web_link)
                    WebViewDialogFragment().apply {
                        arguments = Bundle().apply {
                            putString("TitleKey", title)
                            putString("ConfirmationMessageKey", confirmationMessage)
                            putString("PositiveTextKey", positiveText)
                            putString("NegativeTextKey", negativeText)
                            putString("NeutralTextKey", neutralText)
                            putString("UrlKey", url)
                            putString("FinalButtonTextKey", finalButtonText)
                            putBoolean("NeedsConfirmationKey", true)
                        }
                    }.apply {
                        positiveCallback = StoreFeedbackDialogClick
                    }
                }
                else -> throw IllegalArgumentException("Unsupported dialog type : $type")
            }

            // Applied after the when, so each branch only has to set the flag. For example, RATING
            // keeps false, and PRICE_DETAILS gets true.
            dialog.setCancelable(isCancellable)

            // A cancel callback is attached only when there is a listener. Cancellable types get
            // the wrapped listener, except the cancellable processing type; all others get the raw one.
            finalCallback?.run {
                // The five wrapping types always reach this point with a callback, and if listener
                // is null, cancelling calls nothing. The other types skip this step when listener
                // is null.
                dialog.cancelCallback = DialogConfirmCallback(this)
            }

            dialog.show(fm, overlayManager.waitingDialogTag(type))
            // Executing pending transactions commits the show synchronously, so the fragment is in
            // the FragmentManager under its tag when invoke returns.
            fm.executePendingTransactions()
        }
    }
}
