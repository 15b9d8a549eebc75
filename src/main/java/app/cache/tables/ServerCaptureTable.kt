/*
 * Caches server camera captures: lens values, three position and four rotation components, plus a
 * display position. findOrdered reads them back. It can narrow the result to one capture, or to
 * captures linked to given categories through category_capture_links, and it sorts by position or
 * by name. The mapper reads ids and geometry directly from each record, and name, description and
 * position through the fromCatalog row. resetTable either drops the table or empties it.
 */
package app.cache.tables

import app.dbcache.CacheDatabase as CacheManager
import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase
import app.query.OrderedQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class ServerCaptureTable(cacheManager: CacheManager, dataLayerType: DataLayerRegistry.DataLayerType?)
    : BaseTable(cacheManager, dataLayerType), OrderedQueries {
    override fun findOrdered(id: Long?, categoryIds: Set<Long>?, sorting: SortingOrder) =
        QueryBuilder.createQuery(140).run {
            selectColumns(SERVER_CAPTURES, false)
            // Every result row ends with one extra LONG column. It holds the link's category_id
            // when categoryIds is given, and the constant -1 otherwise, so callers always see the
            // same column count.
            if (categoryIds != null) selectColumns(CATEGORY_CAPTURE_LINKS, false, "category_id")
            else selectValue(-1L)
            from(SERVER_CAPTURES)
            // The inner join keeps only captures that have a link whose category_id is in the set.
            // A capture linked to two of the given categories comes back once per link.
            categoryIds?.let {
                val join = QueryBuilder.JoinCondition(CATEGORY_CAPTURE_LINKS, "capture_id", SERVER_CAPTURES, "_id")
                join.addInList(CATEGORY_CAPTURE_LINKS, "category_id", it)
                innerJoin(join)
            }

            // A non-null id narrows the result to a single capture; null keeps all captures.
            id?.let { whereLong(SERVER_CAPTURES, "_id", it) }
            // Sorting values other than the three listed fall back to name ascending, the same as
            // NAME_ASC.
            when (sorting) {
                SortingOrder.POSITION -> orderBy(SERVER_CAPTURES, "position", QueryBuilder.SortOrder.ASC)
                SortingOrder.NAME_DSC -> orderBy(SERVER_CAPTURES, "name", QueryBuilder.SortOrder.DESC)
                SortingOrder.NAME_ASC -> orderBy(SERVER_CAPTURES, "name", QueryBuilder.SortOrder.ASC)
                else -> orderBy(SERVER_CAPTURES, "name", QueryBuilder.SortOrder.ASC)
            }

            // Fifteen types: the fourteen table columns in create's order, then the extra category
            // column. With categoryIds null, a row reads _id, name, description, catalog_id, nine
            // decimals, position and -1.
            database.query(this.toString(),
                RowReader.DataType.LONG,
                RowReader.DataType.STRING, RowReader.DataType.STRING, RowReader.DataType.LONG,
                RowReader.DataType.BIG_DECIMAL, RowReader.DataType.BIG_DECIMAL,
                RowReader.DataType.BIG_DECIMAL, RowReader.DataType.BIG_DECIMAL,
                RowReader.DataType.BIG_DECIMAL, RowReader.DataType.BIG_DECIMAL,
                RowReader.DataType.BIG_DECIMAL, RowReader.DataType.BIG_DECIMAL,
                RowReader.DataType.BIG_DECIMAL,
                RowReader.DataType.INT, RowReader.DataType.LONG)
        }


    override fun create() {
        val database = database
        database.execute(
                "CREATE TABLE " + SERVER_CAPTURES + " (" +
                        "_id INTEGER PRIMARY KEY," +
                        "name TEXT," +
                        "description TEXT," +
                        "catalog_id INTEGER," +
                        "focal_length REAL," +
                        "sensor_height REAL," +
                        "position_x REAL," +
                        "position_y REAL," +
                        "position_z REAL," +
                        "rotation_w REAL," +
                        "rotation_x REAL," +
                        "rotation_y REAL," +
                        "rotation_z REAL," +
                        "position REAL" +
                        " )"
        )
        // The catalog_id index is built together with the table. After a drop in resetTable it
        // exists again only once create has rerun.
        database.execute(
            "CREATE INDEX ${SERVER_CAPTURES}_catalog_id_idx " +
                                 "ON $SERVER_CAPTURES(catalog_id ASC)")
    }

    override fun resetTable(drop: Boolean) {
        val database = database
        if (drop) {
            database.execute("DROP TABLE IF EXISTS $SERVER_CAPTURES")
        } else {
            database.delete(SERVER_CAPTURES, null)
        }
    }

    override val cacheName get() = SERVER_CAPTURES

    override val linkedTables get() = emptyList<Pair2<String, String>>()

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> = content.map(ServerCaptureMapper)

    companion object {
        const val VERSION = 0
        private const val SERVER_CAPTURES = "server_captures"
        private const val CATEGORY_CAPTURE_LINKS = "category_capture_links"

        // Each capture gives a one-row TableRows. The nine geometry values are read with
        // getDouble, while _id and catalog_id go through getLongOrNull and may be stored as null.
        private object ServerCaptureMapper : (ValueMap) -> TableRows {
            override fun invoke(capture: ValueMap): TableRows {
                val row = fromCatalog(capture)
                val values = ValuesBuilder()
                    .putLong("_id", capture.getLongOrNull("id"))
                    .putString("name", row.findString("name"))
                    .putString("description", row.findString("description"))
                    .putLong("catalog_id", capture.getLongOrNull("catalog_id"))
                    .putDouble("focal_length", capture.getDouble("focal_length"))
                    .putDouble("sensor_height", capture.getDouble("sensor_height"))
                    .putDouble("position_x", capture.getDouble("position_x"))
                    .putDouble("position_y", capture.getDouble("position_y"))
                    .putDouble("position_z", capture.getDouble("position_z"))
                    .putDouble("rotation_w", capture.getDouble("rotation_w"))
                    .putDouble("rotation_x", capture.getDouble("rotation_x"))
                    .putDouble("rotation_y", capture.getDouble("rotation_y"))
                    .putDouble("rotation_z", capture.getDouble("rotation_z"))
                    .putInt("position", row.getPositionOrZero())
                return TableRows(SERVER_CAPTURES, arrayListOf(values))
            }
        }
    }
}
