package app.sorting

import app.data.row.DataLayerRegistry
import app.query.PartCategoryProvider
import com.talrerel.quadenix.core.model.objects.server.parts.categories.PartCategory
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory

/** The shade categories of the cache (SHADE_CATEGORIES). */
class ShadeCategoryCache(instance: DataLayerRegistry) : PartCategoryCache<ShadeCategory>(instance) {

    override fun provider(): PartCategoryProvider = delegate.database.getCache().shadeCategories()

    override fun newCategory(fill: (PartCategory.PartCategoryTempData<ShadeCategory>) -> Unit) =
        ShadeCategory(ShadeCategory.ShadeCategoryTempData().also(fill))
}
