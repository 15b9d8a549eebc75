/*
 * Caches zones and answers two lookups across the dressing, shade link and document tables.
 * searchIds returns zones tied to the given dressings through dressing_shade_link and
 * dressing_configuration, and through zone_link to model documents of the given fileable type and
 * ids, sorted as requested. findByIdSet counts shade links per dressing and zone. execute turns
 * each zone map into one zones row. invalidate deletes zones that no zone_link row references.
 */
package app.cache.tables

import mapping.readLinkedString
import app.database.deleteRows
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.MatchQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Zone
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable
import app.database.deleteRows

internal class ZoneTable(
    cacheManager: CacheDatabase,
    dataLayer: DataLayerRegistry.DataLayerType?,
) : AbstractCacheTable(cacheManager, dataLayer), MatchQueries {

    override fun searchIds(
        fileableType: String?,
        fileableIds: Collection<Long>,
        dressingIds: Collection<Long>,
        order: SortingOrder
    ): Row {
        val tables = QueryBuilder.createQuery(600)
        tables.selectColumns(TABLE, true)
        tables.selectColumns("dressing_configuration", false, "override", "filterable", "auto_apply_everywhere", "auto_add", "m_t", "l_t_s_t", "a_a_on_mod", "dressing_id")
        tables.selectColumns("documents", false, "fileable_id" )
        tables.from(TABLE)
        // Only shade links of the requested dressings take part, because the dressing filter sits
        // on this inner join.
        var join = QueryBuilder.JoinCondition("dressing_shade_link", "zone_id", TABLE, "_id")
        join.addInList("dressing_shade_link", "dressing_id", dressingIds)
        tables.innerJoin(join)
        join = QueryBuilder.JoinCondition("dressing_configuration", "dressing_id", "dressing_shade_link", "dressing_id")
        // The configuration must match both the dressing and the zone of the shade link, so each
        // result carries the settings for that exact pair.
        join.addEqualsColumn("dressing_configuration", "zone_id", "dressing_shade_link", "zone_id")
        tables.innerJoin(join)
        // Inner joining zone_link drops zones with no link to any document.
        tables.innerJoin(QueryBuilder.JoinCondition(ZoneLinkTable.TABLE, ZoneLinkTable.LINK_ID, TABLE, "_id"))
        join = QueryBuilder.JoinCondition("documents", "internal_id", ZoneLinkTable.TABLE, ZoneLinkTable.MODEL_ID)
        join.addCondition("documents", "fileable_type", QueryBuilder.Operator.EQUAL, QueryBuilder.quote(fileableType))
        join.addInList("documents", "fileable_id", fileableIds)
        // Only documents whose file_type is model count, besides the fileable type and id filters.
        join.addEqualsString("documents", "file_type", "model")
        tables.innerJoin(join)
        // POSITION sorts by position ascending, and the two name orders sort by name. Any other
        // order falls back to name ascending.
        when (order) {
            SortingOrder.POSITION -> tables.orderBy(TABLE, "position", QueryBuilder.SortOrder.ASC)
            SortingOrder.NAME_DSC -> tables.orderBy(TABLE, "name", QueryBuilder.SortOrder.DESC)
            SortingOrder.NAME_ASC -> tables.orderBy(TABLE, "name", QueryBuilder.SortOrder.ASC)
            else -> tables.orderBy(TABLE, "name", QueryBuilder.SortOrder.ASC)
        }
        // The 18 types line up with the nine zones columns in creation order, then the eight
        // selected dressing_configuration columns ending with dressing_id, then fileable_id.
        return database.query(tables.toString(), RowReader.DataType.LONG, RowReader.DataType.STRING, RowReader.DataType.STRING, RowReader.DataType.STRING, RowReader.DataType.INT, RowReader.DataType.STRING, RowReader.DataType.FLOAT, RowReader.DataType.BOOLEAN, RowReader.DataType.BOOLEAN, RowReader.DataType.BOOLEAN, RowReader.DataType.BOOLEAN, RowReader.DataType.BOOLEAN, RowReader.DataType.BOOLEAN, RowReader.DataType.BOOLEAN, RowReader.DataType.BOOLEAN, RowReader.DataType.BOOLEAN, RowReader.DataType.LONG, RowReader.DataType.LONG)
    }

    /**
     * Returns dressing_id, zone_id and a link count, grouped by dressing and zone. The join with
     * shades leaves out links whose shade row is absent.
     */
    override fun findByIdSet(dressingIds: Collection<Long>): Row {
        val tables = QueryBuilder.createQuery(600)
        tables.selectColumns("dressing_shade_link", false, "dressing_id", "zone_id")
        // The count is of shade link _id values, and the inner join with shades leaves out links
        // whose shade is missing.
        tables.selectCountColumn("dressing_shade_link", "_id", false)
        tables.from("dressing_shade_link")
        tables.innerJoin(QueryBuilder.JoinCondition("shades", "_id", "dressing_shade_link", "shade_id"))
        tables.whereIn("dressing_shade_link", "dressing_id", dressingIds)
        tables.groupBy("dressing_shade_link", "dressing_id")
        // This appends ", zone_id" directly to the raw query text right after the GROUP BY, so
        // grouping uses both columns. It must stay after groupBy and be the last thing appended.
        // Example: dressing 5 linked to zone 2 through three existing shades gives the row (5, 2,
        // 3).
        QueryBuilder.appendColumnTo(tables.query.append(", "), "dressing_shade_link", "zone_id")
        return database.query(tables.toString(), RowReader.DataType.LONG, RowReader.DataType.LONG, RowReader.DataType.LONG)
    }

    override fun create() {
        database.execute("CREATE TABLE zones (_id INTEGER PRIMARY KEY,name TEXT,guidance TEXT,material_ids TEXT,position INTEGER,config_target TEXT,rotation_increment INTEGER,v_in_r BOOLEAN,l_u_p_c BOOLEAN )")
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
       return content.map({ zone: ValueMap ->
           val builder = ValuesBuilder()
           val rows: ArrayList<ValuesBuilder> = arrayListOf()
           val row = AbstractCacheTable.fromCatalog(zone)
           // _id takes the server id and stays null if the map lacks one.
           builder.longs["_id"] = zone.getLongOrNull("id")
           // Stores the name and returns the raw config target
           val configTarget = row.readLinkedString("name", builder, "name", "config_target")
           // Each '|' separated part is trimmed and rejoined, so " a | b" becomes "a|b". A null
           // target stays null.
           builder.putString("config_target", configTarget?.split('|')?.joinToString("|") { it.trim() })
           builder.putString(
               "guidance",
               row.findString("guidance")
           )
           builder.putString(
               "material_ids",
               Zone.materialIdsToString(
                   zone.getStringList("material_ids")
               )
           )
           val position = row.findPositionOrNull()
           // position is stored as null when findPositionOrNull finds none.
           builder.ints["position"] = position
           builder.floats["rotation_increment"] = zone.getRotationIncrement()
           // is_visible_in_recap defaults to true when absent, while
           // is_linked_using_price_categories defaults to false.
           builder.booleans["v_in_r"] = zone.getBooleanOrDefault("is_visible_in_recap", true)
           builder.booleans["l_u_p_c"] = zone.getBooleanOrDefault("is_linked_using_price_categories", false)
           rows.add(builder)
           TableRows(TABLE, rows)
       })
    }

    override val cacheName: String get() = TABLE

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    override fun invalidate() {
        // Zones that no zone link references
        val help = QueryBuilder.createQuery(200)
        help.selectColumns(TABLE, true, "_id")
        help.from(TABLE)
        help.appendJoin(
            QueryBuilder.JoinCondition(ZoneLinkTable.TABLE, ZoneLinkTable.LINK_ID, TABLE, "_id"),
            " LEFT OUTER JOIN "
        )
        // A null zone_link _id means the outer join found no link, which marks the zone for
        // deletion.
        help.whereLong(ZoneLinkTable.TABLE, "_id", null as Long?)
        database.deleteRows(TABLE, help)
    }

    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS $TABLE")
        } else {
            // Without dropping, the zones table stays and delete is called with a null condition.
            database.delete(TABLE, null)
        }
    }

    companion object {
        const val TABLE = "zones"

        const val VERSION = 0
    }
}
