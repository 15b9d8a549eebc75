/*
 * Shows one URL in a web view with a title and back and forward arrows, inflated into the
 * content_frame view. Callers start it through open(), whose intent extras feed the lazy title,
 * url and isForm properties. onCreate wires the arrows to the web view's history and starts
 * loading. A page-change listener keeps each arrow enabled only while history allows that step,
 * and the Back key walks history before leaving.
 */
package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.TalrerelWebView
import app.deeplink.GlideUtils.lockOrientation
import app.menu.MenuItem2

class WebViewClassicActivity : BaseActivity() {
    @JvmField
    internal var webView: TalrerelWebView? = null
    private val isForm by lazy { intent.getBooleanExtra("IsForm", false) }
    /**
     * This is first read in onCreate. requireNotNull throws IllegalArgumentException when the
     * extra is absent, and url below behaves the same way.
     */
    private val title: String by lazy {
        requireNotNull(intent.getStringExtra("WebViewTitle")) { "Cannot display a webview activity without a title" }
    }
    private val url: String by lazy {
        requireNotNull(intent.getStringExtra("WebViewUrl")) { "Cannot display a webview activity without an url" }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        lockOrientation(this)
        super.onCreate(savedInstanceState)
        // The window title is blanked because the page title goes into the webview_title view
        // instead.
        this.setTitle("")
        this.layoutInflater.inflate(R.layout.webview_classic_activity, this.findViewById<ViewGroup>(R.id.content_frame), /*attachToRoot:*/true)
        this.findViewById<TalrerelTextView>(R.id.webview_title)?.let { it.text = this.title }
        this.webView = this.findViewById<TalrerelWebView>(R.id.webview)
        val previous = this.findViewById<TalrerelImageButton>(R.id.webview_previous)
        previous.setOnClickListener { this.webView?.goBack() }
        val next = this.findViewById<TalrerelImageButton>(R.id.webview_next)
        next.setOnClickListener { this.webView?.goForward() }
        val webView = this.webView!!
        webView.loadUrlWithHandlers(this.url, LinkedHashMap())
        webView.resetLoadState()
        val loadingView: View = this.findViewById(R.id.webview_loading)
        webView.setLoadingView(loadingView)
        webView.setPageChangeListener(
            object : TalrerelWebView.PageChangeListener {
                override fun onPageLoaded() = Unit

                // History is re-read on each visible page, so an arrow is enabled only when that
                // direction exists.
                override fun onPageVisible() {
                    previous.isEnabled = this@WebViewClassicActivity.webView!!.canGoBack()
                    next.isEnabled = this@WebViewClassicActivity.webView!!.canGoForward()
                }
            }
        )
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        // Back steps through web history while any remains. On the first page it falls through to
        // the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView?.canGoBack() == true) {
            this.webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        // This is set before super.onStart() runs, so the value is already in place during the
        // superclass start. Form pages map to YOUR_FEEDBACK and all other pages to WEB_LINK.
        this.menuItem = MenuItem2.forType(if (this.isForm) MenuItem2.ItemType.YOUR_FEEDBACK else MenuItem2.ItemType.WEB_LINK)
        super.onStart()
    }

    companion object {
        /**
         * Open an activity containing a webview.
         *
         * @param parent The activity to start it from.
         * @param url The url to load as a webpage.
         * @param title The webview title.
         * @param isForm True if the webview is used to fill a form.
         */
        fun open(
            parent: Activity,
            url: String,
            title: String,
            isForm: Boolean = false,
        ) {
            // These extra keys must match the ones read by the lazy title, url and isForm
            // properties.
            val intent = Intent(parent, WebViewClassicActivity::class.java)
            intent.putExtra("WebViewTitle", title)
            intent.putExtra("WebViewUrl", url)
            intent.putExtra("IsForm", isForm)
            parent.startActivity(intent)
        }
    }
}
