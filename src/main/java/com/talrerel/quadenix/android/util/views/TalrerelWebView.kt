/*
 * A WebView with JavaScript and DOM storage enabled. All page events go to one PageClient, which
 * tracks loading state, drives a fading loading view, notifies listeners and decides which URLs
 * may load. Callers register URL handlers and the loading view or listeners through the outer
 * methods, which write into the client's fields and immediately report the current state. Load,
 * HTTP and SSL errors are sent to ErrorReport before the default handling runs.
 */
package com.talrerel.quadenix.android.util.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import diagnostics2.ErrorReport
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper.clearTagAction
import java.util.LinkedHashMap

class TalrerelWebView(
    context: Context,
    attrs: AttributeSet
) : WebView(context, attrs) {
    val client = PageClient()

    init {
        setWebViewClient(client)
        webChromeClient = WebChromeClient()
        val webSettings = settings
        webSettings.javaScriptEnabled = true
        webSettings.mediaPlaybackRequiresUserGesture = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
    }

    /**
     * After this, URLs that are not in handlers are allowed to load instead of being overridden.
     */
    fun resetLoadState() {
        client.defaultResult = false
    }

    /**
     * Clears the old handlers and maps the main URL to null so it can load without running
     * anything. The handlers added after it replace that entry if one of them uses the same URL.
     */
    fun loadUrlWithHandlers(mainUrl: String, handlers: Map<String, Runnable?>) {
        client.handlers.clear()
        client.handlers[mainUrl] = null
        client.handlers.putAll(handlers)
        loadUrl(mainUrl)
    }

    /**
     * Reports this view as a text editor so that the input method treats it as one.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    /**
     * The listener is called once at once, whatever the loading state is.
     */
    fun setLoadingListener(loadingListener: LoadingListener) {
        client.loadingListener = loadingListener
        loadingListener.onLoadingChanged()
    }

    fun setLoadingView(loadingView: View) {
        client.loadingView = loadingView
        client.updateLoadingView()
    }

    /**
     * onPageVisible runs at once when the listener is set, as well as on later page commits.
     */
    fun setPageChangeListener(pageChangeListener: PageChangeListener) {
        client.pageChangeListener = pageChangeListener
        pageChangeListener.onPageVisible()
    }

    class PageClient : WebViewClient() {
        var loadingView: View? = null
        var loadingListener: LoadingListener? = null
        var pageChangeListener: PageChangeListener? = null

        var loading: Boolean = false
        val handlers: MutableMap<String, Runnable?> = LinkedHashMap()
        /**
         * Returned by handleUrl for URLs with no handler. While it is true, such URLs are
         * overridden and not loaded.
         */
        var defaultResult: Boolean = true
        var currentUrl: String = ""

        init {
            // Starts in the loading state. At this point there is no listener or view, so nothing
            // is notified.
            setLoadingState(true)
        }

        /**
         * The loading view is refreshed on every call, but the listener is told only when the
         * value actually changes.
         */
        fun setLoadingState(loading: Boolean) {
            val old = this.loading
            this.loading = loading
            updateLoadingView()
            if (old != loading && loadingListener != null) {
                loadingListener!!.onLoadingChanged()
            }
        }

        /**
         * A URL that has a handler returns false, so the WebView loads it, and runs its Runnable
         * if there is one. For example, with handlers {"a": r}, "a" runs r and loads, while "b"
         * returns defaultResult.
         */
        fun handleUrl(url: String): Boolean {
            var result = defaultResult
            if (handlers.containsKey(url)) {
                result = false
                handlers[url]?.run()
            }
            return result
        }

        fun updateLoadingView() {
            if (loadingView != null) {
                // Any pending tag action on the view is cleared before it fades in when loading
                // and out when not.
                clearTagAction(loadingView!!)
                val transition = if (loading) Transition2.ALPHA_IN else Transition2.ALPHA_OUT
                ViewAnimator.create(loadingView!!, transition).start()
            }
        }

        override fun onPageCommitVisible(view: WebView, url: String) {
            super.onPageCommitVisible(view, url)
            if (pageChangeListener != null) {
                pageChangeListener!!.onPageVisible()
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Only the finish of the URL last seen in onPageStarted ends loading. Finishes for
            // earlier URLs in a chain of redirects leave the state unchanged.
            if (currentUrl == url) {
                setLoadingState(false)
                if (pageChangeListener != null) {
                    pageChangeListener!!.onPageLoaded()
                }
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            currentUrl = url
            setLoadingState(true)
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            return this.handleUrl(url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return this.handleUrl(url)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            val errorMessage: String?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M onward, the error's description is reported, or "null" when it is
                // missing. Before that, the error object's string form is used.
                errorMessage = error?.description?.toString() ?: "null"
            } else {
                errorMessage = error.toString()
            }
            ErrorReport.capture(
                IllegalStateException("TalrerelWebView : An error was received : $errorMessage")
            ).event.send()
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            val error = "TalrerelWebView : An http error was received : ${errorResponse?.statusCode}"
            ErrorReport.capture(IllegalStateException(error)).event.send()
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            ErrorReport.capture(
                IllegalStateException("TalrerelWebView : An ssl error was received : ${error?.primaryError}")
            ).event.send()
            // The default handling runs after the report is sent.
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Both methods are empty by default, so an implementation overrides only the ones it needs.
     */
    interface PageChangeListener {
        /**
         * Called when the page becomes visible, and when the listener is set.
         */
        fun onPageVisible() {}

        /**
         * Called when the current page finished loading.
         */
        fun onPageLoaded() {}
    }

    interface LoadingListener {
        fun onLoadingChanged()
    }
}
