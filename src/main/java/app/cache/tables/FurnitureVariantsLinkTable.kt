/*
 * Links furniture items to their variants and flags the default one. execute turns each source map
 * into one furniture_variants_link row. findLookup reads, for a set of furniture ids, the linked
 * furniture_variants rows together with the furniture id and default flag. findLookup needs both
 * this table and furniture_variants to exist.
 */
package app.cache.tables

import mapping.readLinkedId
import app.db.tables.FurnitureVariantsLinkTable as FurnitureVariantsLinkIndex
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.LookupQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.RowReader.DataType
import data.sync.QueryBuilder
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class FurnitureVariantsLinkTable(cacheManager: CacheDatabase, type: DataLayerRegistry.DataLayerType?) :
    BaseTable(cacheManager, type), LookupQueries {
    override fun create() {
        database.execute(
            "CREATE TABLE furniture_variants_link (_id INTEGER PRIMARY KEY,furniture_id INTEGER,variant_id INTEGER,is_default BOOLEAN )"
        )
        database.execute(FurnitureVariantsLinkIndex.INDEX_SQL)
    }

    override fun findLookup(furnitureIds: Collection<Long>): Row {
        val db = database
        val selectQuery = QueryBuilder.createQuery(80)
        // From the link table only furniture_id and is_default are selected, and they come ahead
        // of the furniture_variants columns.
        selectQuery.selectColumns(
            "furniture_variants_link",
            false,
            "furniture_id",
            "is_default"
        )
        selectQuery.selectColumns("furniture_variants", false)
        selectQuery.from("furniture_variants")
        val joinCondition = QueryBuilder.JoinCondition(
            "furniture_variants_link",
            "variant_id",
            "furniture_variants",
            "_id"
        )
        // The id filter sits on the join condition, so only variants linked to one of furnitureIds
        // are kept.
        joinCondition.addInList(
            "furniture_variants_link",
            "furniture_id",
            furnitureIds
        )
        selectQuery.innerJoin(joinCondition)
        // The reader types follow the selected columns: furniture_id LONG and is_default BOOLEAN,
        // then _id LONG, reference STRING, name STRING and position INT, which is the CREATE order
        // of furniture_variants.
        return db.query(
            selectQuery.toString(),
            *arrayOf(
                DataType.LONG,
                DataType.BOOLEAN,
                DataType.LONG,
                DataType.STRING,
                DataType.STRING,
                DataType.INT
            )
        )
    }

    /**
     * true removes the table, and false keeps it and deletes its rows.
     */
    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS furniture_variants_link")
        } else {
            database.delete("furniture_variants_link", null)
        }
    }

    override val cacheName: String get() {
        return "furniture_variants_link"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map { con ->
            val row = ValuesBuilder()
            val rows: MutableList<ValuesBuilder> = ArrayList()
            row.putLong(
                "furniture_id", con.readLinkedId("id", row, "_id", "furniture_id"
                )
            )
            row.putLong(
                "variant_id",
                con.getLongOrNull("furniture_variant_id")
            )
            row.putBoolean(
                "is_default",
                con.getBoolean("is_default")
            )
            rows.add(row)
            // This literal equals cacheName.
            TableRows("furniture_variants_link", rows)
        }
    }

    companion object {
        @JvmField
        val SCHEMA_VERSION: Int = 0
    }
}
