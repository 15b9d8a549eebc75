/*
 * Finds the accessories for each part instance of one chooser section, by location and
 * compatibility and with FillMode.NOTHING, and pairs the section with the merged list.
 */
package app.configurator3

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.Accessory

class AccessoryReducer(private val configuration: Configuration) :
    (PartChooser.ChooserSection) -> Pair2<PartChooser.ChooserSection, List<Accessory>> {
    override fun invoke(
        search1: PartChooser.ChooserSection
    ): Pair2<PartChooser.ChooserSection, List<Accessory>> {
        // reduce throws on an empty instances list, so a section needs at least one instance. The
        // first instance's mutable list is the accumulator, and the later lists are appended in
        // instance order.
        return search1.instances
            .map { partInstance ->
                DataLayerRegistry.accessoryData
                    .findAccessories(configuration, partInstance.location(), partInstance.compatibility(),
                        FillMode.NOTHING).toMutableList()
            }
            .reduce { acc, list ->
                acc.addAll(list)
                acc
            }
            .let { result ->
                Pair2(search1, result)
            }
    }
}
