package com.talrerel.quadenix.android.activities.fragments

import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.gallery.CatalogAdapter

/**
 * Collects the catalogs.
 *
 * @param list Result set of [CatalogAdapter.CatalogItem].
 * @param ofFragment The fragment controlling the flow.
 */
class CollectCatalogAction(
    private val list: ArrayList<CatalogAdapter.CatalogItem>,
    private val ofFragment: CatalogListFragment,
) : (Catalog) -> Unit {
    override fun invoke(catalog: Catalog) {
        // Throws if the adapter is null. Each catalog is wrapped and appended, duplicates
        // included.
        list.add(ofFragment.adapter!!.CatalogItem(catalog))
    }
}
