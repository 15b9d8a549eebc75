/*
 * Caches points of interest, with x and y coordinates tied to a furniture and a trend, in
 * photo_points_of_information. execute maps each synced record through PhotoPointsOfInterestMapper
 * into a single row. create indexes furniture_id and trend_id so points can be looked up by either
 * owner, and resetTable either drops the table or deletes its rows.
 */
package app.cache.tables

import mapping.readLinkedId
import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow

class PhotoPointsOfInterestTable(
    cacheManager: CacheDatabase,
) : BaseTable(cacheManager, null) {
    override val cacheName: String = "photo_points_of_information"

    override fun create() {
        database.execute(
            "CREATE TABLE photo_points_of_information " +
                "(_id INTEGER PRIMARY KEY," +
                "x INTEGER," +
                "y INTEGER," +
                "furniture_id INTEGER," +
                "trend_id INTEGER " +
                ")",
        )
        database.execute(
            "CREATE INDEX photo_points_of_information_furniture_id_idx ON photo_points_of_information(furniture_id ASC)",
        )
        database.execute(
            "CREATE INDEX photo_points_of_information_trend_id_idx ON photo_points_of_information(trend_id ASC)",
        )
    }

    override val linkedTables: List<Pair2<String, String>> get() = listOf()

    override fun execute(
        call: ApiCall,
        content: Flow<ValueMap>,
    ): Flow<TableRows> = content.map(PhotoPointsOfInterestMapper)

    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS " + "photo_points_of_information")
        } else {
            database.delete("photo_points_of_information", null)
        }
    }

    object PhotoPointsOfInterestMapper : (ValueMap) -> TableRows {
        override fun invoke(input: ValueMap): TableRows {
            val data = ArrayList<ValuesBuilder>()
            val builder = ValuesBuilder()
            // No other line puts _id or y, so those columns can only be filled through the builder
            // passed to readLinkedId with those keys; the values it returns go to x and
            // furniture_id.
            builder.putLong("x", input.readLinkedId("id", builder, "_id", "x"))
            builder.putLong("furniture_id", input.readLinkedId("y", builder, "y", "furniture_id"))
            // trend_id is stored as null when the record has none.
            builder.putLong("trend_id", input.getLongOrNull("trend_id"))
            data.add(builder)
            return TableRows("photo_points_of_information", data)
        }
    }

    companion object {
        const val VERSION = 0
    }
}
