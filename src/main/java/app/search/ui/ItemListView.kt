package app.search.ui

import app.deeplink.SlideDirection

interface ItemListView<ITEM> {
    /**
     * Every added item comes with its own transition callback.
     */
    fun addItem(item: ITEM, transitionCallback: SlideDirection)
    fun clearItems()
    fun hasItems(): Boolean
}
