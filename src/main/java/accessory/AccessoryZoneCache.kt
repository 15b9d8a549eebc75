/*
 * Turns each downloaded accessory zone override into one row for the accessory_zone cache table,
 * and creates, empties and queries that table. execute emits one TableRows per incoming ValueMap.
 * That TableRows is empty when the modelable type fails to resolve and otherwise holds a single
 * ValuesBuilder. The builder mixes raw override fields with name, config_target and position from
 * the catalog translation.
 */
package accessory

import app.cache.contracts.ZoneTable
import app.cache.schema.AccessoryZoneSql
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

class AccessoryZoneCache(cacheManager: CacheDatabase, dataLayerType: DataLayerRegistry.DataLayerType) :
    AbstractCacheTable(cacheManager, dataLayerType), ZoneTable {

    override fun create() {
        // The index is built after the table it covers.
        database.execute(AccessoryZoneSql.tableSql)
        database.execute(AccessoryZoneSql.indexSql)
    }

    override fun resetTable(drop: Boolean) {
        // A dropped table has to be rebuilt through create before rows are written again, while
        // delete leaves it in place.
        if (drop) {
            database.execute("DROP TABLE IF EXISTS $cacheName")
        } else {
            database.delete(cacheName, null)
        }
    }

    override val cacheName: String get() = "accessory_zone"
    override val linkedTables = listOf<Pair2<String, String>>()

    /**
     * Delegates the lookup to the database, scoped to this table by cacheName.
     */
    override fun findRow(modelableType: String?, targetIds: Set<Long>): Row? = database.queryRow(cacheName, modelableType, targetIds)

    /**
     * The lambda label lets the invalid-type branch return an empty TableRows for this element
     * instead of ending the whole stream.
     */
    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> = content.map lambda@{ zoneOverride: ValueMap ->
        val modelableType = try {
            TargetOverrideType.safeFromValue(zoneOverride.getNonBlankString("modelable_type"))
        } catch (e: IllegalArgumentException) {
            // Ignore accessory when modelable_type is invalid
            return@lambda TableRows("accessory_zone", listOf<ValuesBuilder>())
        }
        val values = ValuesBuilder()
        val valuesBuilders = mutableListOf<ValuesBuilder>()
        val overrideTranslation = fromCatalog(zoneOverride)
        val id: Long? = zoneOverride.getLongOrNull("id")
        values["_id"] = id
        val objectId = zoneOverride.getLongOrNull("modelable_id")
        values["object_id"] = objectId
        values["object_type"] = modelableType
        // Unlike locations, the target id is read from zone_id.
        val accessorizationZoneId = zoneOverride.getLongOrNull("zone_id")
        values["target_id"] = accessorizationZoneId
        // apply hands back the same string it stores, so guidance and name always match.
        values["guidance"] = overrideTranslation.findString("name").apply {
            values["name"] = this
        }

        // Segments are trimmed by PipeSegmentTrimmer and joined with '|'; when config_target is
        // missing the column is null.
        val configTarget = overrideTranslation.findString("config_target")?.split(*charArrayOf())?.joinToString("|", transform = PipeSegmentTrimmer)
        values["config_target"] = configTarget
        // Zones take the rotation increment from the override itself, where locations always store
        // null.
        val rotationIncrement = zoneOverride.getRotationIncrement()
        values["rotation_increment"] = rotationIncrement
        // An absent visibility flag defaults to true and an absent price-category flag to false.
        val isVisibleInRecap = zoneOverride.getBooleanOrDefault("is_visible_in_recap", true)
        values["is_visible_in_recap"] = isVisibleInRecap
        val isLinkedUsingPriceCategories = zoneOverride.getBooleanOrDefault("is_linked_using_price_categories", false)
        values["is_linked_using_price_categories"] = isLinkedUsingPriceCategories
        val pos = overrideTranslation.findPositionOrNull()
        values["pos"] = pos
        valuesBuilders.add(values)
        TableRows("accessory_zone", valuesBuilders)

    }

    companion object {
        const val VERSION = 0
    }
}
