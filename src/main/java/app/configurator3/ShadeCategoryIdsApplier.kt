/*
 * Mapper over a ChooserSearchResult that copies shade category ids onto the result and returns the
 * same instance.
 */
package app.configurator3

import app.configurator3.PartChooser.ChooserSearchResult
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import kotlin.jvm.internal.Lambda

class ShadeCategoryIdsApplier(val shadeSearchOutput: ShadeSearchOutput) : Lambda<ChooserSearchResult>(1), Function1<ChooserSearchResult, ChooserSearchResult> {
    override fun invoke(result: ChooserSearchResult): ChooserSearchResult {
        // Both calls pass false. With no categories the ids become [-1L], so the list is never
        // left empty.
        result.categoryIds = when {
            shadeSearchOutput.hasCategories(false) -> shadeSearchOutput.categoryIds(false)
            else -> listOf(-1L)
        }
        return result
    }
}
