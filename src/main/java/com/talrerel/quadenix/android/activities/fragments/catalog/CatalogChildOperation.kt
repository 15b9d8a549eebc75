package com.talrerel.quadenix.android.activities.fragments.catalog

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.catalog.CatalogItemHeaderBinder
import app.deeplink.AnimationMode

/**
 * This class is responsible for updating the list of items in the catalog based on the current navigation stack.
 */
class CatalogChildOperation(
    private val fragment: CatalogFragment,
    private val bundle: Bundle?
) : (CatalogFragment.CatalogViewHolder, FragmentManager) -> Unit {
    override fun invoke(c: CatalogFragment.CatalogViewHolder, m: FragmentManager) {
        // The flag passed to clearIfUnused is whether a bundle was supplied. This throws if
        // catalogView or its stack is null.
        val hadItems = fragment.catalogView!!.data().items!!.clearIfUnused(bundle != null)
        when {
            // When clearIfUnused returns true, the whole base list is shown again without
            // animation.
            hadItems -> fragment.catalogView!!.data().items?.displayItems(
                fragment.items,
                AnimationMode.INSTANT
            )
            // A single-item or empty base list resets the search instead.
            fragment.items.size > 1 -> fragment.catalogView!!.data().items?.displayItem(
                fragment.items[fragment.items.size - 1],
                AnimationMode.INSTANT
            )
            else -> fragment.catalogView!!.onSearchReset()
        }
        // The header (buttons, title) follows the current item after whichever branch ran.
        CatalogItemHeaderBinder(fragment, CatalogFragment.currentItem(fragment))(c)
    }
}
