/*
 * Turns each synced assembly-configuration record into one row of the local assembly_configuration
 * cache table, and manages that table's schema. execute maps every incoming ValueMap to a
 * TableRows holding a single ValuesBuilder, renaming several source keys on the way. create builds
 * the table with indexes on assembly_id and location_id. resetTable either drops the table, after
 * which create must run again, or empties it.
 */
package app.cache.tables

import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class AssemblyConfigurationTable(cacheManager: CacheDatabase) : AbstractCacheTable(cacheManager, null) {
    override val cacheName: String
        get() = "assembly_configuration"
    /**
     * No linked tables: execute writes only to this one table.
     */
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
            // The source keys carry an accessorization_ prefix that the local columns drop; these
            // two columns are the indexed ones.
            values.putLong("assembly_id", row.getLong("accessorization_assembly_id"))
            values.putLong("location_id", row.getLong("accessorization_location_id"))
            values.putBoolean("override", row.getBoolean("override"))
            values.putBoolean("filterable", row.getBoolean("filterable"))
            values.putBoolean("auto_apply_everywhere", row.getBoolean("auto_apply_everywhere"))
            // Not read from the record: this column is always stored as false.
            values.putBoolean("a_a_on_mod", false)
            values.putBoolean("auto_add", row.getBoolean("auto_add"))
            // Here and below, some columns are renamed: deletable becomes removable, and
            // follow_rotation becomes allow_parent_rotation.
            values.putBoolean("removable", row.getBoolean("deletable"))
            values.putBoolean("rotatable", row.getBoolean("rotatable"))
            values.putBoolean("allow_parent_rotation", row.getBoolean("follow_rotation"))
            values.putBoolean("allow_shade_panel", row.getBoolean("allow_shade_panel"))
            // These two use getBooleanOrDefault, so a record lacking the key stores true instead
            // of whatever getBoolean would give.
            values.putBoolean("m_t", row.getBooleanOrDefault("master_target", true))
            values.putBoolean("l_t_s_t", row.getBooleanOrDefault("link_to_similar_targets", true))
            rows.add(values)

            // map emits exactly one TableRows per input record.
            TableRows("assembly_configuration", rows)
        }

    override fun create() {
        database.execute("CREATE TABLE assembly_configuration (_id INTEGER PRIMARY KEY,assembly_id INTEGER,location_id INTEGER,override BOOLEAN,filterable BOOLEAN,auto_apply_everywhere BOOLEAN,auto_add BOOLEAN,removable BOOLEAN,rotatable BOOLEAN,allow_parent_rotation BOOLEAN,allow_shade_panel BOOLEAN,m_t BOOLEAN,l_t_s_t BOOLEAN,a_a_on_mod BOOLEAN )")
        database.execute("CREATE INDEX assembly_configuration_assembly_id_idx ON assembly_configuration(assembly_id ASC)")
        database.execute("CREATE INDEX assembly_configuration_location_id_idx ON assembly_configuration(location_id ASC)")
    }

    override fun resetTable(forceRemove: Boolean) {
        if (forceRemove) {
            // Dropping also removes both indexes.
            database.execute("DROP TABLE IF EXISTS assembly_configuration")
        } else {
            database.delete("assembly_configuration", null)
        }
    }

    companion object {
        const val TABLE_VERSION = 0
    }
}
