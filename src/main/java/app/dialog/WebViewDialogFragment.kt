/*
 * Shows a web page in a dialog, optionally behind a confirmation step. configureBuilder inflates
 * the layout, loads the url and keeps a view holder. Once the dialog buttons exist, onDialogShown
 * either shows the confirmation panel with three button labels or goes straight to the page with a
 * single final button. The first positive press during confirmation switches to the page and keeps
 * the dialog open, and the next press dismisses it. All texts and flags are read lazily from the
 * arguments.
 */
package app.dialog

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.TalrerelWebView
import java.util.LinkedHashMap
import ui.widgets.ResourceAwareViewHolder

class WebViewDialogFragment : BaseDialogFragment() {

    companion object {

    }

    private var holder: WebViewHolder? = null

    /**
     * A missing UrlKey throws IllegalStateException on first read in configureBuilder. The other
     * texts default to an empty string, which updateButtons shows as a visible blank button, since
     * only null hides one.
     */
    private val url: String by lazy { requireArguments().getString("UrlKey") ?: throw IllegalStateException("No url to load") }
    private val negativeText2: String by lazy { requireArguments().getString("NegativeTextKey", "") }
    private val neutralText2: String by lazy { requireArguments().getString("NeutralTextKey", "") }
    private val positiveText2: String by lazy { requireArguments().getString("PositiveTextKey", "") }
    private val confirmationMessage: String by lazy { requireArguments().getString("ConfirmationMessageKey", "") }
    private val finalButtonText: String by lazy { requireArguments().getString("FinalButtonTextKey", "") }
    private val needsConfirmation: Boolean by lazy { requireArguments().getBoolean("NeedsConfirmationKey", false) }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val content = LayoutInflater.from(activity).inflate(R.layout.dialog_webview, null, false)
        val holder = WebViewHolder(content)
        holder.confirmationMessageView.text = confirmationMessage
        holder.webView.loadUrlWithHandlers(url, LinkedHashMap())
        holder.webView.resetLoadState()
        holder.webView.setLoadingView(holder.findView(R.id.webview_loading))

        this.holder = holder
        builder.setView(content)
    }

    /**
     * holder.dialog is set here because AlertDialog creates its buttons only once it is shown.
     * Until this runs, updateButtons does nothing because its dialog is null.
     */
    override fun onDialogShown(w: AlertDialog) {
        holder?.let { holder ->
            holder.dialog = w
            if (needsConfirmation) {
                holder.confirmed = false
                holder.updateButtons(positiveText2, neutralText2, negativeText2)
                holder.confirmationView.visibility = View.VISIBLE
                holder.contentView.visibility = View.GONE
            } else {
                holder.showFinalState()
            }
        }
    }

    /**
     * Example with needsConfirmation true: the first press finds confirmed false, so it shows the
     * page and returns false, and the dialog stays open. The second press finds confirmed true and
     * returns true. Without confirmation, or with no holder, it always dismisses.
     */
    override fun shouldDismissOnPositive(): Boolean {
        return holder?.takeIf { needsConfirmation && !it.confirmed }?.let { holder ->
            holder.showFinalState()
            false
        } ?: true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        holder = null
    }

    /**
     * Declared inner so that showFinalState can read the fragment's finalButtonText.
     */
    private inner class WebViewHolder(view: View) : ResourceAwareViewHolder(view) {

        val confirmationView: View by lazy { findView(R.id.dialog_webview_confirmation) }
        val contentView: View by lazy { findView(R.id.dialog_webview_content) }
        val webView: TalrerelWebView by lazy { findView(R.id.webview) as TalrerelWebView }
        val confirmationMessageView: TalrerelTextView by lazy { findView(R.id.dialog_webview_confirmation_message) as TalrerelTextView }
        var dialog: AlertDialog? = null
        var confirmed: Boolean = false

        /**
         * Passing only the positive text hides the neutral and negative buttons through their null
         * defaults.
         */
        fun showFinalState() {
            confirmed = true
            updateButtons(finalButtonText)
            confirmationView.visibility = View.GONE
            contentView.visibility = View.VISIBLE
        }

        fun updateButtons(positiveText: String?, neutralText: String? = null, negativeText: String? = null) {
            dialog?.let { dialog ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).run {
                    if (positiveText == null) visibility = View.GONE
                    else {
                        visibility = View.VISIBLE
                        text = positiveText
                    }
                }
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).run {
                    if (neutralText == null) visibility = View.GONE
                    else {
                        visibility = View.VISIBLE
                        text = neutralText
                    }
                }
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).run {
                    if (negativeText == null) visibility = View.GONE
                    else {
                        visibility = View.VISIBLE
                        text = negativeText
                    }
                }
            }
        }
    }
}
