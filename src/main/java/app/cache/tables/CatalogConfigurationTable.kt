/*
 * Turns each synced catalog configuration record into one row of the catalog_configurations cache
 * table, and creates, drops or empties that table. execute sends every incoming ValueMap through a
 * stateless mapper object. The mapper reads the two ids straight from the record, and it reads the
 * currency and cart URL through the row built by fromCatalog. After resetTable drops the table,
 * create has to run again before rows can be written.
 */
package app.cache.tables

import app.dbcache.CacheDatabase as CacheManager
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

@Suppress("StaticFieldLeak")
class CatalogConfigurationTable(cacheManager: CacheManager) : BaseTable(cacheManager, null) {
    /**
     * With drop set, the table itself is removed. Otherwise delete runs with no condition, so the
     * schema stays in place for the next sync.
     */
    override fun resetTable(drop: Boolean) {
        val database = database
        if (drop) {
            database.execute("DROP TABLE IF EXISTS $cacheName")
        } else {
            database.delete(cacheName, null)
        }
    }

    override val cacheName: String get() {
        return "catalog_configurations"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun create() {
        database.execute(
                "CREATE TABLE catalog_configurations (" +
                        "_id INTEGER PRIMARY KEY," +
                        "catalog_id INTEGER," +
                        "currency TEXT," +
                        "cart_url TEXT" +
                        " )"
        )
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map(CatalogConfigurationMapper)
    }

    /**
     * Holds no state, so one shared instance serves every emission of the Flowable. Each record
     * yields a TableRows holding exactly one row.
     */
    private object CatalogConfigurationMapper : (ValueMap) -> TableRows {
        override fun invoke(configuration: ValueMap): TableRows {
            // Only currency and cart_url are looked up on this row; _id and catalog_id come
            // straight from the map through getLong.
            val row = fromCatalog(configuration)
            val values: ValuesBuilder = ValuesBuilder()
                    .putLong("_id", configuration.getLong("id"))
                    .putLong("catalog_id", configuration.getLong("catalog_id"))
                    .putString("currency", row.findString("currency"))
                    .putString("cart_url", row.findString("cart_url"))
            // The table name is repeated literally here, in create() and in cacheName, so all
            // three must change together.
            return TableRows("catalog_configurations", arrayListOf(values))
        }
    }

    companion object {
        const val VERSION: Int = 0
    }
}
