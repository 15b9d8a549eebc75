/*
 * Ties the tree reading of PartCategoryCache to accessory categories, supplying their provider and
 * their constructor.
 */
package app.sorting

import app.data.row.DataLayerRegistry
import app.query.PartCategoryProvider
import com.talrerel.quadenix.core.model.objects.server.parts.categories.AccessoryCategory
import com.talrerel.quadenix.core.model.objects.server.parts.categories.PartCategory

/** The accessory categories of the cache (ACCESSORY_CATEGORIES). */
class AccessoryCategoryCache(instance: DataLayerRegistry) : PartCategoryCache<AccessoryCategory>(instance) {

    override fun provider(): PartCategoryProvider = delegate.database.getCache().accessoryCategories()

    /**
     * Fresh temp data gets its fields from the base class's fill before being wrapped in an
     * AccessoryCategory.
     */
    override fun newCategory(fill: (PartCategory.PartCategoryTempData<AccessoryCategory>) -> Unit) =
        AccessoryCategory(AccessoryCategory.AccessoryCategoryTempData().also(fill))
}
