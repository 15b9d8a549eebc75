/*
 * Builds, fills and reads the category table of one part kind. create makes the table and its
 * catalog index, and execute maps each server category to one row. selectCategories reads the
 * categories back, and selectLinks reads their part links from the linked table, which this class
 * never writes. The columns in each select match the DataType list passed to query.
 */
package app.cache.tables2

import app.cache.tables.BaseTable
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.PartCategoryProvider
import app.util.Pair2
import app.util.ScaleType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

/**
 * The categories of one kind of part, a tree per catalog (a root's parent_id is -1), and the
 * [linkTable] that links the parts to them.
 */
abstract class PartCategoryTable(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType?,
    private val tableName: String,
    private val linkTable: PartCategoryLinkTable.Links,
) : BaseTable(cacheManager, dataLayerType), PartCategoryProvider {

    override val cacheName: String get() = tableName

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    override fun create() {
        database.execute(
            "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY,catalog_id INTEGER,parent_id INTEGER,name TEXT," +
                "reference TEXT,position INTEGER,photo_style TEXT )",
        )
        // Only catalog_id is indexed, the column that selectCategories filters on.
        database.execute("CREATE INDEX ${tableName}_catalog_id_idx ON $tableName(catalog_id ASC)")
    }

    override fun resetTable(dropTable: Boolean) {
        // With dropTable the table itself goes and create must run again; otherwise only its rows
        // are deleted.
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }

    override fun execute(apiCall: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map { category ->
            val translated = fromCatalog(category)
            val values = ValuesBuilder()
                .putLong("_id", category.getLongOrNull("id"))
                .putLong("catalog_id", category.getLongOrNull("catalog_id"))
                .putLong("parent_id", category.getLongOrNull("parent_id") ?: -1L)
                .putString("name", translated.findStringOrEmpty("name"))
                .putString("reference", category.getStringOrEmpty("reference"))
                .putInt("position", translated.getPositionOrZero())
                .putString(
                    "photo_style",
                    ScaleType.safeFromValue(
                        category.getStringOrDefault("photo_scale_policy", ScaleType.PARENT_POLICY.serverValue()),
                    ).serverValue(),
                )
            TableRows(tableName, listOf(values))
        }

    /**
     * A null catalogId reads every catalog's categories. Rows come by position, then by name:
     * (1,'B'), (1,'A'), (0,'Z') read as Z, A, B.
     */
    override fun selectCategories(catalogId: Long?): Row {
        val query = QueryBuilder.createQuery(200)
        query.selectColumns(tableName, false, "_id", "catalog_id", "parent_id", "name", "reference", "position", "photo_style")
        query.from(tableName)
        if (catalogId != null) {
            query.whereLong(tableName, "catalog_id", catalogId)
        }
        query.orderBy(tableName, "position", QueryBuilder.SortOrder.ASC)
        query.orderBy(tableName, "name", QueryBuilder.SortOrder.ASC)
        // The seven DataTypes follow the selected columns in order, so change them together.
        return database.query(
            query.toString(),
            DataType.LONG,
            DataType.LONG,
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.INT,
            DataType.STRING,
        )
    }

    /**
     * Returns one (part id, category id) row per link of the given parts, so a part in three
     * categories gives three rows.
     */
    override fun selectLinks(partIds: Collection<Long>): Row {
        val query = QueryBuilder.createQuery(200)
        query.selectColumns(linkTable.name, false, linkTable.partColumn, "category_id")
        query.from(linkTable.name)
        query.whereIn(linkTable.name, linkTable.partColumn, partIds)
        return database.query(query.toString(), DataType.LONG, DataType.LONG)
    }
}
