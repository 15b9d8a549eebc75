/*
 * Appends the trailing rows to a category's product list and posts the list to the fragment's
 * adapter once loading completes. It is invoked with the view holder and records whether the list
 * was empty before adding anything. It adds a spacer in fullscreen mode for any list, and adds the
 * price note, website link and bottom spacer only after at least one product. The price flag is a
 * shared reference that the loader sets while items stream in.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import app.deeplink.getHolderString
import app.gallery.FurnitureAdapter
import catalog.CatalogView
import com.talrerel.quadenix.android.acova.R
import kotlin.jvm.internal.Ref
import java.net.URL
import java.util.Locale

class BottomItemsUpdater(val items: ArrayList<FurnitureAdapter.FurnitureItem>, val fragment: CatalogCategoryChildFragment, val indicatePrice: Ref.BooleanRef) : (CatalogCategoryChildFragment.CategoryChildViewHolder) -> Unit {
    override fun invoke(viewHolder: CatalogCategoryChildFragment.CategoryChildViewHolder) {
        // Emptiness is captured before any row is added, because the fullscreen spacer would
        // otherwise make an empty list look filled and give it the footer rows.
        val isEmpty = items.isEmpty()
        if (fragment.catalogController!!.displayMode == CatalogView.DisplayMode.FULLSCREEN) {
            val id = fragment.messageDisplay!!.layoutId
            // Added in fullscreen mode even for an empty list, with false as the first argument
            // where the bottom spacer passes true.
            items.add(fragment.adapter.FurnitureItem(false, id, fragment.adapter.horizontal))
        }
        if (!isEmpty) {
            if (indicatePrice.element) items.add(fragment.adapter.FurnitureItem(("* ${viewHolder.getHolderString(R.string.indicated_price)}")))
            val category = fragment.catalogItem.category
            // The website row needs a category URL; URL(url).host keeps only the host name for the
            // label, and a malformed URL throws MalformedURLException here.
            if (category != null && category.hasUrl()) {
                val url = category.url()!!
                val host = URL(url).host
                items.add(fragment.adapter.FurnitureItem("${viewHolder.getHolderString(R.string.more_products_on, host)}", "${viewHolder.getHolderString(R.string.see_on_website).toUpperCase(Locale.getDefault())}", url))
            }
            // Last row, with a height of navigation_buttons_height in pixels.
            items.add(fragment.adapter.FurnitureItem(true, viewHolder.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height), fragment.adapter.horizontal))
        }
        fragment.adapter.postItems(items)
        // Only a list that had no products is scrolled back to the top. Its load ends here, since
        // no data is shown to end it.
        if (isEmpty) {
            viewHolder.recycler.scrollToPosition(0)
            viewHolder.loadingView.flushPending()
        }
    }
}
