/*
 * Creates, clears and fills one link table whose name and part column come from a Links value, so
 * every part kind shares this code. execute maps each server link to a one-row TableRows for that
 * table.
 */
package app.cache.tables2

import app.cache.tables.BaseTable
import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

/** Links parts of one kind to their categories, one row per (part, category). */
abstract class PartCategoryLinkTable(
    cacheManager: CacheDatabase,
    private val links: Links,
) : BaseTable(cacheManager, null) {

    /** A link table: its name, its part column and the server keys of the part and the category. */
    class Links(val name: String, val partColumn: String, val partKey: String, val categoryKey: String)

    override val cacheName: String get() = links.name

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    override fun create() {
        // The category column is always named category_id and only the part column varies; both
        // are indexed, so lookups work from either side.
        database.execute("CREATE TABLE ${links.name} (_id INTEGER PRIMARY KEY,${links.partColumn} INTEGER,category_id INTEGER )")
        database.execute("CREATE INDEX ${links.name}_${links.partColumn}_idx ON ${links.name}(${links.partColumn} ASC)")
        database.execute("CREATE INDEX ${links.name}_category_id_idx ON ${links.name}(category_id ASC)")
    }

    override fun resetTable(dropTable: Boolean) {
        // With dropTable the table itself goes and create must run again; otherwise only its rows
        // are deleted.
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS ${links.name}")
        } else {
            database.delete(links.name, null)
        }
    }

    /**
     * The server's id becomes _id, and the part and category ids are read under partKey and
     * categoryKey, which may differ from the column names.
     */
    override fun execute(apiCall: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map { link ->
            val values = ValuesBuilder()
                .putLong("_id", link.getLongOrNull("id"))
                .putLong(links.partColumn, link.getLongOrNull(links.partKey))
                .putLong("category_id", link.getLongOrNull(links.categoryKey))
            TableRows(links.name, listOf(values))
        }
}
