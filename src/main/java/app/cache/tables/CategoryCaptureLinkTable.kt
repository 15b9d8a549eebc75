/*
 * Keeps a cache table of links between categories and captures, one row per link with its own id,
 * a category id and a capture id. create() builds the table and then one index on each id column;
 * execute() turns every downloaded record into a one-row batch for this table. resetTable either
 * drops the table or empties it. CategoryTable counts this table's rows for each category when it
 * builds its category queries.
 */
package app.cache.tables

import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class CategoryCaptureLinkTable(
    cacheManager: CacheDatabase,
) : BaseTable(cacheManager, null) {
    override val cacheName: String = Table.NAME

    override val linkedTables: List<Pair2<String, String>> = listOf()

    override fun create() {
        database.execute(Table.CREATE_TABLE)
        database.execute(CategoryIndex.CREATE_INDEX)
        database.execute(CaptureIndex.CREATE_INDEX)
    }

    /**
     * With true, the table and its indexes are dropped, so create() must run again before rows can
     * be written. With false, every row is deleted (no where clause) and the schema is kept.
     */
    override fun resetTable(dropTable: Boolean) {
        fun dropTable() = database.execute(Table.dropTable())
        fun truncateTable() = database.delete(Table.NAME, null)
        when (dropTable) {
            true -> dropTable()
            false -> truncateTable()
        }
    }

    /**
     * Mapping is one-to-one: each emitted map yields exactly one TableRows holding a single row,
     * in source order.
     */
    override fun execute(
        apiCall: ApiCall,
        content: Flowable<ValueMap>,
    ): Flowable<TableRows> = content.map(CategoryCaptureLinkRowMapper)

    object CategoryCaptureLinkRowMapper : (ValueMap) -> TableRows {
        override fun invoke(captureLink: ValueMap): TableRows {
            val values = ValuesBuilder()
            val rows = ArrayList<ValuesBuilder>()
            // The record id is read from key "id" but stored in column "_id". The two link ids use
            // the column names as their keys.
            values.put(Table.ID, captureLink.getLongOrNull("id"))
            values.put(Table.CATEGORY_ID, captureLink.getLongOrNull(Table.CATEGORY_ID))
            values.put(Table.CAPTURE_ID, captureLink.getLongOrNull(Table.CAPTURE_ID))
            rows.add(values)
            return TableRows(Table.NAME, rows)
        }
    }

    internal companion object {
        const val VERSION = 0
    }

    object Table {
        const val NAME = "category_capture_links"
        const val ID = "_id"
        const val CATEGORY_ID = "category_id"
        const val CAPTURE_ID = "capture_id"

        private const val CREATE_HEADER = "CREATE TABLE "
        private const val DROP_HEADER = "DROP TABLE IF EXISTS "

        fun dropTable(): String = StringBuilder().apply {
            append(DROP_HEADER)
            append(NAME)
        }.toString()

        /**
         * Yields "CREATE TABLE category_capture_links (_id INTEGER PRIMARY KEY,category_id
         * INTEGER,capture_id INTEGER )". There is no IF NOT EXISTS, so create() on an existing
         * table fails.
         */
        const val CREATE_TABLE: String = "$CREATE_HEADER$NAME (" +
            "$ID INTEGER PRIMARY KEY," +
            "$CATEGORY_ID INTEGER," +
            "$CAPTURE_ID INTEGER )"
    }

    object CategoryIndex {
        const val CREATE_INDEX: String =
            "CREATE INDEX ${Table.NAME}_${Table.CATEGORY_ID}_idx ON ${Table.NAME}(${Table.CATEGORY_ID} ASC)"
    }

    object CaptureIndex {
        const val CREATE_INDEX: String =
            "CREATE INDEX ${Table.NAME}_${Table.CAPTURE_ID}_idx ON ${Table.NAME}(${Table.CAPTURE_ID} ASC)"
    }
}
