/*
 * Caches product sheet field definitions per catalog and looks them up by catalog and id. execute
 * turns each synced record into at most one row. A record whose field type or search type cannot
 * be parsed gives an empty TableRows. For the others, name, units and search name are read through
 * the fromCatalog row. findGroups selects from the same table with optional filters and reads the
 * nine columns in the order create declares them, so the schema and that type list must change
 * together.
 */
package app.cache.tables

import app.dbcache.CacheDatabase as CacheManager
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.query.GroupQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class ProductSheetFieldTable(
    cacheManager: CacheManager,
    dataLayerType: DataLayerRegistry.DataLayerType?
) : BaseTable(cacheManager, dataLayerType), GroupQueries {

    override fun resetTable(drop: Boolean) {
        val database = database
        if (drop) {
            database.execute("DROP TABLE IF EXISTS $CACHE_NAME")
        } else {
            database.delete(CACHE_NAME, null)
        }
    }

    override val cacheName: String get() {
        return CACHE_NAME
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun create() {
        database.execute(
                "CREATE TABLE $CACHE_NAME (" +
                        "_id INTEGER PRIMARY KEY," +
                        "catalog_id INTEGER NOT NULL," +
                        "type TEXT NOT NULL," +
                        "name TEXT NOT NULL," +
                        "position INTEGER NOT NULL," +
                        "icon TEXT," +
                        "units TEXT," +
                        "search_type TEXT NOT NULL," +
                        "search_name TEXT" +
                        " )"
        )
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        // The mapper@ label lets the catch leave only this lambda with an empty result. A bare
        // return is not allowed inside a lambda stored in a val.
        val mapper: (ValueMap) -> TableRows = mapper@{ item ->
            val type: FieldType
            val searchType: FieldSearchType
            // type and searchType are assigned inside the try, and the catch always returns, so
            // Kotlin treats both as definitely set after it. A missing field_type or search_type
            // reaches safeFromValue as an empty string.
            try {
                type = FieldType.safeFromValue(item.getStringOrDefault("field_type", ""))
                searchType = FieldSearchType.safeFromValue(item.getStringOrDefault("search_type", ""))
            } catch (e: IllegalArgumentException) {
                // Fields with an unknown type are skipped
                return@mapper TableRows(cacheName, emptyList())
            }

            val row = fromCatalog(item)
            // Both enums are written back with serverValue, so the stored text is the parsed
            // enum's own form. name and position use the OrEmpty and OrZero readers because their
            // columns are NOT NULL.
            val values = ValuesBuilder()
                .putLong("_id", item.getLongOrNull("id"))
                .putLong("catalog_id", item.getLongOrNull("catalog_id"))
                .putString("type", type.serverValue())
                .putString("name", row.findStringOrEmpty("name"))
                .putInt("position", row.getPositionOrZero())
                .putString("icon", item.getNonBlankString("icon"))
                .putString("units", row.findString("units"))
                .putString("search_type", searchType.serverValue())
                .putString("search_name", row.findString("search_name"))
            TableRows(cacheName, arrayListOf(values))
        }
        return content.map(mapper)
    }

    /**
     * A null catalogId leaves the catalog unfiltered, and an empty ids skips the id filter. For
     * example, catalogId 3 with no ids returns every field of catalog 3, and null with no ids
     * returns the whole table.
     */
    override fun findGroups(catalogId: Long?, ids: Collection<Long>): Row {
        val query = QueryBuilder.createQuery(100)
        query.selectColumns(CACHE_NAME, false)
        query.from(CACHE_NAME)
        catalogId?.let { query.whereLong(CACHE_NAME, "catalog_id", it) }
        if (ids.isNotEmpty()) {
            query.whereIn(CACHE_NAME, "_id", ids)
        }
        val db = database
        // One type per column, in create's order: a new column needs its type added here at the
        // same position.
        return db.query(query.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.INT,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING
        )
    }

    companion object {
        const val VERSION: Int = 0
        private const val CACHE_NAME = "product_sheet_field"
    }
}
