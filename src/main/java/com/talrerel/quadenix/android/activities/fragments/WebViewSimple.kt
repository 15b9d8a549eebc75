/*
 * Shows one URL in a web view with back and forward buttons and a closable title bar. The title
 * and URL come from the fragment arguments under WebViewTitle and WebViewUrl. Both are read
 * lazily, so a missing key fails with IllegalArgumentException on first use rather than on
 * creation. onCreateView inflates the layout and, through onRecycler, wires the buttons, registers
 * this fragment as the page change listener and starts the load. Each onPageLoaded then refreshes
 * which buttons are enabled. The back key walks the web history first and removes the fragment
 * only when no earlier page is left.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelWebView
import titles.CloseTitleContainer
import ui.widgets.ResourceAwareViewHolder

class WebViewSimple :
  BaseFragment<WebViewSimple.WebViewHolder>(),
  TalrerelWebView.PageChangeListener {
    private val title: String by lazy {
        requireNotNull(requireArguments().getString("WebViewTitle")) { "Cannot display a webview without a title" }
    }
    private val url: String by lazy {
        requireNotNull(requireArguments().getString("WebViewUrl")) { "Cannot display a webview without an url" }
    }

    // Goes back in the web history when possible, otherwise closes the fragment.
    override fun isSelected(): Boolean {
            // True only when the web view had an earlier page to go back to; when the first lambda
            // is used instead it supplies false, which also leads to closing.
            val consumed =
                useContentOr({ false }) { _ -> val holder = this
                    if (holder.webView.canGoBack()) {
                        holder.webView.goBack()
                        true
                    } else {
                        false
                    }
                }
            if (!consumed) {
                close(requireActivity())
            }
            // Always reports the event as handled, whether it went back a page or closed the
            // fragment.
            return true
        }

    override fun createViewHolder(root: View): WebViewHolder {
        return WebViewHolder(root)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflateView(inflater, container, savedInstanceState, R.layout.fragment_webview_cart).also {
            onRecycler { holder ->
                holder.previousButton.setOnClickListener { goBack() }
                holder.nextButton.setOnClickListener { goForward() }
                holder.webView.run {
                    resetLoadState()
                    setLoadingView(holder.findView(R.id.webview_loading))
                    setPageChangeListener(this@WebViewSimple)
                    // The listener is set before the load starts with an empty header map, so
                    // onPageLoaded can update the buttons for this page.
                    loadUrlWithHandlers(url, mutableMapOf())
                }
                holder.cartCloseTitle.setVisible(true)
                holder.cartCloseTitle.setTitle(title, false)
            }
        }

    // region PageChangeListener
    override fun onPageVisible() {}

    override fun onPageLoaded() {
        onRecycler { holder ->
            holder.previousButton.isEnabled = holder.webView.canGoBack()
            holder.nextButton.isEnabled = holder.webView.canGoForward()
        }
    }

    // endregion

    // region Action
    private fun goBack() = onRecycler(WebViewGoBackAction)

    private fun goForward() = onRecycler(WebViewGoForwardAction)

    // endregion

    inner class WebViewHolder(
        root: View,
    ) : ResourceAwareViewHolder(root) {
        val webView: TalrerelWebView by lazy { findView(R.id.webview) }

        // The title's close control removes the fragment through the same companion close used by
        // the back key.
        val cartCloseTitle: CloseTitleContainer by lazy {
            CloseTitleContainer(
                findView(R.id.fragment_webview_cart_close_title_container),
                onClose = { close(requireActivity()) },
            )
        }
        val previousButton by lazy { findView<TalrerelImageButton>(R.id.webview_previous) }
        val nextButton by lazy { findView<TalrerelImageButton>(R.id.webview_next) }

        // The title widget is created here and destroyed in onDestroy, alongside the holder.
        override fun onCreate(savedInstanceState: Bundle?) {
            cartCloseTitle.onCreate(savedInstanceState)
        }

        override fun onDestroy() {
            cartCloseTitle.destroy()
        }
    }

    companion object {
        fun close(activity: FragmentActivity) {
            // Looks the fragment up by tag; if nothing is attached under that tag, no transaction
            // is made.
            activity.supportFragmentManager.findFragmentByTag("webview_simple_fragment_tag")?.let {
                activity.supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
                    .remove(it)
                    .commit()
            }
        }
    }
}
