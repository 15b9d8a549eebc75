/*
 * Declares a handler that is told when catalog items are added or removed and that exposes a
 * SelectionState of entered values. SelectionState keeps depth, height and width as BigDecimal,
 * and item count and item width as Int, in enum-keyed maps. It checks these values against the
 * chosen parametric type to tell whether the input is complete.
 */
package catalog

import com.google.common.collect.Maps
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import java.io.Serializable
import java.math.BigDecimal

interface ItemSelectionHandler {
    fun data(): SelectionState

    fun onItemAdded(item: CatalogItem)

    fun onItemRemoved(item: CatalogItem)

    class SelectionState : Serializable {
        enum class Dimension2 {
            DEPTH,
            HEIGHT,
            WIDTH
        }

        enum class ItemValue {
            ITEM_COUNT,
            ITEM_WIDTH
        }

        // Both maps are pre-sized to their enum's constant count. They are public mutable maps, so
        // callers can bypass the setters.
        val dimensions: HashMap<Dimension2, BigDecimal> = Maps.newHashMapWithExpectedSize(Dimension2.values().size)
        val itemValues: HashMap<ItemValue, Int> = Maps.newHashMapWithExpectedSize(ItemValue.values().size)
        var parametricType: ParametricType? = null
        // None of the methods here change modified, so it only changes when set from outside.
        var modified: Boolean = false

        // True when every value required by the parametric type is set.
        fun allMissing(): Boolean =
            parametricType?.let {
                // OPTIMUM_CLASSIC needs only the item count, while OPTIMUM_OPTISSIME needs both
                // the count and the width.
                val requiredValues =
                    when (it) {
                        ParametricType.OPTIMUM_CLASSIC -> arrayOf(ItemValue.ITEM_COUNT)
                        ParametricType.OPTIMUM_OPTISSIME -> arrayOf(ItemValue.ITEM_COUNT, ItemValue.ITEM_WIDTH)
                    }
                // All three dimensions are required whatever the type. For example, CLASSIC with
                // depth, height, width and count set yields true even with no item width. A null
                // parametricType yields false.
                missingDimensions(*Dimension2.values()).isEmpty() && missingItemValues(
                    *requiredValues
                ).isEmpty()
            } ?: false

        // Returns the given keys that have no map entry. Duplicate keys collapse in the set, and
        // passing no keys gives an empty set.
        fun missingDimensions(vararg keys: Dimension2): Set<Dimension2> = keys.filterNotTo(HashSet()) { this.dimensions.containsKey(it) }

        fun missingItemValues(vararg keys: ItemValue): Set<ItemValue> = keys.filterNotTo(HashSet()) { itemValues.containsKey(it) }

        fun setDimension(
            key: Dimension2,
            decimal: BigDecimal?
        ) {
            // A null value removes the key, so setting null clears the entry and it then counts as
            // missing.
            decimal?.let { dimensions[key] = it } ?: dimensions.remove(key)
        }

        fun setItemValue(
            key: ItemValue,
            integer: Int?
        ) {
            integer?.let { itemValues[key] = it } ?: itemValues.remove(key)
        }

        fun itemValue(key: ItemValue): Int? = itemValues[key]

        fun dimension(key: Dimension2): BigDecimal? = dimensions[key]
    }
}
