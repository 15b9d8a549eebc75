/*
 * Stores dynamic field values attached to fieldable items and reads them back. execute maps each
 * source map to at most one dynamic_field_link row, taking the text and numeric values through the
 * default catalog's translation. findFields reads the rows for a set of fieldable ids of one type,
 * joined to product_sheet_field. The reader types in findFields must follow the table's column
 * order.
 */
package app.cache.tables

import mapping.readLinkedId
import app.db.tables.DynamicFieldLinkTable as DynamicFieldLinkIndex
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.FieldQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.fields.FieldableType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.RowReader.DataType
import data.sync.QueryBuilder
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class DynamicFieldLinkTable(cacheManager: CacheDatabase, type: DataLayerRegistry.DataLayerType?) :
    BaseTable(cacheManager, type), FieldQueries {
    override fun create() {
        database.execute(
            "CREATE TABLE dynamic_field_link (_id INTEGER PRIMARY KEY,fieldable_id INTEGER NOT NULL,fieldable_type TEXT NOT NULL,product_sheet_field_id INTEGER NOT NULL,text_value TEXT,numeric_value REAL )"
        )
        // The index statement is taken from DynamicFieldLinkIndex rather than written here.
        database.execute(DynamicFieldLinkIndex.INDEX_SQL)
    }

    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS dynamic_field_link")
        } else {
            database.delete("dynamic_field_link", null)
        }
    }

    override fun findFields(fieldableIds: Collection<Long>, fieldableType: FieldableType): Row {
        val selectQuery = QueryBuilder.createQuery(100)
        selectQuery.selectColumns("dynamic_field_link", false)
        selectQuery.from("dynamic_field_link")
        // The inner join drops links whose product_sheet_field_id has no matching
        // product_sheet_field row.
        selectQuery.innerJoin(
            QueryBuilder.JoinCondition(
                "product_sheet_field",
                "_id",
                "dynamic_field_link",
                "product_sheet_field_id"
            )
        )
        // Filters on the type's server string, the same form that execute writes into
        // fieldable_type.
        selectQuery.whereString(
            "dynamic_field_link",
            "fieldable_type",
            fieldableType.serverValue()
        )
        selectQuery.whereIn(
            "dynamic_field_link",
            "fieldable_id",
            fieldableIds
        )
        // The six reader types follow the table's column order: _id LONG, fieldable_id LONG,
        // fieldable_type STRING, product_sheet_field_id LONG, text_value STRING, numeric_value
        // BIG_DECIMAL. A new column needs its type inserted here at the same position.
        return database.query(
            selectQuery.toString(),
            *arrayOf(
                DataType.LONG,
                DataType.LONG,
                DataType.STRING,
                DataType.LONG,
                DataType.STRING,
                DataType.BIG_DECIMAL
            )
        )
    }

    override val cacheName: String get() {
        return "dynamic_field_link"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map l@{ value ->
            val type: FieldableType
            // A type that safeFromValue rejects with IllegalArgumentException yields an empty
            // TableRows instead of an error, so one bad map does not end the stream.
            type = try {
                FieldableType.safeFromValue(
                    value.getStringOrEmpty("fieldable_type")
                )
            } catch (e: IllegalArgumentException) {
                return@l TableRows(cacheName, emptyList())
            }
            val row = ValuesBuilder()
            val rows: MutableList<ValuesBuilder> = ArrayList()
            // Translations are resolved with the default catalog's translation choice
            val translated = value.fromCatalog(null, true)
            row.putLong(
                "fieldable_id",
                value.readLinkedId("id",
                    row,
                    "_id",
                    "fieldable_id"
                )
            )
            row.putString("fieldable_type", type.serverValue())
            row.putLong(
                "product_sheet_field_id",
                value.getLongOrNull("product_sheet_field_id")
            )
            // findString looks for text_value in the preferred language, then in the fallback
            // language of the "translations" map, and otherwise reads it from the map itself.
            row.putString(
                "text_value",
                translated.findString("text_value")
            )
            // numeric_value goes through the same lookup, and a null from findDouble is handed to
            // putDouble as is.
            row.putDouble(
                "numeric_value",
                translated.findDouble("numeric_value")
            )
            rows.add(row)
            TableRows(cacheName, rows)
        }
    }

    companion object {
        @JvmField
        val SCHEMA_VERSION: Int = 0
    }
}
