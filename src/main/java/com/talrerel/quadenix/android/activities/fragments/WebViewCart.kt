/*
 * Shows a cart or JS form page in a WebView. On the first page load it passes content from a
 * controller to a JavaScript function in that page. The URL and the function name are each picked
 * once, lazily, from the session's form type. onCreateView loads the page, and the page callbacks
 * update the navigation buttons and send the content. Back presses walk the page history before
 * removing the fragment through dismiss.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.configurator2.AppController
import app.project.callbacks.ProjectFormType
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelWebView
import app.search.ui.RecapView as SenderController
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler
import app.deeplink.getFragmentString
import app.deeplink.getHolderString
import app.quote.QuoteController
import titles.CloseTitleContainer
import ui.widgets.ResourceAwareViewHolder
import java.util.LinkedHashMap
import java.util.Objects
import org.json.JSONObject

class WebViewCart : BaseFragment<WebViewCart.CartViewHolder>(), TalrerelWebView.PageChangeListener {
    /**
     * The page loaded URL to display to user.
     */
    private val cartUrl: String? by lazy {
        // JS form sessions read the URL from a string resource, where a blank value becomes null;
        // other sessions ask the QuoteController for the cart URL.
        when (AppController.getSession()) {
            ProjectFormType.WEBVIEW_JS_FORM, ProjectFormType.WEBVIEW_JS_FORM_WITH_PHOTO -> {
                val url: String = getFragmentString(R.string.web_form_js_link)
                if (url.isBlank()) null else url
            }
            else -> (AppController.getQuoteOperations() as QuoteController).getCartUrl()
        }
    }

    private val jsFunctionName: String? by lazy {
        // Picks the page function that receives the content, using the same session test as
        // cartUrl.
        when (AppController.getSession()) {
            ProjectFormType.WEBVIEW_JS_FORM, ProjectFormType.WEBVIEW_JS_FORM_WITH_PHOTO -> {
                getFragmentString(R.string.web_form_js_function)
            }
            else -> getFragmentString(R.string.web_cart_js_function)
        }
    }

    /**
     * The controller providing the data sent to the loaded page.
     */
    private val sender: SenderController
        get() = messageDisplay!!.createAdapter(targetedController!!) as SenderController

    /**
     * Whether the data was already sent to the loaded page.
     */
    private var cartLoaded: Boolean = false
    override fun createViewHolder(root: View): WebViewCart.CartViewHolder {
        return CartViewHolder(root)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root: View = inflateView(
            inflater,
            container,
            savedInstanceState,
            R.layout.fragment_webview_cart
        )
        withView<CartViewHolder> {
            val cart = cartUrl
            // Without a URL an error is reported and nothing else in the view is set up.
            if (cart == null) {
                val handler: ReportHandler = messageDisplay!!
                val errorReport = ErrorReport.from(IllegalArgumentException("No cart url to display."))
                handler.handle(errorReport.state)
            } else {
                previousButton.setOnClickListener { withView<CartViewHolder> { webView.goBack() } }
                nextButton.setOnClickListener { withView<CartViewHolder> { webView.goForward() } }
                webView.resetLoadState()
                webView.setLoadingView(findView(R.id.webview_loading))
                webView.setPageChangeListener(this@WebViewCart)
                // The page is requested only after the loading view is set and this fragment is
                // the page listener.
                webView.loadUrlWithHandlers(cart, LinkedHashMap())
                closeTitle.setCloseVisible(true)
                closeTitle.setTitle(getHolderString(R.string.buy), false)
            }
            Unit
        }
        return root
    }

    override fun onPageVisible() {
        withView(NavigationStateAction)
    }

    override fun onPageLoaded() {
        // Content is sent once per fragment instance; later page loads, including back and forward
        // steps, return here.
        if (cartLoaded) {
            return
        }
        withView<CartViewHolder> {
            // The sender getter asks messageDisplay for a new controller on each access.
            val content: String = sender.buildContent()
            // Passed as a quoted string literal, so quotes, backslashes and line breaks in the
            // content reach the page as they are.
            val call: String = jsFunctionName + "(" + JSONObject.quote(content) + ")"
            // For a function named f and content {"a":1}, this runs f("{\"a\":1}") in the page
            // with no result callback; cartLoaded is set only afterwards.
            webView.evaluateJavascript("javascript:" + call, null)
            cartLoaded = true
            Unit
        }
    }

    override fun isSelected(): Boolean {
        // BackNavigationAction steps back in the page history; when it reports false, or the
        // FalseSupplier fallback gives false, the cart is dismissed. True is always returned, so
        // the press is always consumed.
        if (!withViewOr(FalseSupplier, BackNavigationAction)) {
            dismiss(requireActivity())
        }
        return true
    }

    inner class CartViewHolder(root: View) : ResourceAwareViewHolder(root) {
        /**
         * The holder's views are looked up on first access, not in onCreate.
         */
        val webView: TalrerelWebView by lazy { findView(R.id.webview) }

        val closeTitle: CloseTitleContainer by lazy {
            // The close button removes the cart fragment through dismiss.
            CloseTitleContainer(findView(R.id.fragment_webview_cart_close_title_container)) {
                dismiss(requireActivity())
            }
        }

        val previousButton: TalrerelImageButton by lazy { findView(R.id.webview_previous) }

        val nextButton: TalrerelImageButton by lazy { findView(R.id.webview_next) }

        override fun onCreate(savedInstanceState: Bundle?) {
            // Forces the lazy closeTitle to be created and passes the saved state to it.
            closeTitle.onCreate(savedInstanceState)
        }

        override fun onDestroy() {
            Objects.requireNonNull(closeTitle)
        }
    }

    companion object {
        /**
         * Removes the cart fragment from the given activity, if it is shown.
         */
        fun dismiss(activity: FragmentActivity) {
            // Only a fragment under the tag webview_cart_fragment_tag is removed, and when none is
            // present nothing happens. The removal slides down and is committed as an ordinary,
            // asynchronous transaction.
            val fm: FragmentManager = activity.getSupportFragmentManager()
            val cart: Fragment? = fm.findFragmentByTag("webview_cart_fragment_tag")
            if (cart != null) {
                fm
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
                    .remove(cart)
                    .commit()
            }
        }
    }
}
