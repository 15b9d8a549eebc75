/*
 * Caches assembly locations and answers queries that join them to their links, their per-assembly
 * configuration and their anchor documents. Synced records flow through execute into
 * AssemblyLocationsMapper, which yields one row per record, or none when the location type is not
 * supported. findAccessoryAnchorLocations and findAnchorLocations reach documents of file_type
 * "anchor" through assembly_location_link, and the second also goes through assembly_link and
 * assembly_configuration. findByIdList counts assembly_link rows per assembly and location. Each
 * query passes a list of reader types that must match its selected columns one for one and in
 * order.
 */
package app.cache.tables

import mapping.readLinkedString
import app.data.row.DataLayerRegistry.DataLayerType
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.AssemblyLocationsQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.assembly.LocationOrientation
import com.talrerel.quadenix.core.model.enums.assembly.LocationType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.AssemblyTags
import data.sync.QueryBuilder
import data.sync.QueryBuilder.JoinCondition
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow
import app.db.tables.AssemblyLocationsTable as AssemblyLocationsSchema

class AssemblyLocationsTable(
    cacheManager: CacheDatabase,
    parent: DataLayerType?,
) : BaseTable(cacheManager, parent), AssemblyLocationsQueries {
    override val cacheName: String = "assembly_locations"

    override fun create() {
        database.execute(
            "CREATE TABLE assembly_locations " +
                "(_id INTEGER PRIMARY KEY," +
                "location_type TEXT," +
                "name TEXT," +
                "guidance TEXT," +
                "zones_guidance TEXT," +
                "internal_id TEXT," +
                "tags TEXT," +
                "position INTEGER," +
                "config_target TEXT," +
                "v_in_r BOOLEAN," +
                "orientation TEXT " +
                ")",
        )

        // The internal_id index statement comes from the schema class, so both places share one
        // definition.
        database.execute(AssemblyLocationsSchema.INTERNAL_ID_INDEX_SQL)
    }

    override val linkedTables: List<Pair2<String, String>> get() = listOf()

    override fun execute(
        call: ApiCall,
        content: Flow<ValueMap>,
    ): Flow<TableRows> =
        content.map(AssemblyLocationsMapper)

    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS " + "assembly_locations")
        } else {
            database.delete("assembly_locations", null)
        }
    }

    override fun findAccessoryAnchorLocations(fileableIds: Collection<Long>): Row {
        val query =
            QueryBuilder.createQuery(600)
        query.selectColumns("assembly_locations", true, "_id", "tags")
        query.selectColumns("documents", false, "fileable_id")
        query.from("assembly_locations")

        // This is an inner join, so only locations with at least one link row take part, and the
        // extra condition keeps only locations of type MALE.
        val locationJoin = JoinCondition("assembly_location_link", "location_id", "assembly_locations", "_id")
        locationJoin.addEqualsString("assembly_locations", "location_type", LocationType.MALE.serverValue())
        query.innerJoin(locationJoin)

        // Documents are matched by internal_id against the link's document_id and limited to
        // accessory anchors whose fileable_id is in the given list.
        val documentJoin = JoinCondition("documents", "internal_id", "assembly_location_link", "document_id")
        documentJoin.addEqualsString("documents", "fileable_type", "accessory")
        documentJoin.addInList("documents", "fileable_id", fileableIds)
        documentJoin.addEqualsString("documents", "file_type", "anchor")
        query.innerJoin(documentJoin)
        query.orderBy("assembly_locations", "name", QueryBuilder.SortOrder.ASC)

        // Reader types follow the select order: assembly_locations._id, then tags, then
        // documents.fileable_id.
        return database.query(
            query.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
            RowReader.DataType.LONG,
        )
    }

    override fun findAnchorLocations(
        fileableType: String,
        fileableIds: Collection<Long>,
        assemblyIds: Collection<Long>,
        order: SortingOrder,
    ): Row {
        val query =
            QueryBuilder.createQuery(600)
        // All location columns are selected, and the reader list below expects the eleven columns
        // in the order create defines them, so a change to the table also needs a change to that
        // list.
        query.selectColumns("assembly_locations", true)
        query.selectColumns(
            "assembly_configuration",
            false,
            "override",
            "filterable",
            "auto_apply_everywhere",
            "auto_add",
            "removable",
            "rotatable",
            "allow_parent_rotation",
            "allow_shade_panel",
            "m_t",
            "l_t_s_t",
            "a_a_on_mod",
            "assembly_id",
        )
        query.selectColumns("documents", false, "fileable_id")
        query.selectColumns("assembly_location_link", false, "m_x", "m_y", "m_z")
        query.from("assembly_locations")

        // Limits the result to locations that the given assemblies use through assembly_link.
        val assemblyJoin = JoinCondition("assembly_link", "location_id", "assembly_locations", "_id")
        assemblyJoin.addInList("assembly_link", "assembly_id", assemblyIds)
        query.innerJoin(assemblyJoin)

        // Matching on both assembly_id and location_id gives each assembly and location pair its
        // own configuration row; a pair without one drops out of the inner join.
        val configurationJoin = JoinCondition("assembly_configuration", "assembly_id", "assembly_link", "assembly_id")
        configurationJoin.addEqualsColumn("assembly_configuration", "location_id", "assembly_link", "location_id")
        query.innerJoin(configurationJoin)

        // A location linked to several matching documents yields one result row per document, each
        // carrying that link's mirror flags.
        query.innerJoin(JoinCondition("assembly_location_link", "location_id", "assembly_locations", "_id"))

        val documentJoin = JoinCondition("documents", "internal_id", "assembly_location_link", "document_id")
        documentJoin.addEqualsString("documents", "fileable_type", fileableType)
        documentJoin.addInList("documents", "fileable_id", fileableIds)
        documentJoin.addEqualsString("documents", "file_type", "anchor")
        query.innerJoin(documentJoin)

        // POSITION sorts by position ascending and NAME_DSC by name descending, while NAME_ASC and
        // every other order sort by name ascending.
        when (order) {
            SortingOrder.POSITION -> query.orderBy("assembly_locations", "position", QueryBuilder.SortOrder.ASC)
            SortingOrder.NAME_DSC -> query.orderBy("assembly_locations", "name", QueryBuilder.SortOrder.DESC)
            SortingOrder.NAME_ASC -> query.orderBy("assembly_locations", "name", QueryBuilder.SortOrder.ASC)
            else -> query.orderBy("assembly_locations", "name", QueryBuilder.SortOrder.ASC)
        }

        // Location columns, then configuration flags, then document and mirror columns
        return database.query(
            query.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.INT,
            RowReader.DataType.STRING,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.STRING,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
            RowReader.DataType.BOOLEAN,
        )
    }

    /**
     * One row per assembly and location used by the given assemblies: assembly_id, location_id and
     * the count of matching assembly_link rows.
     */
    override fun findByIdList(assemblyIds: Collection<Long>): Row {
        val query =
            QueryBuilder.createQuery(600)
        query.selectColumns("assembly_link", false, "assembly_id", "location_id")
        query.selectCountColumn("assembly_link", "_id", false)
        query.from("assembly_link")

        val accessoriesMirror = "accessories"
        // The inner join to accessories leaves out assembly_link rows whose accessory_id has no
        // accessories row, so those rows are not counted.
        query.innerJoin(
            JoinCondition(
                accessoriesMirror,
                "_id",
                "assembly_link",
                "accessory_id",
            ),
        )
        query.whereIn("assembly_link", "assembly_id", assemblyIds)
        query.groupBy("assembly_link", "assembly_id")
        // This is written straight into the query text right after groupBy, so it appends
        // location_id to the GROUP BY clause and groups on (assembly_id, location_id); any clause
        // written between the two calls would end up before this column.
        QueryBuilder.appendColumnTo(query.query.append(", "), "assembly_link", "location_id")

        return database.query(
            query.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
        )
    }

    object AssemblyLocationsMapper : (ValueMap) -> TableRows {
        override fun invoke(input: ValueMap): TableRows {
            val data = ArrayList<ValuesBuilder>()
            val type: String
            try {
                // A missing location_type reaches safeFromValue as an empty string, and the stored
                // value is the enum's serverValue rather than the raw input.
                type = LocationType.safeFromValue(input.getStringOrDefault("location_type", "")).serverValue()
            } catch (e: IllegalArgumentException) {
                // Unsupported location type: the location is not stored
                return TableRows("assembly_locations", data)
            }
            // Name, guidance and position are read from this catalog view of the input, while id,
            // location_type, internal_id, tags and the visibility flag come from the input itself.
            val row = with(BaseTable) { input.fromCatalog() }
            val builder = ValuesBuilder()
            builder.longs["_id"] = input.getLongOrNull("id")
            builder.putString("location_type", type)
            // Each '|'-separated part is trimmed and the parts are rejoined, so "a | b " becomes
            // "a|b"; a null name stays null.
            builder.putString(
                "config_target",
                row.readLinkedString("name", builder, "name", "config_target")
                    ?.split('|')
                    ?.joinToString("|") { it.trim() },
            )
            builder.putString(
                "zones_guidance",
                row.readLinkedString("guidance", builder, "guidance", "zone_guidance"),
            )
            val internalId = input.getNonBlankString("internal_id")
            builder.putString("internal_id", internalId)
            builder.putString("tags", AssemblyTags.tagsToString(input.getStringList("tags")))
            builder.ints["position"] = row.getPositionOrZero()
            // When the record has no is_visible_in_recap value, the location counts as visible.
            builder.booleans["v_in_r"] =
                input.getBooleanOrDefault(
                    "is_visible_in_recap",
                    true,
                )
            // The orientation parser also receives the internal id read above, and its serverValue
            // is what gets stored.
            builder.putString(
                "orientation",
                LocationOrientation
                    .fromValue(
                        input.getNonBlankString("orientation"),
                        internalId,
                    ).serverValue,
            )
            data.add(builder)
            return TableRows("assembly_locations", data)
        }
    }

    companion object {
        const val VERSION = 0
    }
}
