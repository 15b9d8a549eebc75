package com.talrerel.quadenix.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.TalrerelWebView
import com.talrerel.quadenix.core.controller.controllers.quote.QuoteController
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.getFlavorString
import app.deeplink.getHolderString
import app.deeplink.GlideUtils.lockOrientation
import ui.widgets.ResourceAwareViewHolder

/**
 * A simple activity to display a webview form.
 */
class WebViewFormActivity : AppCompatActivity(), TalrerelWebView.LoadingListener {
    /**
     * Parameters of the web form.
     */
    private var formParameters: QuoteController.WebFormParameters? = null

    /**
     * Attributes holder, regrouping all needed children views as props.
     */
    private var formViews: FormViewHolder? = null

    /**
     * This attribute stores the current visual state of the activity.
     * Its value is never given outside of this class, even if it could be redundant with [formViews] status.
     */
    @JvmField
    internal var state = LoadState.IDLE

    /**
     * Re-renders the current state so button enablement follows the client's isLoadable after each
     * loading change.
     */
    override fun onLoadingChanged() {
        this.renderState(this.state)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Replaces the default back animation with a fade.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    public override fun onCreate(
        savedInstanceState: Bundle?,
    ) {
        lockOrientation(this, true)
        super.onCreate(savedInstanceState)
        // Throws if the extra is missing or is not WebFormParameters.
        this.formParameters = intent.getSerializableExtra("WebFormParametersKey") as QuoteController.WebFormParameters
        this.setContentView(R.layout.webview_form_activity)
        val backgroundView = this.findViewById<View>(R.id.webview_background)
        val formViews = FormViewHolder(backgroundView)
        formViews.mainButton.setOnClickListener {
            // The main button retries after a failure and closes the form otherwise.
            if (this.state == LoadState.FAILURE) this.loadUrl() else this.finish()
        }
        formViews.secondaryButton.setOnClickListener { this.finish() }
        // Loading view and listener are set before the first load so that load is tracked.
        formViews.webView.setLoadingView(formViews.loadingView)
        formViews.webView.setLoadingListener(this)
        // For example, title "Quote" and subtitle "Kitchen" give "Quote - Kitchen".
        formViews.titleView.text = StringBuilder(this.formParameters!!.title).append(" - ").append(this.formParameters!!.subtitle)
        // Must be assigned before loadUrl(), which does nothing while formViews is null.
        this.formViews = formViews
        (backgroundView.parent as View).setOnClickListener { this.finish() }
        // Tapping outside the form background, on its parent, also closes the activity.
        this.loadUrl()
    }

    /**
     * Loads the web form into the webview, with callbacks for the success and failure urls.
     */
    fun loadUrl() {
        // Only the field is reset; the buttons are redrawn when the next loading change triggers
        // onLoadingChanged().
        this.state = LoadState.IDLE
        // If the success and failure urls are equal, the failure callback overwrites the success
        // one.
        val urlCallbacks = LinkedHashMap<String, Runnable?>() // This map links an url to a callback
        urlCallbacks[this.getFlavorString(R.string.sender_webview_success_url)] =
            Runnable { this.renderState(LoadState.SUCCESS) } // On success, state change with associated message.
        urlCallbacks[this.getFlavorString(R.string.sender_webview_failure_url)] =
            Runnable { this.renderState(LoadState.FAILURE) } // On failure, state change with associated message.
        this.formViews?.let { views ->
            views.webView.loadUrlWithHandlers(
                views.getHolderString(R.string.sender_webview_main_url) +
                    this.formParameters!!.urlParameters,
                urlCallbacks,
            )
        }
    }

    /**
     * Smartly render a state on state button.
     *
     * @param state The state to render.
     */
    fun renderState(state: LoadState) {
        // Does nothing after onDestroy(), so late webview callbacks cannot touch released views.
        this.formViews?.let { views ->
            this.state = state
            val mainButton = views.mainButton
            val secondaryButton = views.secondaryButton
            var mainButtonText: String
            var isMainButtonEnabled = true
            var isSecondaryButtonEnabled = false
            var secondaryButtonText: String? = null
            when (state) {
                LoadState.FAILURE -> {
                    mainButtonText = views.getHolderString(R.string.retry)
                    // Retry is enabled only when the client reports it can still load.
                    isMainButtonEnabled = !views.webView.client.loading
                    secondaryButtonText = views.getHolderString(android.R.string.cancel)
                    isSecondaryButtonEnabled = true
                }

                // Idle shows only a cancel main button; the secondary button stays hidden and
                // disabled.
                LoadState.IDLE -> mainButtonText = views.getHolderString(android.R.string.cancel)

                LoadState.SUCCESS -> {
                    mainButtonText = views.getHolderString(R.string.close)
                    // Close is likewise gated on the client being loadable.
                    isMainButtonEnabled = !views.webView.client.loading
                }

                else -> throw IllegalArgumentException("Unsupported state : ${this.state}")
            }
            mainButton.text = mainButtonText
            mainButton.isEnabled = isMainButtonEnabled
            ViewAnimator.create(mainButton, Transition2.ALPHA_IN).start()
            secondaryButton.text = secondaryButtonText
            secondaryButton.isEnabled = isSecondaryButtonEnabled
            // The secondary button fades out whenever it has no text, which is the case for IDLE
            // and SUCCESS.
            ViewAnimator.create(secondaryButton, if (secondaryButtonText == null) Transition2.ALPHA_OUT else Transition2.ALPHA_IN).start()
        }
    }

    public override fun onDestroy() {
        // Clearing the views turns later renderState() and loadUrl() calls into no-ops.
        this.formViews = null
        super.onDestroy()
    }

    /**
     * Holds the form view widgets into a single object.
     */
    class FormViewHolder(
        view: View,
    ) : ResourceAwareViewHolder(view) {
        /**
         * Each view is looked up once, on first access, and then cached.
         */
        val webView by lazy { findView(R.id.webview) as TalrerelWebView }
        val titleView by lazy { findView(R.id.webviewform_title) as TalrerelTextView }
        val mainButton by lazy { findView(R.id.webviewform_button_main_button) as TalrerelButton }
        val secondaryButton by lazy { findView(R.id.webviewform_button_secondary_button) as TalrerelButton }
        val loadingView by lazy { findView<View>(R.id.webview_loading) }
    }

    /**
     * Reflects the current visual state of the activity.
     * It is a 1 to 1 relation with the [formViews] state.
     */
    enum class LoadState {
        FAILURE,
        IDLE,
        SUCCESS,
    }

    companion object
}
