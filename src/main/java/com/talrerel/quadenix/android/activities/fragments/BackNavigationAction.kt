/*
 * Back-press step for the web cart: when the WebView has history it steps back and reports true,
 * otherwise it reports false.
 */
package com.talrerel.quadenix.android.activities.fragments

internal object BackNavigationAction : (WebViewCart.CartViewHolder, () -> Boolean) -> Boolean {
    override fun invoke(
        holder: WebViewCart.CartViewHolder,
        default: () -> Boolean,
    ): Boolean {
        return if (holder.webView.canGoBack()) {
            holder.webView.goBack()
            true
        } else {
            false
        }
    }
}
