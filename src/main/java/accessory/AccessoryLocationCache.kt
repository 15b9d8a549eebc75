/*
 * Turns each downloaded accessory location override into one row for the accessory_location cache
 * table, and creates, empties and queries that table. execute maps every ValueMap to exactly one
 * TableRows. That TableRows holds no builders when the modelable type cannot be resolved, and
 * otherwise one ValuesBuilder filled partly from the raw map and partly from the catalog
 * translation that fromCatalog returns.
 */
package accessory

import app.cache.contracts.LocationTable
import app.cache.schema.AccessoryLocationSql
import app.cache.tables.AbstractCacheTable
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.network.PipeSegmentTrimmer
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.TargetOverrideType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class AccessoryLocationCache(cacheManager: CacheDatabase, dataLayerType: DataLayerRegistry.DataLayerType) : AbstractCacheTable(cacheManager, dataLayerType), LocationTable {

    override fun create() {
        // The table is created before its index, which refers to it.
        database.execute(AccessoryLocationSql.tableSql)
        database.execute(AccessoryLocationSql.indexSql)
    }

    override fun resetTable(drop: Boolean) {
        // Dropping removes the table itself, so create must run again before the next write; the
        // other branch only removes rows.
        if (drop) {
            database.execute("DROP TABLE IF EXISTS $cacheName")
        } else {
            database.delete(cacheName, null)
        }
    }

    override val cacheName: String get() = "accessory_location"
    override val linkedTables get() = listOf<Pair2<String, String>>()

    override fun findRow(modelableType: String?, targetIds: Set<Long>): Row? = database.queryRow(cacheName, modelableType, targetIds)

    /**
     * A ValueMap whose type fails to resolve still yields a TableRows, so the output stream keeps
     * one element per input.
     */
    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> = content.map({ locationOverride: ValueMap ->
        val modelableType = try {
            TargetOverrideType.safeFromValue(locationOverride.getNonBlankString("modelable_type"))
        } catch (e: IllegalArgumentException) {
            // Ignore accessory when modelable_type is invalid
            return@map TableRows("accessory_location", listOf<ValuesBuilder>())
        }
        val values = ValuesBuilder()
        val valuesBuilders = mutableListOf<ValuesBuilder>()
        val overrideTranslation = fromCatalog(locationOverride)
        val id: Long? = locationOverride.getLongOrNull("id")
        // Ids, type and the visibility flag come from the raw override; name, config_target and
        // pos come from the translated catalog entry.
        values["_id"] = id
        val objectId: Long? = locationOverride.getLongOrNull("modelable_id")
        values["object_id"] = objectId
        values["object_type"] = modelableType
        val accessorization_location_id: Long? = locationOverride.getLongOrNull("accessorization_location_id")
        values["target_id"] = accessorization_location_id
        // apply returns its receiver, so guidance and name always receive the same value.
        values["guidance"] = overrideTranslation.findString("name").apply {
            values["name"] = this
        }

        // Each split segment goes through PipeSegmentTrimmer before the segments are joined with
        // '|'; a missing config_target stays null.
        val config_target = overrideTranslation.findString("config_target")?.split(*charArrayOf())
            ?.joinToString("|", transform = PipeSegmentTrimmer)
        values["config_target"] = config_target
        // When is_visible_in_recap is absent, the location counts as visible.
        val is_visible_in_recap: Boolean = locationOverride.getBooleanOrDefault("is_visible_in_recap", true)
        values["is_visible_in_recap"] = is_visible_in_recap
        val pos: Int? = overrideTranslation.findPositionOrNull()
        values["pos"] = pos
        // Locations never read these two columns from the override: the price-category link is
        // always false and the rotation increment always null.
        val is_linked_using_price_categories = false
        values["is_linked_using_price_categories"] = is_linked_using_price_categories
        val rotation_increment: Int? = null
        values["rotation_increment"] = rotation_increment
        valuesBuilders.add(values)
        TableRows("accessory_location", valuesBuilders)

    })

    companion object {
        const val VERSION = 0
    }
}
