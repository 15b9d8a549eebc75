/*
 * Caches the links between catalogs and languages, one row per synced record, each with an
 * optional fallback language. create builds the table and then runs an index statement held by
 * CatalogLangLinksTable. execute passes every record through a stateless mapper. resetTable either
 * drops the table or deletes all of its rows.
 */
package app.cache.tables

import app.dbcache.CacheDatabase as CacheManager
import app.db.tables.CatalogLangLinksTable
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

@Suppress("StaticFieldLeak")
class CatalogLangLinkTable(cacheManager: CacheManager) : BaseTable(cacheManager, null) {
    override fun create() {
        val database = database
        database.execute(
                "CREATE TABLE " + CACHE_NAME + " (" +
                        "_id INTEGER PRIMARY KEY," +
                        "catalog_id INTEGER," +
                        "lang_id INTEGER," +
                        "fallback_lang_id INTEGER" +
                        " )"
        )
        // The index SQL is taken from CatalogLangLinksTable instead of being written here. It runs
        // only after the CREATE TABLE above, because an index needs its table to exist.
        database.execute(CatalogLangLinksTable.CATALOG_INDEX_SQL)
    }

    override fun resetTable(drop: Boolean) {
        val database = database
        if (drop) {
            database.execute("DROP TABLE IF EXISTS $CACHE_NAME")
        } else {
            database.delete(CACHE_NAME, null)
        }
    }

    override val cacheName: String get() {
        return CACHE_NAME
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map(CatalogLangLinkMapper)
    }

    private object CatalogLangLinkMapper : (ValueMap) -> TableRows {
        override fun invoke(configuration: ValueMap): TableRows {
            // fallback_lang_id is read with getLongOrNull, so a record without a fallback stores
            // null. The three other ids are read with getLong, and the record is expected to carry
            // them.
            val values: ValuesBuilder = ValuesBuilder()
                    .putLong("_id", configuration.getLong("id"))
                    .putLong("catalog_id", configuration.getLong("catalog_id"))
                    .putLong("lang_id", configuration.getLong("lang_id"))
                    .putLong("fallback_lang_id", configuration.getLongOrNull("fallback_lang_id"))

            // Emits one TableRows with a single row per record, addressed to CACHE_NAME, the same
            // name that create and resetTable use.
            return TableRows(
                    CACHE_NAME,
                    arrayListOf(values)
            )
        }
    }

    companion object {
        private const val CACHE_NAME = "catalog_lang_links"
        const val VERSION: Int = 0
    }
}
