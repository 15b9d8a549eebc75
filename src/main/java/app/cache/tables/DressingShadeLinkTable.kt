/*
 * Maps each incoming source map to one dressing_shade_link row and owns that table's schema,
 * indexes and reset. execute turns a stream of maps into a stream of TableRows named by cacheName,
 * one single-row batch per map. The dressing and shade ids both come from readLinkedId, which also
 * receives the row builder and the column names.
 */
package app.cache.tables

import mapping.readLinkedId
import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class DressingShadeLinkTable(cacheManager: CacheDatabase) : BaseTable(cacheManager, null) {
    override fun create() {
        database.execute(
            "CREATE TABLE dressing_shade_link (_id INTEGER PRIMARY KEY,dressing_id INTEGER,zone_id INTEGER,shade_id INTEGER )"
        )
        // The composite index puts zone_id first, so lookups filtering on zone alone, or on zone
        // with dressing, can use it.
        database.execute("CREATE INDEX dressing_shade_link_zone_iddressing_id_idx ON dressing_shade_link(zone_id, dressing_id)")
        database.execute("CREATE INDEX dressing_shade_link_shade_id_idx ON dressing_shade_link(shade_id ASC)")
    }

    override fun resetTable(dropTable: Boolean) {
        // true drops the table and its indexes, and IF EXISTS keeps this from failing when the
        // table is absent; false keeps the schema and deletes the rows.
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS dressing_shade_link")
        } else {
            database.delete("dressing_shade_link", null)
        }
    }

    override val cacheName: String get() {
        return "dressing_shade_link"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map { src ->
            val out = ValuesBuilder()
            val rows: MutableList<ValuesBuilder> = ArrayList()
            out.putLong(
                "dressing_id",
                src.readLinkedId("id",
                    out,
                    "_id",
                    "dressing_id"
                )
            )
            // The source's "zone_id" key feeds the shade_id column, and "zone_id" and "shade_id"
            // are the names handed to readLinkedId.
            out.putLong(
                "shade_id",
                src.readLinkedId("zone_id",
                    out,
                    "zone_id",
                    "shade_id"
                )
            )
            rows.add(out)
            TableRows(cacheName, rows)
        }
    }

    companion object {
        @JvmField
        val SCHEMA_VERSION: Int = 0
    }
}
