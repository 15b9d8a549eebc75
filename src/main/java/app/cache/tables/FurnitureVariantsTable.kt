/*
 * Holds the furniture variant records that FurnitureVariantsLinkTable joins to. execute maps each
 * source map to one furniture_variants row. It takes name and position through the map's catalog
 * translation, and reads id and reference untranslated.
 */
package app.cache.tables

import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class FurnitureVariantsTable(cacheManager: CacheDatabase) : BaseTable(cacheManager, null) {
    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS furniture_variants")
        } else {
            database.delete("furniture_variants", null)
        }
    }

    override val cacheName: String get() {
        return "furniture_variants"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun create() {
        database.execute(
            "CREATE TABLE furniture_variants (_id INTEGER PRIMARY KEY,reference TEXT,name TEXT,position INTEGER )"
        )
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map { con ->
            val rows: MutableList<ValuesBuilder> = ArrayList()
            val row = ValuesBuilder()
            // fromCatalog without arguments needs a "catalog_id" in the map. Without it an
            // IllegalArgumentException is thrown and the Flowable ends in error.
            val translation = con.fromCatalog()
            row.longs.put("_id", con.getLongOrNull("id"))
            row.putString(
                "name",
                translation.findStringOrEmpty("name")
            )
            // The reference is not translated, and it falls back to an empty string.
            row.putString(
                "reference",
                con.getStringOrDefault("reference", "")
            )
            // The position is looked up under "position", first in the preferred translation, then
            // in the fallback translation, and only then in the map itself.
            row.ints.put(
                "position",
                translation.getPositionOrZero()
            )
            rows.add(row)
            TableRows("furniture_variants", rows)
        }
    }

    companion object {
        @JvmField
        val SCHEMA_VERSION: Int = 0
    }
}
