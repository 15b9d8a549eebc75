/*
 * Caches synced option-item records in the local option_items table and answers lookups over it
 * through findTranslations. execute maps each record to one row. findTranslations builds a SELECT
 * with QueryBuilder and runs it on the same database, returning a Cursor. create and resetTable
 * manage the table.
 */
package app.cache.tables

import app.accessories.OptionLinkLoader
import app.db.tables.OptionItemsTable as OptionItemsSql
import app.data.row.Row as Cursor
import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase
import app.query.TranslationQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class OptionItemsTable(cacheManager: CacheDatabase, factory: DataLayerRegistry.DataLayerType?) :
    AbstractCacheTable(cacheManager, factory),
    TranslationQueries {
    override val cacheName: String
        get() = "option_items"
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
            values.putString("link_type", row.getString("link_type"))
            // The three reference fields go through getNonBlankString, while link_type uses plain
            // getString.
            values.putString("furniture_reference", row.getNonBlankString("furniture_reference"))
            values.putString("item_reference", row.getNonBlankString("item_reference"))
            values.putString("item_categories", row.getNonBlankString("item_categories"))
            rows.add(values)

            TableRows("option_items", rows)
        }

    /**
     * Selects rows whose link_type equals linkType.dbValue(), whose item_reference is one of
     * references and whose item_categories is one of categories.
     */
    override fun findTranslations(
        linkType: OptionLinkLoader.LinkType,
        references: Collection<String>,
        categories: Collection<String>
    ): Cursor {
        val query = QueryBuilder.createQuery(200)
        // This column order fixes the read order: _id first, then item_reference, item_categories
        // and furniture_reference.
        query.selectColumns("option_items", false, "_id", "item_reference", "item_categories", "furniture_reference")
        query.from("option_items")
        query.whereString("option_items", "link_type", linkType.dbValue())
        query.whereIn("option_items", "item_reference", references)
        query.whereIn("option_items", "item_categories", categories)
        // The four DataTypes must match the four selected columns position by position: one LONG
        // for _id, then three STRINGs.
        return database.query(
            query.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING
        )
    }

    override fun create() {
        database.execute("CREATE TABLE option_items (_id INTEGER PRIMARY KEY,link_type TEXT,furniture_reference TEXT,item_reference TEXT,item_categories TEXT )")
        // The index statement comes from the imported OptionItemsSql, so any change to this
        // table's name or columns must be checked against it.
        database.execute(OptionItemsSql.INDEX_SQL)
    }

    override fun resetTable(forceRemove: Boolean) {
        if (forceRemove) {
            database.execute("DROP TABLE IF EXISTS option_items")
        } else {
            database.delete("option_items", null)
        }
    }

    companion object {
        const val TABLE_VERSION = 0
    }
}
