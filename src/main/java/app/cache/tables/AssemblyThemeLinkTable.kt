/*
 * Caches links that tie an assembly theme to a location and an accessory in a local SQL table.
 * Incoming ValueMap records pass through execute, where ThemeLinkRowMapper turns each one into a
 * row for the same table, and create must have built the table and its indexes before any read.
 * findById returns the links of one theme joined with accessory columns. clearAll removes links
 * whose theme row is gone from assembly_themes.
 */
package app.cache.tables

import app.cache.contracts.AssemblyThemeLinkStore
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.database.deleteRows as deleteMatching
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class AssemblyThemeLinkTable(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType?,
) : AbstractCacheTable(cacheManager, dataLayerType),
    AssemblyThemeLinkStore {
    override val cacheName: String
        get() = "assembly_theme_links"

    /**
     * The theme_id index serves both findById and clearAll, which look links up by theme_id;
     * accessory_id is joined on but has no index.
     */
    override fun create() {
        database.execute(
            "CREATE TABLE $cacheName (" +
                "_id INTEGER PRIMARY KEY," +
                "theme_id INTEGER," +
                "location_id INTEGER," +
                "accessory_id INTEGER )",
        )
        database.execute(
            "CREATE INDEX ${cacheName}_theme_id_idx" +
                " ON $cacheName(theme_id ASC)",
        )
        database.execute(
            "CREATE INDEX ${cacheName}_location_id_idx" +
                " ON $cacheName(location_id ASC)",
        )
    }

    /**
     * When true, the table itself is removed, so create must run again before use; when false, the
     * schema stays and every row is deleted.
     */
    override fun resetTable(dropTable: Boolean) {
        if (dropTable) database.execute("DROP TABLE IF EXISTS $cacheName")
        else database.delete(cacheName, null)
    }

    /**
     * The id is matched against theme_id, not _id, so the result holds every link of that theme;
     * the inner join drops links whose accessory_id has no row in accessories.
     */
    override fun findById(id: Long): Row {
        val query =
            QueryBuilder.createQuery(300)
                .apply {
                    selectColumns(cacheName, true)
                    selectColumns(
                        "accessories",
                        false,
                        "incremental_anchor_id",
                        "reference",
                        "family",
                    )
                    from(cacheName)
                    innerJoin(
                        QueryBuilder.JoinCondition(
                            "accessories",
                            "_id",
                            cacheName,
                            "accessory_id",
                        ),
                    )
                    whereLong(cacheName, "theme_id", id)
                }
        // The data types are read by position: four LONGs for the link's own columns, then
        // BOOLEAN, STRING and STRING for the three accessory columns selected after them, so
        // changing either selection means changing this list.
        return database.query(
            query.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
        )
    }

    /**
     * Only orphaned links are removed; rows whose theme still exists are kept.
     */
    override fun clearAll() {
        // Selects the links whose theme no longer exists
        val query =
            QueryBuilder.createQuery(200)
                .apply {
                    selectColumns(cacheName, true, "_id")
                    from(cacheName)
                    appendJoin(
                        QueryBuilder.JoinCondition(
                            "assembly_themes",
                            "_id",
                            cacheName,
                            "theme_id",
                        ),
                        " LEFT OUTER JOIN ",
                    )
                    // After a LEFT OUTER JOIN, the joined _id is null only when no theme row
                    // matched, which picks out the orphans.
                    whereLong("assembly_themes", "_id", null)
                }
        // The selection of orphan _id values is handed to deleteMatching to remove those rows from
        // this table.
        database.deleteMatching(cacheName, query)
    }

    /**
     * Each incoming record becomes exactly one TableRows holding one row; the call argument is not
     * used.
     */
    override fun execute(
        call: ApiCall,
        content: Flowable<ValueMap>,
    ): Flowable<TableRows> = content.map(ThemeLinkRowMapper)

    object ThemeLinkRowMapper : (ValueMap) -> TableRows {
        override fun invoke(valueMap: ValueMap): TableRows {
            val values =
                arrayListOf(
                    ValuesBuilder().apply {
                        putLong("_id", valueMap.getLongOrNull("id"))
                        // Server field names differ from the column names:
                        // accessorization_theme_id and accessorization_location_id land in
                        // theme_id and location_id, and absent ids are passed on as null.
                        putLong("theme_id", valueMap.getLongOrNull("accessorization_theme_id"))
                        putLong("location_id", valueMap.getLongOrNull("accessorization_location_id"))
                        putLong("accessory_id", valueMap.getLongOrNull("accessory_id"))
                    },
                )
            // The table name is written out here and must stay equal to cacheName, because this
            // mapper is an object with no access to the table instance.
            return TableRows("assembly_theme_links", values)
        }
    }

    /**
     * No relations to other tables are declared.
     */
    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()
}
