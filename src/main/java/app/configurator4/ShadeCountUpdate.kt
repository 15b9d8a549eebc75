/*
 * Two-argument callback, passed by BannerModeUpdate as the count hook of TopBannerRecap. It sets a
 * category's partsCount for a shade from the shade-category count cache, keyed by the shade's
 * relationship paired with the category.
 */
package app.configurator4

import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory
import app.data.row.DataLayerRegistry
import app.sorting.ShadeCostSupplier
import kotlin.jvm.internal.Lambda

internal object ShadeCountUpdate : Lambda<Unit>(2), (ShadeCategory, Shade) -> Unit {
    override fun invoke(category: ShadeCategory, shade: Shade) {
        val cache = DataLayerRegistry.shadeCategoryData
        val output = ShadeSearch.ShadeSearchOutput.empty()
        // Limits the search output to the ids returned by subCategoriesWithAllChildren, each cast
        // to ShadeCategory.
        output.setCategoryIds(category.subCategoriesWithAllChildren().map { (it as ShadeCategory).id })

        category.partsCount = cache.countCache.getOrPut(
            Pair(shade.relationship(), category),
            ShadeCostSupplier(shade, output)
        )
    }
}
