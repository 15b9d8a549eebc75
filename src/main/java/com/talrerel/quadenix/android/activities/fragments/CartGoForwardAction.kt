/*
 * Steps the cart holder's web view one page forward in its history.
 */
package com.talrerel.quadenix.android.activities.fragments

object CartGoForwardAction : (WebViewCart.CartViewHolder) -> Unit {
    override fun invoke(holder: WebViewCart.CartViewHolder) {
        holder.webView.goForward()
    }
}
