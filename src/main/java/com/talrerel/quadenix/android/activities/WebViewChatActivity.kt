package com.talrerel.quadenix.android.activities

import android.os.Bundle
import android.view.ViewGroup
import app.deeplink.getFlavorString
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelWebView

/** The flavor's chat page in a web view; back walks the page history before leaving. */
class WebViewChatActivity : BaseActivity() {
    private var webView: TalrerelWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        layoutInflater.inflate(R.layout.webview_classic_activity, findViewById<ViewGroup>(R.id.content_frame), true)
        val webView: TalrerelWebView = findViewById(R.id.webview)
        this.webView = webView
        findViewById<TalrerelImageButton>(R.id.webview_previous).setOnClickListener { webView.goBack() }
        findViewById<TalrerelImageButton>(R.id.webview_next).setOnClickListener { webView.goForward() }
        webView.loadUrlWithHandlers(getFlavorString(R.string.chat_url), LinkedHashMap())
        webView.resetLoadState()
        webView.setLoadingView(findViewById(R.id.webview_loading))
    }

    companion object {
        /** Goes back in the chat's page history, or leaves the chat on its first page. */
        @JvmStatic
        fun onBackPressedFrom(activity: WebViewChatActivity) {
            val webView = activity.webView
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
            } else {
                activity.finish()
            }
        }
    }
}
