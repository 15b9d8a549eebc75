/*
 * Caches predefined projects, each a catalog id and a reference text, in predefined_projects and
 * reads one back by id. execute maps every synced record through PredefinedProjectsMapper into a
 * single row, and findLocation queries by primary key. resetTable either drops the table, after
 * which create must run again, or deletes its rows while keeping the catalog_id index.
 */
package app.cache.tables

import mapping.readLinkedId
import app.data.row.DataLayerRegistry.DataLayerType
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.PredefinedProjectQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow

class PredefinedProjectsTable(
    cacheManager: CacheDatabase,
    parent: DataLayerType?,
) : BaseTable(cacheManager, parent), PredefinedProjectQueries {
    override val cacheName: String = "predefined_projects"

    override fun create() {
        database.execute(
            "CREATE TABLE predefined_projects " +
                "(_id INTEGER PRIMARY KEY," +
                "catalog_id INTEGER," +
                "reference TEXT " +
                ")",
        )
        database.execute("CREATE INDEX predefined_projects_catalog_id_idx ON predefined_projects(catalog_id ASC)")
    }

    override val linkedTables: List<Pair2<String, String>> get() = listOf()

    override fun execute(
        call: ApiCall,
        content: Flow<ValueMap>,
    ): Flow<TableRows> = content.map(PredefinedProjectsMapper)

    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS " + "predefined_projects")
        } else {
            database.delete("predefined_projects", null)
        }
    }

    /**
     * Because _id is the primary key, the result holds at most one row, with _id as LONG and
     * reference as STRING in select order.
     */
    override fun findLocation(id: Long): Row {
        val query =
            QueryBuilder.createQuery(140)
        query.selectColumns("predefined_projects", false, "_id", "reference")
        query.from("predefined_projects")
        query.whereLong("predefined_projects", "_id", id)

        return database.query(query.toString(), RowReader.DataType.LONG, RowReader.DataType.STRING)
    }

    object PredefinedProjectsMapper : (ValueMap) -> TableRows {
        override fun invoke(input: ValueMap): TableRows {
            val builder = ValuesBuilder()
            val data = ArrayList<ValuesBuilder>()

            // As in the other mappers, no line puts _id, so the key can only come through the
            // builder passed to readLinkedId; the value it returns becomes catalog_id.
            builder.putLong("catalog_id", input.readLinkedId("id", builder, "_id", "catalog_id"))
            builder.putString("reference", input.getNonBlankString("reference"))

            data.add(builder)
            return TableRows("predefined_projects", data)
        }
    }

    companion object {
        const val VERSION = 0
    }
}
