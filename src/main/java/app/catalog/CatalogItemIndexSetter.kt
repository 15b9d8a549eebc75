package app.catalog

import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Remembers in the catalog item the first visible position of its list, so that the list comes
 * back to it when shown again.
 */
class CatalogItemIndexSetter(private val item: CatalogItem) : (Int) -> Unit {
    override fun invoke(position: Int) {
        item.position = position
    }
}
