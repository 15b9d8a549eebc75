package com.talrerel.quadenix.android.activities.fragments

import com.talrerel.quadenix.core.model.objects.server.Furniture
import app.gallery.FurnitureAdapter

/**
 * Collects the furniture.
 *
 * @param list Result set of [FurnitureAdapter.FurnitureItem].
 * @param ofFragment The fragment controlling the flow.
 */
class CollectFurnitureAction(
    private val list: ArrayList<FurnitureAdapter.FurnitureItem>,
    private val ofFragment: BookmarksFragment,
) : (Furniture) -> Unit {
    override fun invoke(furniture: Furniture) {
        // Throws if the fragment's adapter is null. Each call converts one furniture item and
        // appends it, keeping duplicates.
        list.add(ofFragment.adapter!!.createItem(furniture))
    }
}
