/*
 * Copies each synced assembly-link record into one row of the local assembly_link cache table,
 * which ties an assembly and location to an accessory. create builds the table and its indexes,
 * and resetTable drops or empties it.
 */
package app.cache.tables

import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class AssemblyLinkTable(cacheManager: CacheDatabase) : AbstractCacheTable(cacheManager, null) {
    override val cacheName: String
        get() = "assembly_link"
    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun execute(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableRows> =
        content.map { row: ValueMap ->
            val rows = mutableListOf<ValuesBuilder>()

            val values = ValuesBuilder()
            values.putLong("_id", row.getLong("id"))
            // The local columns drop the accessorization_ prefix of the source keys.
            values.putLong("assembly_id", row.getLong("accessorization_assembly_id"))
            values.putLong("location_id", row.getLong("accessorization_location_id"))
            values.putLong("accessory_id", row.getLong("accessory_id"))
            rows.add(values)

            // One TableRows per input record.
            TableRows("assembly_link", rows)
        }

    override fun create() {
        database.execute("CREATE TABLE assembly_link (_id INTEGER PRIMARY KEY,assembly_id INTEGER,location_id INTEGER,accessory_id INTEGER )")
        // This composite index leads with location_id, so it serves lookups on location_id or on
        // both columns, not on assembly_id alone.
        database.execute("CREATE INDEX assembly_link_location_idassembly_id_idx ON assembly_link(location_id, assembly_id)")
        database.execute("CREATE INDEX assembly_link_accessory_id_idx ON assembly_link(accessory_id ASC)")
    }

    override fun resetTable(forceRemove: Boolean) {
        if (forceRemove) {
            // After a drop, create must run again before rows can be written.
            database.execute("DROP TABLE IF EXISTS assembly_link")
        } else {
            database.delete("assembly_link", null)
        }
    }

    companion object {
        const val TABLE_VERSION = 0
    }
}
