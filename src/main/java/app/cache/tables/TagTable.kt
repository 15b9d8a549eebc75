/*
 * Caches tags and answers queries for the tags attached to given taggables. Tags arrive through
 * execute(), one row per record via TagRowMapper. databaseResultFor joins tags to TagLinkTable's
 * rows by tag id, then filters by taggable type, optional taggable ids and an optional catalog,
 * and sorts the result. Rows are read with a five-type list that must follow the selected column
 * order.
 */
package app.cache.tables

import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.TaggedQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class TagTable(
    cacheManager: CacheDatabase,
) : BaseTable(cacheManager, null),
    TaggedQueries {
    override fun databaseResultFor(
        catalogId: Long?,
        taggableType: Taggable.TaggableType,
        taggableIds: Set<Long>,
        sorting: SortingOrder,
    ): Row {
        val query = QueryBuilder.createQuery(300)
        // Columns in order: tags._id, name, catalog_id and position, then tag_links.taggable_id.
        // These match the five types LONG, STRING, LONG, INT, LONG passed to query.
        query.selectColumns(Table.NAME, true, Table.ID, Table.COLUMN_NAME, Table.CATALOG_ID, Table.POSITION)
        query.selectColumns(TagLinkTable.Table.NAME, false, TagLinkTable.Table.TAGGABLE_ID)
        query.from(Table.NAME)
        // The inner join keeps only tags that have a link of the given type. A tag linked to three
        // matching taggables comes back three times, once for each taggable_id.
        val join = QueryBuilder.JoinCondition(TagLinkTable.Table.NAME, TagLinkTable.Table.TAG_ID, Table.NAME, Table.ID)
        join.addEqualsString(TagLinkTable.Table.NAME, TagLinkTable.Table.TAGGABLE_TYPE, taggableType.dbValue)
        // An empty taggableIds set adds no IN filter, so every taggable of that type matches
        // rather than none.
        if (taggableIds.isNotEmpty()) {
            join.addInList(TagLinkTable.Table.NAME, TagLinkTable.Table.TAGGABLE_ID, taggableIds)
        }
        query.innerJoin(join)
        // A null catalogId returns tags from all catalogs.
        if (catalogId != null) query.whereLong(Table.NAME, Table.CATALOG_ID, catalogId)
        // Any order other than POSITION, NAME_DSC or NAME_ASC sorts by name ascending.
        when (sorting) {
            SortingOrder.POSITION -> query.orderBy(Table.NAME, Table.POSITION, QueryBuilder.SortOrder.ASC)
            SortingOrder.NAME_DSC -> query.orderBy(Table.NAME, Table.COLUMN_NAME, QueryBuilder.SortOrder.DESC)
            SortingOrder.NAME_ASC -> query.orderBy(Table.NAME, Table.COLUMN_NAME, QueryBuilder.SortOrder.ASC)
            else -> query.orderBy(Table.NAME, Table.COLUMN_NAME, QueryBuilder.SortOrder.ASC)
        }
        query.orderBy(Table.NAME, Table.COLUMN_NAME, QueryBuilder.SortOrder.ASC)

        return database.query(
            query.toString(),
            *arrayOf(DataType.LONG, DataType.STRING, DataType.LONG, DataType.INT, DataType.LONG),
        )
    }

    override val cacheName: String = Table.NAME

    /**
     * The catalog_id index is created after the tags table it indexes.
     */
    override fun create() {
        database.execute(Table.CREATE_TABLE)
        database.execute(CatalogIndex.CREATE_INDEX)
    }

    /**
     * true drops the table, so create() must run again. false deletes all rows and keeps the
     * schema.
     */
    override fun resetTable(dropTable: Boolean) {
        fun dropTable() = database.execute(Table.dropTable())
        fun truncateTable() = database.delete(Table.NAME, null)
        when (dropTable) {
            true -> dropTable()
            false -> truncateTable()
        }
    }

    override val linkedTables: List<Pair2<String, String>> = listOf()

    override fun execute(
        apiCall: ApiCall,
        content: Flowable<ValueMap>,
    ): Flowable<TableRows> = content.map(TagRowMapper)

    /**
     * Maps one tag record to exactly one row. The id and catalog id are read directly from the
     * map. Name and position are read through BaseTable.fromCatalog, and position comes from
     * findPositionOrNull rather than from a key.
     */
    object TagRowMapper : (ValueMap) -> TableRows {
        override fun invoke(tag: ValueMap): TableRows {
            val values = ValuesBuilder()
            val rows = ArrayList<ValuesBuilder>()
            val reader = BaseTable.fromCatalog(tag)
            values.put(Table.ID, tag.getLongOrNull("id"))
            values.put(Table.COLUMN_NAME, reader.findString(Table.COLUMN_NAME))
            values.put(Table.CATALOG_ID, tag.getLongOrNull(Table.CATALOG_ID))
            values.put(Table.POSITION, reader.findPositionOrNull())
            rows.add(values)
            return TableRows(Table.NAME, rows)
        }
    }

    internal companion object {
        const val VERSION = 0
    }

    object Table {
        const val NAME = "tags"
        const val ID = "_id"
        const val COLUMN_NAME = "name"
        const val CATALOG_ID = "catalog_id"
        const val POSITION = "position"

        private const val CREATE_HEADER = "CREATE TABLE "
        private const val DROP_HEADER = "DROP TABLE IF EXISTS "

        fun dropTable(): String = StringBuilder().apply {
            append(DROP_HEADER)
            append(NAME)
        }.toString()

        /**
         * Yields "CREATE TABLE tags (_id INTEGER PRIMARY KEY,name VARCHAR,catalog_id
         * INTEGER,position INTEGER )". Without IF NOT EXISTS, create() fails if the table already
         * exists.
         */
        const val CREATE_TABLE = "$CREATE_HEADER$NAME ($ID " +
            "INTEGER PRIMARY KEY,$COLUMN_NAME VARCHAR,$CATALOG_ID INTEGER,$POSITION INTEGER )"
    }

    /**
     * Indexes catalog_id, the column that databaseResultFor filters on when a catalogId is given.
     */
    object CatalogIndex {
        const val CREATE_INDEX: String =
            "CREATE INDEX ${Table.NAME}_${Table.CATALOG_ID}_idx ON ${Table.NAME}(${Table.CATALOG_ID} ASC)"
    }
}
