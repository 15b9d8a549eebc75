/*
 * Stores links between assembly locations and documents, with one mirror flag per axis, in the
 * assembly_location_link table. Synced records arrive as a Flowable of ValueMap, and execute maps
 * each one through AssemblyLocationLinkMapper into a TableRows holding a single row. create must
 * run before rows are written. resetTable either drops the table, after which create is needed
 * again, or deletes its rows and keeps the schema and indexes.
 */
package app.cache.tables

import mapping.readLinkedId
import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow

class AssemblyLocationLinkTable(
    cacheManager: CacheDatabase,
) : BaseTable(cacheManager, null) {
    override val cacheName: String = "assembly_location_link"

    override fun create() {
        database.execute(
            "CREATE TABLE assembly_location_link " +
                "(_id INTEGER PRIMARY KEY," +
                "document_id INTEGER," +
                "location_id INTEGER," +
                "m_x BOOLEAN," +
                "m_y BOOLEAN," +
                "m_z BOOLEAN " +
                ")",
        )
        // The (document_id, location_id) index fits the join from documents.internal_id onto
        // document_id in AssemblyLocationsTable, and the location_id index fits the join from
        // assembly_locations._id.
        database.execute(
            "CREATE INDEX assembly_location_link_document_idlocation_id" +
                "_idx ON assembly_location_link(document_id, location_id )",
        )
        database.execute(
            "CREATE INDEX assembly_location_link_location_id_idx ON assembly_location_link(location_id ASC)",
        )
    }

    override val linkedTables: List<Pair2<String, String>> get() = listOf()

    override fun execute(
        call: ApiCall,
        content: Flow<ValueMap>,
    ): Flow<TableRows> = content.map(AssemblyLocationLinkMapper)

    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS " + "assembly_location_link")
        } else {
            database.delete("assembly_location_link", null)
        }
    }

    object AssemblyLocationLinkMapper : (ValueMap) -> TableRows {
        @Suppress("ComplexMethod")
        override fun invoke(input: ValueMap): TableRows {
            val data = ArrayList<ValuesBuilder>()
            val builder = ValuesBuilder()
            // No other line sets _id, so the row key can only be filled through the builder and
            // "_id" key passed to readLinkedId; the value it returns becomes location_id.
            builder.putLong(
                "location_id",
                input.readLinkedId("id", builder, "_id", "accessorization_location_id"),
            )
            builder.putLong("document_id", input.getLongOrNull("document_id"))
            // The three mirror flags are read back as the last three BOOLEAN columns of
            // findAnchorLocations.
            builder.putBoolean("m_x", input.getBoolean("mirror_x"))
            builder.putBoolean("m_y", input.getBoolean("mirror_y"))
            builder.putBoolean("m_z", input.getBoolean("mirror_z"))
            data.add(builder)
            return TableRows("assembly_location_link", data)
        }
    }

    companion object {
        const val VERSION = 0
    }
}
