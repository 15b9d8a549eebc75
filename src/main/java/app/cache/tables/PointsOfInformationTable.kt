/*
 * Caches synced points of information in two tables. points_of_information holds one row per
 * record, and point_of_information_links holds one row per entry of the record's internal_pois
 * list, tied back by poi_id. execute emits rows for both tables for each record, create builds
 * both tables with their indexes, resetTable drops or clears both, and readPointOfInformation
 * turns a query row back into a PointOfInformation.
 */
package app.cache.tables

import app.database.dropOrClear
import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable
import app.database.dropOrClear

class PointsOfInformationTable(cacheManager: CacheDatabase) : AbstractCacheTable(cacheManager, null) {
    override val cacheName: String
        get() = "points_of_information"
    /**
     * Declares the links table as tied to this one through its poi_id column.
     */
    override val linkedTables: List<Pair2<String, String>>
        get() = listOf(
            Pair2("point_of_information_links", "poi_id")
        )

    override fun create() {
        database.execute("CREATE TABLE points_of_information (_id INTEGER PRIMARY KEY,name VARCHAR,description VARCHAR,catalog_id INTEGER )")
        database.execute("CREATE INDEX points_of_information_catalog_id_idx ON points_of_information(catalog_id ASC)")
        database.execute("CREATE TABLE point_of_information_links (_id INTEGER PRIMARY KEY,poi_id INTEGER,internal_poi VARCHAR )")
        database.execute("CREATE INDEX point_of_information_links_poi_id_idx ON point_of_information_links(poi_id ASC)")
        database.execute("CREATE INDEX point_of_information_links_internal_poi_idx ON point_of_information_links(internal_poi ASC)")
    }

    override fun resetTable(forceRemove: Boolean) {
        database.dropOrClear("points_of_information", forceRemove)
        database.dropOrClear("point_of_information_links", forceRemove)
    }

    override fun execute(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableRows> =
        content.concatMapEager(
            { row: ValueMap ->
                val pointOfInfoTable = mutableListOf<ValuesBuilder>()
                val pointsOfInfoLinksTable = mutableListOf<ValuesBuilder>()

                val values = ValuesBuilder()
                // The !! throws NullPointerException when id is missing, which fails the stream.
                val id = row.getLong("id")!!
                values.putLong("_id", id)
                values.putString("name", row.getNonBlankString("name"))
                values.putString("description", row.getNonBlankString("description"))
                values.putLong("catalog_id", row.getLong("catalog_id"))
                pointOfInfoTable.add(values)

                // For internal_pois ["a","b"] this adds two link rows, both with poi_id = id; an
                // empty list still emits an empty links TableRows.
                for (iPoint in row.getStringList("internal_pois")) {
                    val pointsValues = ValuesBuilder()
                    pointsValues.putLong("poi_id", id)
                    pointsValues.putString("internal_poi", iPoint)
                    pointsOfInfoLinksTable.add(pointsValues)
                }

                Flowable.just(
                    TableRows("points_of_information", pointOfInfoTable),
                    TableRows("point_of_information_links", pointsOfInfoLinksTable)
                )
            },
            Flowable.bufferSize(),
            Flowable.bufferSize()
        )

    /**
     * Reads positions 0 to 3 as _id, name, description and catalog_id, so the query must select
     * them in that order; the last constructor argument starts as an empty list.
     */
    fun readPointOfInformation(row: RowReader): PointOfInformation {
        val poi = PointOfInformation(row.getLong(0), row.getString(1), row.getString(2), row.getInt(3), ArrayList())
        DataLayerRegistry.documentData.attachDocument(poi)
        return poi
    }

    companion object {
        const val TABLE_VERSION = 0
    }
}
