/*
 * Maps catalog collection records into a local collections cache table and reads selected rows
 * back through findForHome(). execute() turns each incoming ValueMap into a one-row TableRows
 * through CollectionRowMapper. create() and resetTable() build, empty or drop the table, and
 * reset() deletes collections that no furniture row points at. Every query uses the database
 * inherited from AbstractCacheTable, so the table from create() must exist first, and reset() also
 * needs a furnitures table with a collection_id column.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.database.deleteRows
import app.dbcache.CacheDatabase
import app.query.HomeQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class CollectionTable(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType?
) : AbstractCacheTable(cacheManager, dataLayerType),
    HomeQueries {
    override val cacheName: String = "collections"
    override val linkedTables: List<Pair2<String, String>> = listOf()

    /**
     * Fifteen columns; _id is the INTEGER PRIMARY KEY, which CollectionRowMapper fills from the
     * record's id.
     */
    override fun create() {
        database.execute(
            "CREATE TABLE collections (_id INTEGER PRIMARY KEY,catalog_id INTEGER,name TEXT,reference TEXT,observation TEXT,technical_information TEXT,technical_description TEXT,style TEXT,provider_id INTEGER,provider_name TEXT,designer_name TEXT,congres TEXT,active BOOLEAN,web_sending BOOLEAN,sales_coef REAL )"
        )
    }

    /**
     * Selects only five columns of the rows whose _id is in collectionIds, and the five DataTypes
     * passed to query() must stay in the same order as those columns, e.g. sales_coef is read as
     * BIG_DECIMAL in fifth place.
     */
    override fun findForHome(collectionIds: Collection<Long>): Row {
        val db = database
        val builder = QueryBuilder.SqlHelper
        val query = builder.createQuery(60)
        query.selectColumns(
            "collections",
            false,
            "_id",
            "reference",
            "name",
            "technical_information",
            "sales_coef"
        )
        query.from("collections")
        query.whereIn("collections", "_id", collectionIds)
        return db.query(
            query.toString(),
            RowReader.DataType.LONG, RowReader.DataType.STRING, RowReader.DataType.STRING,
            RowReader.DataType.STRING, RowReader.DataType.BIG_DECIMAL
        )
    }

    /**
     * Removes all collections without any furniture
     */
    override fun reset() {
        // The left outer join keeps every collection, and one with no furniture whose
        // collection_id matches gets null furniture columns. The null filter on furnitures._id
        // therefore picks exactly those ids for deleteRows.
        val query = QueryBuilder.createQuery(200)
        query.selectColumns("collections", true, "_id")
        query.from("collections")
        query.appendJoin(
            QueryBuilder.JoinCondition("furnitures", "collection_id", "collections", "_id"),
            " LEFT OUTER JOIN "
        )
        query.whereLong("furnitures", "_id", null)
        database.deleteRows("collections", query)
    }

    /**
     * Builds one row per record: id becomes _id and sales_coefficient becomes sales_coef. name and
     * technical_information are read from the fromCatalog object rather than the raw map, the
     * latter under the key technical_informations.
     */
    private object CollectionRowMapper : Function1<ValueMap, TableRows> {
        override fun invoke(collection: ValueMap): TableRows {
            val valuesBuilder = ValuesBuilder()
            val collections = ArrayList<ValuesBuilder>()
            val collectionObject = AbstractCacheTable.fromCatalog(collection)
            valuesBuilder
                .putLong("_id", collection.getLongOrNull("id"))
                .putLong("catalog_id", collection.getLong("catalog_id"))
                .putString("name", collectionObject.findStringOrEmpty("name"))
                .putString("reference", collection.getStringOrEmpty("reference"))
                .putString("observation", collection.getNonBlankString("observation"))
                .putString(
                    "technical_information",
                    collectionObject.findString("technical_informations")
                )
                .putString(
                    "technical_description",
                    collection.getNonBlankString("technical_description")
                )
                .putString("style", collection.getNonBlankString("style"))
                .putLong("provider_id", collection.getLongOrNull("provider_id"))
                .putString("provider_name", collection.getNonBlankString("provider_name"))
                .putString("designer_name", collection.getNonBlankString("designer_name"))
                .putString("congres", collection.getNonBlankString("congres"))
                .putBoolean("active", collection.getBoolean("active"))
                .putBoolean("web_sending", collection.getBoolean("web_sending"))
                .putDouble("sales_coef", collection.getDoubleOrNull("sales_coefficient"))
            collections += valuesBuilder
            return TableRows("collections", collections)
        }
    }

    companion object {
        const val version = 0
    }

    override fun execute(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableRows> {
        // Rx map is lazy, so nothing is converted until the returned Flowable is subscribed, and
        // each input item yields one TableRows holding one collections row.
        return content.map(CollectionRowMapper)
    }

    /**
     * With drop true the table is removed, so create() must run before it is used again; otherwise
     * delete is called with a null condition and the table itself stays.
     */
    override fun resetTable(drop: Boolean) {
        database.run {
            if (drop) execute("DROP TABLE IF EXISTS collections") else delete("collections", null)
        }
    }
}
