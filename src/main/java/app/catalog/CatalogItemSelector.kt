package app.catalog

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * The title that the catalog screen shows for an item of its navigation.
 */
class CatalogItemSelector(private val fragment: CatalogFragment) : (CatalogItem) -> CharSequence {
    override fun invoke(item: CatalogItem): CharSequence = fragment.titleFor(item)
}
