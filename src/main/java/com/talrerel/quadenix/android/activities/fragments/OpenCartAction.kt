package com.talrerel.quadenix.android.activities.fragments

/**
 * Closes the cart.
 *
 * @param cart A webview cart.
 */
class OpenCartAction(
    private val cart: WebViewCart,
) : () -> Unit {
    override fun invoke() {
        // Removes the cart fragment through WebViewCart's companion close.
        WebViewCart.dismiss(cart.requireActivity())
    }
}
