/*
 * Stores trend ids and positions from the server in a trends table and rebuilds Trend objects from
 * them. execute maps each incoming item through TrendRowMapper into one trends row. queryTrendIds
 * gives a cursor over one or all trends. readTrend turns the current cursor row into a Trend by
 * loading its photo points of information from the PPOIS cache table and attaching its document.
 * Because readTrend reads columns 0 and 1 by position, it expects a cursor from queryTrendIds.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry
import app.database.StorageHolder
import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import com.talrerel.quadenix.core.model.objects.server.Trend
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow

/**
 * Table gathering trends.
 *
 * @property cacheManager   Cache manager.
 */
class TrendCache(cacheManager: CacheDatabase) :
    AbstractCacheTable(cacheManager, null) {

    override val cacheName = "trends"

    override val linkedTables get() = listOf<Pair2<String, String>>()

    /**
     * true drops the table itself; false deletes every row, with a null where clause, and keeps
     * the schema.
     */
    override fun resetTable(isTableDropped: Boolean) {
        val db = database
        if (isTableDropped) db.execute("DROP TABLE IF EXISTS trends")
        else db.delete("trends", null)
    }

    override fun create() {
        database.execute(
            "CREATE TABLE " + "trends" +
                    " (_id INTEGER PRIMARY KEY," +
                    "position INTEGER" +
                    " )"
        )
    }

    override fun execute(call: ApiCall, content: Flow<ValueMap>): Flow<TableRows> {
        return content.map(TrendRowMapper)
    }

    /**
     * Query data from table.
     *
     * @param trendId  Searched trend id, or null for all trends.
     *
     * @return Cursor over the matching trends.
     */
    fun queryTrendIds(
        trendId: Long? = null
    ): RowReader {
        val db = database
        val query = QueryBuilder.createQuery(50)
        query.selectColumns("trends", false)
        query.from("trends")
        if (trendId != null) {
            query.whereLong("trends", "_id", trendId)
        }
        // selectColumns gets no column list, and the two reader types match the _id and position
        // columns that create defines.
        return db.query(query.toString(), RowReader.DataType.LONG, RowReader.DataType.INT)
    }

    /**
     * Read full data row by row.
     *
     * @param reader  Row reader.
     * @return Trend instance, or null if it has no photo.
     */
    fun readTrend(reader: RowReader): Trend? {
        val trendId = reader.getLong(0)
        val trendPosition = reader.getInt(1)

        // The as cast throws ClassCastException if the PPOIS cache is not a
        // PhotoPointsOfInterestTable.
        val ppoiCache = StorageHolder.cache
            .getCache(CacheDatabase.CacheType.PPOIS) as PhotoPointsOfInterestTable
        val objects = ArrayList<PhotoPointOfInformation>()
        val query = QueryBuilder.createQuery(200)
        query.selectColumns("photo_points_of_information", true)
        query.from("photo_points_of_information")
        query.whereLong("photo_points_of_information", "trend_id", trendId)
        // Each point is built from five INT columns in select order, and a trend with no points
        // still gets an empty list.
        ppoiCache.database.query(
            query.toString(), RowReader.DataType.INT,
            RowReader.DataType.INT, RowReader.DataType.INT,
            RowReader.DataType.INT, RowReader.DataType.INT
        ).use { cursor ->
            while (cursor.moveToNext()) {
                objects.add(
                    PhotoPointOfInformation(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        cursor.getInt(4)
                    )
                )
            }
        }

        val trend = Trend(trendId, trendPosition, objects)
        DataLayerRegistry.documentData.attachDocument(trend)

        // Trends whose attached document gives no photo are dropped, so callers must handle a null
        // result.
        return trend.takeIf { it.photo() != null }
    }

    /** Mapper for Trend data. */
    object TrendRowMapper : (ValueMap) -> TableRows {
        override fun invoke(item: ValueMap): TableRows {
            val result = ValuesBuilder()
            val rows = ArrayList<ValuesBuilder>()
            // A missing id puts null into _id, while position is read with getInt, which expects
            // the value to be present.
            result.putLong("_id", item.getLongOrNull("id"))
            result.putInt("position", item.getInt("position"))
            rows.add(result)
            return TableRows("trends", rows)
        }
    }

    companion object {
        const val version = 0
    }
}
