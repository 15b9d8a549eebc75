/*
 * Steps the cart holder's web view one page back in history.
 */
package com.talrerel.quadenix.android.activities.fragments

object CartGoBackAction : (WebViewCart.CartViewHolder) -> Unit {
    override fun invoke(holder: WebViewCart.CartViewHolder) {
        holder.webView.goBack()
    }
}
