/*
 * Tells a list an item was displayed or home left; asks if in use.
 */
package app.search.ui

import app.deeplink.SlideDirection

interface ItemListView<ITEM> {
    fun onItemDisplayed(item: ITEM, transitionCallback: SlideDirection?)
    fun onHomeLeft()
    fun isInUse(): Boolean
}
