package app.sorting

import app.data.row.DataLayerRegistry
import app.network.LruCache
import app.query.PartCategoryProvider
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.server.parts.categories.PartCategory
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory

/** The shade categories of the cache (SHADE_CATEGORIES). */
class ShadeCategoryCache(instance: DataLayerRegistry) : PartCategoryCache<ShadeCategory>(instance) {

    override fun provider(): PartCategoryProvider = delegate.database.getCache().shadeCategories()

    /** Parts counts by shade location and category (the banner's counts), computed once each. */
    val countCache = LruCache<Pair<PartInstance, ShadeCategory>, Int>(200)

    /**
     * The shade categories that the configurator banner's chooser offers: those whose reference
     * the settings list (ModelConfiguration.bannerCategoriesForChooser), by position.
     */
    fun loadBannerCategories(): ArrayList<ShadeCategory> {
        val references = ModelConfiguration.bannerCategoriesForChooser()
        return allCategories().filter { it.reference in references }.sortedBy { it.position }.toCollection(ArrayList())
    }

    override fun newCategory(fill: (PartCategory.PartCategoryTempData<ShadeCategory>) -> Unit) =
        ShadeCategory(ShadeCategory.ShadeCategoryTempData().also(fill))
}
