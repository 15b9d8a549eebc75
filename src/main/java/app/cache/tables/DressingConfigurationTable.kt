/*
 * Maintains the dressing_configuration cache table: it creates the table with separate indexes on
 * dressing_id and zone_id, clears or drops it, and turns each incoming value map into one row.
 * Server keys are stored under short column names. For example, auto_apply_on_module lands in
 * a_a_on_mod, and master_target lands in m_t.
 */
package app.cache.tables

import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import mapping.readLinkedId
import io.reactivex.rxjava3.core.Flowable

class DressingConfigurationTable internal constructor(
    cacheManager: CacheDatabase,
) : AbstractCacheTable(cacheManager, null) {
    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override val cacheName: String get() {
        return "dressing_configuration"
    }

    override fun create() {
        database.execute(
            "CREATE TABLE dressing_configuration (_id INTEGER PRIMARY KEY,dressing_id INTEGER,zone_id INTEGER,override BOOLEAN,filterable BOOLEAN,auto_apply_everywhere BOOLEAN,auto_add BOOLEAN,m_t BOOLEAN,l_t_s_t BOOLEAN,a_a_on_mod BOOLEAN )"
        )
        database.execute(
            "CREATE INDEX dressing_configuration_dressing_id_idx ON dressing_configuration(dressing_id ASC)"
        )
        database.execute(
            "CREATE INDEX dressing_configuration_zone_id_idx ON dressing_configuration(zone_id ASC)"
        )
    }

    override fun resetTable(dropTable: Boolean) {
        val db = database
        if (dropTable) {
            // When dropTable is true, the table and both indexes are removed. Otherwise delete
            // runs on its rows with a null condition.
            db.execute("DROP TABLE IF EXISTS " + "dressing_configuration")
        } else {
            db.delete("dressing_configuration", null)
        }
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map({
            val builder = ValuesBuilder()
            val table: String = "dressing_configuration"
            val builders = ArrayList<ValuesBuilder>(6)
            builder.putLong(
                "dressing_id",
                it.readLinkedId("id", builder, "_id", "dressing_id")
            )
            // zone_id may be absent from the map, so it is read as a nullable long.
            builder.putLong("zone_id", it.getLongOrNull("zone_id"))
            builder.putBoolean("override", it.getBoolean("override"))
            builder.putBoolean("filterable", it.getBoolean("filterable"))
            builder.putBoolean("auto_apply_everywhere", it.getBoolean("auto_apply_everywhere"))
            builder.putBoolean("a_a_on_mod", it.getBoolean("auto_apply_on_module"))
            builder.putBoolean("auto_add", it.getBoolean("auto_add"))
            // master_target and link_to_similar_targets default to true when missing. The other
            // flags are read with plain getBoolean and have no stated default.
            builder.putBoolean("m_t", it.getBooleanOrDefault("master_target", true))
            builder.putBoolean("l_t_s_t", it.getBooleanOrDefault("link_to_similar_targets", true))
            builders.add(builder)
            // Each input map yields a TableRows for this table holding exactly one builder.
            TableRows(table, builders)
        })
    }

    companion object {
        const val VERSION = 0
    }
}
