package app.search.ui

import app.deeplink.TransitionCallback

interface ItemListView<ITEM> {
    /**
     * Every added item comes with its own transition callback.
     */
    fun addItem(item: ITEM, transitionCallback: TransitionCallback)
    fun clearItems()
    fun hasItems(): Boolean
}
