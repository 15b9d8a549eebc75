/*
 * Caches product types in a local table. The schema constant creates the table, a reset either
 * drops it or only empties it, and incoming API content becomes row batches tagged with this
 * table's name. Rows are read back for a set of ids.
 */
package app.cache.types2

import app.dbcache.CacheDatabase
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import app.data.row.DataLayerRegistry.DataLayerType as CacheApi
import app.data.row.Row
import dbutils.queryByIds
import dbutils.toMapList
import app.query.IdSetQueries
import schema.ProductTypeSchema
import data.sync.TableRows
import data.sync.ValueMap
import app.cache.tables.AbstractCacheTable
import app.util.Pair2
import io.reactivex.rxjava3.core.Flowable

class ProductTypeTable(cacheManager: CacheDatabase, api: CacheApi) :
    AbstractCacheTable(cacheManager, api), IdSetQueries {

    ///region AbstractCacheTable methods.

    override fun resetTable(drop: Boolean): Unit = with(database) {
        // Dropping removes the table itself, so create must run before the next use; the other
        // branch deletes with a null condition and keeps the table.
        if (drop) {
            execute("DROP TABLE IF EXISTS $cacheName")
        } else {
            delete(cacheName, null)
        }
    }

    override fun create(): Unit = database.execute(ProductTypeSchema.CREATE_TABLE)
    override val cacheName: String get() = "product_types"
    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()
    /**
     * Each emitted ValueMap becomes one TableRows entry under the literal product_types, matching
     * cacheName; the call argument is not read.
     */
    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> = content.map { productType ->
                TableRows(
                    "product_types",
                    productType.toMapList(),
                )
            }

    ///endregion

    ///region IdSetQueries methods.

    override fun findByIds(ids: Set<Long>): Row =
        database.queryByIds(cacheName, ids)

    ///endregion IdSetQueries methods.

    companion object {
        const val VERSION = 0
    }
}
