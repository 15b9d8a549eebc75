/*
 * Caches assembly themes with their price, default flag and position, one row per synced record,
 * keyed by theme id and grouped by assembly_id. execute maps each record through
 * AssemblyThemesMapper. searchEntries lists the themes of one assembly under optional filters and
 * a sort order, findOne totals them, and clearEntries deletes themes tied to no furniture.
 * resetTable either drops the table, after which create must run again, or deletes its rows.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry.DataLayerType
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.AssemblyThemeQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.QueryBuilder.JoinCondition
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow
import tools.DateFormatter
import app.database.deleteRows

class AssemblyThemesTable(
    cacheManager: CacheDatabase,
    parent: DataLayerType?,
) : BaseTable(cacheManager, parent), AssemblyThemeQueries {
    override val cacheName: String = "assembly_themes"

    override fun create() {
        database.execute(
            "CREATE TABLE assembly_themes " +
                "(_id INTEGER PRIMARY KEY," +
                "name VARCHAR," +
                "price INTEGER," +
                "is_default INTEGER," +
                "assembly_id INTEGER," +
                "position INTEGER " +
                ")",
        )
        // Both indexes match the filters used by searchEntries and findOne: assembly_id is always
        // filtered, and is_default is filtered when only default themes are wanted.
        database.execute("CREATE INDEX assembly_themes_assembly_id_idx ON assembly_themes(assembly_id ASC)")
        database.execute("CREATE INDEX assembly_themes_is_default_idx ON assembly_themes(is_default ASC)")
    }

    override val linkedTables: List<Pair2<String, String>> get() = listOf()

    override fun execute(
        call: ApiCall,
        content: Flow<ValueMap>,
    ): Flow<TableRows> = content.map(AssemblyThemesMapper)

    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS " + "assembly_themes")
        } else {
            database.delete("assembly_themes", null)
        }
    }

    override fun searchEntries(
        themeId: Long?,
        assemblyId: Long,
        defaultThemes: Boolean,
        sortingOrder: SortingOrder,
    ): Row {
        val query =
            QueryBuilder.createQuery(400)
        query.selectColumns("assembly_themes", true)
        query.from("assembly_themes")
        // A null themeId adds no filter, so every theme of the assembly is returned; a value
        // narrows the result to that one theme.
        themeId?.let {
            query.whereLong("assembly_themes", "_id", it)
        }
        query.whereLong("assembly_themes", "assembly_id", assemblyId)
        // Passing false leaves is_default unfiltered rather than asking for non-default themes.
        if (defaultThemes) {
            query.whereBoolean("assembly_themes", "is_default", true)
        }
        when (sortingOrder) {
            // The family orders have no matching column here, so they fall back to name ascending,
            // as do orders not listed.
            SortingOrder.NAME_ASC,
            SortingOrder.FAMILY_ASC,
            SortingOrder.FAMILY_DSC,
            -> query.orderBy("assembly_themes", "name", QueryBuilder.SortOrder.ASC)

            SortingOrder.NAME_DSC -> query.orderBy("assembly_themes", "name", QueryBuilder.SortOrder.DESC)
            SortingOrder.PRICE_ASC -> query.orderBy("assembly_themes", "price", QueryBuilder.SortOrder.ASC)
            SortingOrder.PRICE_DSC -> query.orderBy("assembly_themes", "price", QueryBuilder.SortOrder.DESC)
            SortingOrder.POSITION -> query.orderBy("assembly_themes", "position", QueryBuilder.SortOrder.ASC)
            else -> query.orderBy("assembly_themes", "name", QueryBuilder.SortOrder.ASC)
        }

        // Reader types follow the column order of create: _id, name, price, is_default,
        // assembly_id, position.
        return database
            .query(
                query.toString(),
                RowReader.DataType.LONG,
                RowReader.DataType.STRING,
                RowReader.DataType.BIG_DECIMAL,
                RowReader.DataType.BOOLEAN,
                RowReader.DataType.LONG,
                RowReader.DataType.INT,
            )
    }

    /**
     * Returns one row holding the number of themes whose assembly_id equals the argument and the
     * sum of their prices, read as LONG and DOUBLE.
     */
    @Suppress("MagicNumber")
    override fun findOne(themeId: Long): Row {
        val db = database
        val query =
            QueryBuilder.createQuery(350)
        query.selectCount("*", false)
        query.selectSum("assembly_themes", "price")
        query.from("assembly_themes")
        query.whereLong("assembly_themes", "assembly_id", themeId)
        return db.query(
            query.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.DOUBLE,
        )
    }

    override fun clearEntries() {
        // Selects theme ids through a LEFT OUTER JOIN to furnitures on assembly_id and filters
        // furnitures._id on null, which for such a join picks the themes whose assembly matches no
        // furnitures row; deleteRows then removes the themes this query selects.
        val names =
            QueryBuilder.createQuery(200)
        names.selectColumns("assembly_themes", true, "_id")
        names.from("assembly_themes")
        names.appendJoin(
            JoinCondition(
                "furnitures",
                "assembly_id",
                "assembly_themes",
                "assembly_id",
            ),
            " LEFT OUTER JOIN ",
        )
        names.whereLong("furnitures", "_id", null)
        database.deleteRows("assembly_themes", names)
    }

    object AssemblyThemesMapper : (ValueMap) -> TableRows {
        override fun invoke(input: ValueMap): TableRows {
            val data = ArrayList<ValuesBuilder>()
            val builder = ValuesBuilder()
            val row = with(BaseTable) { input.fromCatalog() }
            builder.longs["_id"] = input.getLongOrNull("id")
            // assembly_id comes from accessorization_assembly_id, while name, price and position
            // are read from the catalog view of the record.
            builder.longs["assembly_id"] = input.getLongOrNull("accessorization_assembly_id")
            builder.putString("name", row.findString("name"))
            builder.doubles["price"] = row.findDouble("price")
            // A record without is_default is stored as not default.
            builder.booleans["is_default"] = input.getBooleanOrDefault("is_default", false)
            builder.ints["position"] = row.getPositionOrZero()
            data.add(builder)
            return TableRows("assembly_themes", data)
        }
    }

    companion object {
        const val VERSION = 0
    }
}
