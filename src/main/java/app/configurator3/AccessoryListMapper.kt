/*
 * Gathers the accessories of every chooser section into one list and fills them in one batch
 * against the configuration's catalog with FillMode.ALL. It then asks the section builder for one
 * chooser group per section and emits all the groups as a Flowable.
 */
package app.configurator3

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.Accessory
import io.reactivex.rxjava3.core.Flowable

class AccessoryListMapper(
    private val configuration: Configuration,
    private val sectionBuilder: PartChooserController
) : (List<Pair2<PartChooser.ChooserSection, List<Accessory>>>)
-> Flowable<*> {
    override fun invoke(results: List<Pair2<PartChooser.ChooserSection, List<Accessory>>>): Flowable<*> {
        val combined = mutableListOf<Accessory>().apply {
            results.forEach { result -> addAll(result.second) }
        }
        // This single fill runs before any group is built, so every group is built from
        // accessories that have already been filled.
        DataLayerRegistry.accessoryData.fillAccessories(combined, configuration.requireCatalog(),
            FillMode.ALL)
        val output = mutableListOf<Any>()
        val showDefaultCategory = ModelConfiguration.areAccessoryCategoriesDisplayedInChoosers
        results.forEach { result ->
            output += sectionBuilder.createChooserGroupFor(
                result.first, result.second,
                false, showDefaultCategory
            )
        }
        // Each group becomes one emission, in section order.
        return Flowable.fromIterable(output)
    }
}
