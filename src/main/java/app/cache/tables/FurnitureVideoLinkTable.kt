/*
 * Keeps a cache table, fur_vid_link, that links furniture ids to video ids, and reads videos back
 * through it. execute turns each incoming value map into one TableRows batch holding a single row,
 * copying id, furniture_id and video_id into _id, f_id and v_id. create builds the table and its
 * index, and resetTable either drops it, after which create must run again, or empties it.
 * findOther joins the links to the videos table to fetch the videos of several furniture items in
 * one query.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.SecondLookupQueries
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.QueryBuilder.JoinCondition
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow
import app.db.tables.FurnitureVariantIdLinkTable as FurnitureVideoLinkFmt
import app.util.Pair2

class FurnitureVideoLinkTable(cacheManager: CacheDatabase, dataLayerType: DataLayerRegistry.DataLayerType?) : BaseTable(cacheManager, dataLayerType), SecondLookupQueries {
    override fun execute(call: ApiCall, content: Flow<ValueMap>): Flow<TableRows> {
        // Each input map gives exactly one TableRows whose list holds one builder, so content.map
        // keeps a one-to-one count between inputs and batches.
        val mapper = { values: ValueMap ->
            val valueBuilders = ArrayList<ValuesBuilder>()
            val builder = ValuesBuilder()
            builder.putLong("_id", values.getLong("id"))
            builder.putLong("f_id",
                    values.getLong("furniture_id"))
            builder.putLong("v_id",
                    values.getLong("video_id"))
            valueBuilders.add(builder)
            TableRows("fur_vid_link", valueBuilders)
        }
        return content.map(mapper)
    }

    override val cacheName: String get() {
        return "fur_vid_link"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun create() {
        database.execute("CREATE TABLE fur_vid_link (_id INTEGER PRIMARY KEY,f_id INTEGER,v_id INTEGER )")
        database.execute(FurnitureVideoLinkFmt.INDEX_SQL)
    }

    /**
     * Each result row starts with the f_id of the link, followed by the videos columns. The six
     * DataType entries are read by position against that selection, so they must stay in step with
     * it.
     */
    override fun findOther(furnitureIds: Collection<Long>): Row {
        return database.query(QueryBuilder.createQuery(80)
                .selectColumns("fur_vid_link", false, "f_id")
                .selectColumns("videos", false)
                .from("videos")
                .innerJoin(JoinCondition("fur_vid_link", "v_id", "videos", "_id")
                        .addInList("fur_vid_link", "f_id", furnitureIds))
                .toString(),
                DataType.LONG,
                DataType.LONG,
                DataType.LONG,
                DataType.STRING,
                DataType.STRING,
                DataType.INT)
    }

    /**
     * true drops the table, so create must run before it is used again. false keeps the schema and
     * calls delete on fur_vid_link with no condition.
     */
    override fun resetTable(dropExisting: Boolean) {
        if (dropExisting) {
            database.execute("DROP TABLE IF EXISTS fur_vid_link")
        } else {
            database.delete("fur_vid_link", null)
        }
    }
}
