/*
 * Moves the simple web view holder one page forward in its history.
 */
package com.talrerel.quadenix.android.activities.fragments

object WebViewGoForwardAction : (WebViewSimple.WebViewHolder) -> Unit {
    override fun invoke(holder: WebViewSimple.WebViewHolder) {
        holder.webView.goForward()
    }
}
