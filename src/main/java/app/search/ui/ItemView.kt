/*
 * Single callback telling a view its current item, of type ITEM, changed.
 */
package app.search.ui

interface ItemView<ITEM> {
    fun onCurrentItemChanged(item: ITEM)
}
