/*
 * Caches tag links, each tying a tag id to a taggable id and a taggable type. create() makes the
 * table and two indexes whose SQL comes from TagLinksTable. execute() maps each record to a
 * one-row batch, or to an empty batch when its type is rejected. resetTable drops the table or
 * clears its rows. TagTable joins this table to find the tags attached to given taggables.
 */
package app.cache.tables

import app.db.tables.TagLinksTable
import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class TagLinkTable(
    cacheManager: CacheDatabase,
) : BaseTable(cacheManager, null) {
    override val cacheName: String = Table.NAME

    override val linkedTables: List<Pair2<String, String>> = listOf()

    override fun create() {
        database.execute(Table.CREATE_TABLE)
        database.execute(TagLinksTable.TAGGABLE_INDEX_SQL)
        database.execute(TagLinksTable.TAG_INDEX_SQL)
    }

    /**
     * true drops the table, so create() must run again. false deletes every row and keeps the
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

    override fun execute(
        apiCall: ApiCall,
        content: Flowable<ValueMap>,
    ): Flowable<TableRows> {
        val mapper: (ValueMap) -> TableRows = mapper@{ tagLink ->
            val type: Taggable.TaggableType
            // The type is read from "taggable_type", or taken as an empty string. If safeFromValue
            // throws IllegalArgumentException, the record becomes an empty batch under cacheName
            // ("tag_links") and the stream goes on. Any other exception ends the Flowable with an
            // error.
            try {
                type = Taggable.TaggableType.safeFromValue(tagLink.getStringOrEmpty(Table.TAGGABLE_TYPE))
            } catch (ignore: IllegalArgumentException) {
                // Links to an unknown taggable type are skipped.
                return@mapper TableRows(cacheName, emptyList())
            }
            val values = ValuesBuilder()
            val rows = ArrayList<ValuesBuilder>()
            // The id comes from key "id" and is stored in "_id".
            values.put(Table.ID, tagLink.getLongOrNull("id"))
            values.put(Table.TAG_ID, tagLink.getLongOrNull(Table.TAG_ID))
            values.put(Table.TAGGABLE_ID, tagLink.getLongOrNull(Table.TAGGABLE_ID))
            // The type's dbValue is stored, not the raw server string, and TagTable's join filters
            // on that same dbValue.
            values.put(Table.TAGGABLE_TYPE, type.dbValue)
            rows.add(values)
            TableRows(Table.NAME, rows)
        }
        return content.map(mapper)
    }

    internal companion object {
        const val VERSION = 0
    }

    object Table {
        const val NAME = "tag_links"
        const val ID = "_id"
        const val TAG_ID = "tag_id"
        const val TAGGABLE_ID = "taggable_id"
        const val TAGGABLE_TYPE = "taggable_type"

        private const val CREATE_HEADER = "CREATE TABLE "
        private const val DROP_HEADER = "DROP TABLE IF EXISTS "

        fun dropTable(): String = StringBuilder().apply {
            append(DROP_HEADER)
            append(NAME)
        }.toString()

        /**
         * Yields "CREATE TABLE tag_links (_id INTEGER PRIMARY KEY,tag_id INTEGER,taggable_id
         * INTEGER,taggable_type TEXT )".
         */
        const val CREATE_TABLE: String = "$CREATE_HEADER$NAME (" +
            "$ID INTEGER PRIMARY KEY," +
            "$TAG_ID INTEGER," +
            "$TAGGABLE_ID INTEGER," +
            "$TAGGABLE_TYPE TEXT )"
    }
}
