/*
 * Moves the simple web view holder one page back in history.
 */
package com.talrerel.quadenix.android.activities.fragments

object WebViewGoBackAction : (WebViewSimple.WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewSimple.WebViewHolder) {
        holder.webView.goBack()
    }
}
