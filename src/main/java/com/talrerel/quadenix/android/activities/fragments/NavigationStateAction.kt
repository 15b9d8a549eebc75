/*
 * Enables the cart's previous and next buttons only when the WebView can move in that direction.
 */
package com.talrerel.quadenix.android.activities.fragments

internal object NavigationStateAction : (WebViewCart.CartViewHolder) -> Unit {
    override fun invoke(holder: WebViewCart.CartViewHolder) {
        holder.previousButton.isEnabled = holder.webView.canGoBack()
        holder.nextButton.isEnabled = holder.webView.canGoForward()
    }
}
