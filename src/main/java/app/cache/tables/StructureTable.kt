/*
 * Caches catalog structures with their price, shade styles, and placement and transformation
 * flags, and removes structures that no furniture refers to. execute maps each synced record
 * through a stateless mapper. The mapper fills defaults for absent keys and packs the wall, floor
 * and ceiling booleans and the move, up and rotate booleans into two integer flags through
 * Structure helpers. findByKey reads one structure back with its types in column order. resetAll
 * joins the furnitures table, so that table must exist in the same database.
 */
package app.cache.tables

import app.dbcache.CacheDatabase as CacheManager
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.database.deleteRows
import app.dbcache.CacheDatabase
import app.query.ResetQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Structure
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class StructureTable(cacheManager: CacheManager, dataLayerType: DataLayerRegistry.DataLayerType?)
    : BaseTable(cacheManager, dataLayerType), ResetQueries {
    // Removes the structures that no furniture refers to
    override fun resetAll() {
        // The outer join gives structures without a matching furniture null furniture columns.
        // Filtering furnitures._id on null therefore selects the unreferenced structure ids that
        // deleteRows then removes.
        val query = QueryBuilder.createQuery(200)
        query.selectColumns(STRUCTURES, true, "_id")
        query.from(STRUCTURES)
        query.appendJoin(QueryBuilder.JoinCondition(FURNITURES, "structure_id", STRUCTURES, "_id"),
                " LEFT OUTER JOIN ")
        query.whereLong(FURNITURES, "_id", null)
        database.deleteRows(STRUCTURES, query)
    }

    /**
     * The fifteen types follow create's column order, so price and surface come back as
     * BIG_DECIMAL, support and transformation as INT, and the remaining flags as BOOLEAN.
     */
    override fun findByKey(id: Long): Row {
        val query = QueryBuilder.createQuery(100)
        query.selectColumns(STRUCTURES, true)
        query.from(STRUCTURES)
        query.whereLong(STRUCTURES, "_id", id)
        val database = database
        return database.query(query.toString(), RowReader.DataType.LONG,
                RowReader.DataType.STRING,
                RowReader.DataType.BIG_DECIMAL, RowReader.DataType.INT,
                RowReader.DataType.STRING,
                RowReader.DataType.BIG_DECIMAL, RowReader.DataType.STRING,
                RowReader.DataType.STRING,
                RowReader.DataType.BOOLEAN, RowReader.DataType.INT,
                RowReader.DataType.INT,
                RowReader.DataType.BOOLEAN, RowReader.DataType.BOOLEAN,
                RowReader.DataType.BOOLEAN,
                RowReader.DataType.BOOLEAN)
    }

    override fun create() {
        val database = database
        database.execute(
                "CREATE TABLE " + STRUCTURES + " (" +
                        "_id INTEGER PRIMARY KEY," +
                        "name VARCHAR," +
                        "price REAL," +
                        "catalog_id INTEGER," +
                        "reference VARCHAR," +
                        "surface REAL," +
                        "opacity_style VARCHAR," +
                        "rotation_style VARCHAR," +
                        "is_room BOOLEAN," +
                        "support INTEGER," +
                        "transformation INTEGER," +
                        "is_shelf BOOLEAN," +
                        "needs_shelf BOOLEAN," +
                        "incl_in_dim BOOLEAN," +
                        "ext_clic BOOLEAN" +
                        " )"
        )
        // Both indexes, on catalog_id and on is_room, are created with the table. Dropping the
        // table in resetTable removes them until create runs again.
        database.execute(
            "CREATE INDEX " + STRUCTURES + "_catalog_id_idx " +
                                 "ON " + STRUCTURES + "(catalog_id ASC)")
        database.execute(
            "CREATE INDEX " + STRUCTURES + "_is_room_idx " +
                                 "ON " + STRUCTURES + "(is_room ASC)")
    }

    override fun resetTable(drop: Boolean) {
        val database = database
        if (drop) {
            database.execute("DROP TABLE IF EXISTS $STRUCTURES")
        } else {
            database.delete(STRUCTURES, null)
        }
    }

    override val cacheName get() = STRUCTURES

    override val linkedTables get() = emptyList<Pair2<String, String>>()

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map(StructureMapper)

    companion object {
        const val VERSION: Int = 0
        private const val STRUCTURES = "structures"
        private const val FURNITURES = "furnitures"

        // Each record yields one row. Absent keys get defaults for the enums, booleans and price,
        // while _id, catalog_id and surface may stay null.
        private object StructureMapper : (ValueMap) -> TableRows {
            /**
             * Several server keys differ from the column names: need_shelf feeds needs_shelf, and
             * included_in_dimensions, which defaults to true, feeds incl_in_dim. ext_clic is
             * written as false for every synced structure, because no record key sets it.
             */
            override fun invoke(structure: ValueMap): TableRows {
                val row = fromCatalog(structure)
                // A missing blackout_support or shade_rotation defaults to DEACTIVATED's server
                // value, and the parsed enum is written back with serverValue. For support, the
                // defaults are wall false, floor true, ceiling false, so a record without those
                // keys counts as floor-standing. For transformation, the defaults are move true,
                // up false, rotate false, so by default a structure can only be moved. Structure's
                // helpers turn each set of three booleans into a single integer.
                val values = ValuesBuilder()
                    .putLong("_id", structure.getLongOrNull("id"))
                    .putString("name", row.findString("name"))
                    .putDouble(
                        "price",
                        row.run {
                            // The price is read from the item data, 0 when there is none
                            keyToSearch = "price"
                            val priceData = resolveItemData()
                            if (priceData != null) priceData.getDouble(keyToSearch) else 0.0
                        }
                    )
                    .putLong("catalog_id", structure.getLongOrNull("catalog_id"))
                    .putString("reference", structure.getNonBlankString("reference"))
                    .putDouble("surface", structure.getDoubleOrNull("surface"))
                    .putString("opacity_style",
                        ShadeOpacityStyle.safeFromValue(
                            structure.getStringOrDefault(
                                "blackout_support",
                                ShadeOpacityStyle.DEACTIVATED.serverValue()
                            )
                        ).serverValue())
                    .putString("rotation_style",
                        ShadeRotationStyle.safeFromValue(
                            structure.getStringOrDefault(
                                "shade_rotation",
                                ShadeRotationStyle.DEACTIVATED.serverValue()
                            )
                            ).serverValue())
                    .putBoolean("is_room", structure.getBooleanOrDefault("is_room", false))
                    .putInt("support",
                            Structure.dbSupportFlagFromBooleans(
                                    structure.getBooleanOrDefault("wall", false),
                                    structure.getBooleanOrDefault("floor", true),
                                    structure.getBooleanOrDefault("ceiling", false)
                            )
                    )
                    .putInt("transformation",
                            Structure.dbTransformationFlagFromBooleans(
                                    structure.getBooleanOrDefault("move", true),
                                    structure.getBooleanOrDefault("up", false),
                                    structure.getBooleanOrDefault("rotate", false)
                            )
                    )
                    .putBoolean("is_shelf", structure.getBooleanOrDefault("is_shelf", false))
                    .putBoolean("needs_shelf", structure.getBooleanOrDefault("need_shelf", false))
                    .putBoolean("incl_in_dim", structure.getBooleanOrDefault("included_in_dimensions", true))
                    .putBoolean("ext_clic", false)

                return TableRows(STRUCTURES, arrayListOf(values))
            }
        }
    }
}
