package app.sorting

import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Shade

/**
 * Counts the shades that a shade's location offers within the search's categories (a shade
 * category's parts count in the configurator banner), on the project configuration holding it.
 */
class ShadeCostSupplier(
    private val shade: Shade,
    private val output: ShadeSearch.ShadeSearchOutput,
) : () -> Int {
    /** 0 when no configuration of the edited project holds the shade. */
    override fun invoke(): Int {
        val part = shade.relationship()
        val configuration = AppController.getChooserState().projectController.projectState.project
            .allConfigurations()
            .firstOrNull { it.shades().containsKey(part) }
            ?: return 0
        return DataLayerRegistry.shadeData.countShades(configuration, output, part, null).toInt()
    }
}
