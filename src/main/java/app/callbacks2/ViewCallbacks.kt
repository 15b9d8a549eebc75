package app.callbacks2

import app.search.ui.RecapView

/**
 * Implementers handle refresh and dismiss and supply the sender.
 */
interface ViewCallbacks {
    fun onRefresh()
    fun onDismiss()
    /** The sender that sends the listed projects (the cart's price recap). */
    var senderController: RecapView?
}
