package app.callbacks2

import app.search.ui.RecapView

/**
 * Implementers handle refresh and dismiss and supply the recap sender.
 */
interface ViewCallbacks {
    fun onRefresh()
    fun onDismiss()
    val senderController: RecapView?
}
