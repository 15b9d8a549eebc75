/*
 * Stores videos from the server in a videos table with id, catalog id, name, reference and
 * position. execute maps each incoming item through VideoRowMapper into one row. resetTable drops
 * or empties the table, and create builds it with the same five columns the mapper fills.
 */
package app.cache.tables

import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow

/**
 * Table gathering videos data.
 *
 * @property cacheManager   Cache manager.
 */
class VideoCache(cacheManager: CacheDatabase) : AbstractCacheTable(
    cacheManager, null
) {
    override val cacheName = "videos"
    override val linkedTables: List<Pair2<String, String>> get() = listOf()

    public override fun resetTable(isTableDropped: Boolean) {
        val db = database
        if (isTableDropped) db.execute("DROP TABLE IF EXISTS videos")
        else db.delete("videos", null)
    }

    override fun create() {
        database.execute(
            "CREATE TABLE " + "videos" +
                    " (_id INTEGER PRIMARY KEY," +
                    "c_id INTEGER," +
                    "name VARCHAR," +
                    "ref VARCHAR," +
                    "pos INTEGER )"
        )
    }

    override fun execute(call: ApiCall, content: Flow<ValueMap>): Flow<TableRows> {
        return content.map(VideoRowMapper)
    }

    /** Mapper for video data. */
    object VideoRowMapper : (ValueMap) -> TableRows {
        override fun invoke(item: ValueMap): TableRows {
            val result = ValuesBuilder()
            val rows = ArrayList<ValuesBuilder>()
            // fromCatalog comes from AbstractCacheTable's companion. The catalog id, name and
            // position are read from its result, while id and reference come straight from the
            // item.
            val video = with(AbstractCacheTable) { item.fromCatalog() }
            result.longs["_id"] = item.getLongOrNull("id")
            result.putLong("c_id", video.findLong("catalog_id"))
            result.putString("name", video.findString("name"))
            result.putString("ref", item.getNonBlankString("reference"))
            // A missing position is stored as null in pos.
            result.ints["pos"] = video.findPositionOrNull()
            rows.add(result)
            return TableRows("videos", rows)
        }
    }

    companion object {
        const val version = 0
    }
}
