/*
 * Caches languages in the langs table (_id, name, code) and serves two lookups. execute maps each
 * incoming value map to one langs row. findBySet returns _id and code for a set of language ids.
 * findByKey reads catalog_lang_links, a table this class neither creates nor resets, to list the
 * lang_id and fallback_lang_id pairs for one catalog.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.IdQueries
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow
import app.util.Pair2

class LangTable(cacheManager: CacheDatabase, dataLayerType: DataLayerRegistry.DataLayerType?) : BaseTable(cacheManager, dataLayerType), IdQueries {
    /**
     * The two DataType entries match the selected columns _id then code, in that order.
     */
    override fun findBySet(languagesId: Set<Long>): Row {
        return database.query(QueryBuilder.createQuery(100)
                .selectColumns("langs", true, "_id", "code")
                .from("langs")
                .whereIn("langs", "_id", languagesId)
                .toString(),
                DataType.LONG,
                DataType.STRING)
    }

    /**
     * true drops langs, so create must run before reuse. false calls delete with no condition and
     * keeps the schema.
     */
    override fun resetTable(dropExisting: Boolean) {
        if (dropExisting) {
            database.execute("DROP TABLE IF EXISTS langs")
        } else {
            database.delete("langs", null)
        }
    }

    /**
     * The result has one row per link for the catalog, with the language id and its fallback id,
     * read as two LONG values.
     */
    override fun findByKey(languageCatalog: Long): Row {
        return database.query(QueryBuilder.createQuery(100)
                .selectColumns("catalog_lang_links", true, "lang_id", "fallback_lang_id")
                .from("catalog_lang_links")
                .whereLong("catalog_lang_links", "catalog_id", languageCatalog)
                .toString(),
                DataType.LONG,
                DataType.LONG)
    }

    override val cacheName: String get() {
        return "langs"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun create() {
        database.execute("CREATE TABLE langs (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,code TEXT NOT NULL )")
    }

    override fun execute(call: ApiCall, content: Flow<ValueMap>): Flow<TableRows> {
        // Unlike name and code, _id is read with getLongOrNull, so an input without an id still
        // yields a row builder. Each input yields exactly one row.
        val mapper = { values: ValueMap ->
            val builder: ValuesBuilder = ValuesBuilder()
            val valueBuilders: MutableList<ValuesBuilder> = ArrayList<ValuesBuilder>()
            builder.putLong("_id",
                    values.getLongOrNull("id"))
            builder.putString("name",
                    values.getNonBlankString("name"))
            builder.putString("code",
                    values.getNonBlankString("code"))
            valueBuilders.add(builder)
            TableRows("langs", valueBuilders)
        }
        return content.map(mapper)
    }
}
