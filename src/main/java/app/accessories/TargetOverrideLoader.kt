/*
 * Reads accessory-location and zone override rows and stores them on target overriders.
 * attachOverrides queries both tables for the map's keys and passes each cursor to loadOverrides.
 * For each row, loadOverrides looks up column 0 in the map. It then puts one BaseTargetOverride
 * under a (type, column 1) key in the overrides of every matching target.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.util.Pair2
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.TargetOverrider
import com.talrerel.quadenix.core.model.objects.server.BaseTargetOverride

class TargetOverrideLoader(
    instance: DataLayerRegistry,
) : Command(instance) {
    fun loadOverrides(
        modifiableType: Modifiable.ModifiableType,
        destinations: Map<Long, List<TargetOverrider>>,
        overrides: Row,
    ) {
        overrides.use { row ->
            val base = BaseTargetOverride.BaseTargetOverrideTemp()
            while (row.moveToNext()) {
                val targets =
                    destinations[
                        row.getLong(
                            0,
                        ),
                    ]
                // Rows whose column 0 is not a key in destinations are skipped.
                if (targets != null) {
                    val targetId = Pair2(modifiableType, row.getLong(1))
                    base.name = row.getStringOrNull(2)
                    base.guidance = row.getStringOrNull(3)
                    base.configTarget = row.getStringOrNull(4)
                    base.rotationIncrement = row.getFloatOrNullSafe(5)
                    // Visible-in-recap defaults to true when the column is empty, while the
                    // linked-price flag uses plain getBoolean.
                    base.isVisibleInRecap = row.getBooleanOrTrue(6)
                    base.isLinkedUsingPriceCategories = row.getBoolean(7)
                    base.position = row.getIntegerOrNull(8)
                    val override = BaseTargetOverride(base)
                    for (target in targets) {
                        val targetOverrides = target.targetOverrides()
                        // An existing entry under the same key is replaced, so the last row for
                        // that key wins.
                        targetOverrides[targetId] = override
                    }
                }
            }
        }
    }

    fun attachOverrides(
        isFurniture: Boolean,
        overrides: Map<Long, List<TargetOverrider>>,
    ) {
        val destinations = overrides.keys
        // isFurniture picks the table name passed to both queries.
        val table = if (isFurniture) "furniture" else "accessory"
        // Each findRow result is force-unwrapped, so a null throws. Accessory overrides are loaded
        // before shade overrides.
        loadOverrides(
            Modifiable.ModifiableType.ACCESSORIES,
            overrides,
            instance.database
                .getCache()
                .locationOverrides()
                .findRow(table, destinations)!!,
        )
        loadOverrides(
            Modifiable.ModifiableType.SHADES,
            overrides,
            instance.database
                .getCache()
                .zoneOverrides()
                .findRow(table, destinations)!!,
        )
    }
}
