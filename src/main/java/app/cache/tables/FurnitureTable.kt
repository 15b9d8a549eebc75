/*
 * Keeps the local cache of furniture rows. It creates the furnitures table, its structure_id index
 * and an FTS4 search table, and turns each API furniture map into a furnitures row plus
 * category_links rows. It also answers the furniture queries. clearCache fills the search table
 * from furnitures joined with collections and sets each rowid to the furniture _id.
 * searchFurnitures joins back on that rowid. searchFurnitures reads every furnitures column by
 * position, so the column order in create and its DataType list must change together.
 */
package app.cache.tables

import app.accessories.FurnitureDataSource
import app.catalog.rawdata.ApiResultsLoader
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.database.deleteRows
import app.database.dropOrClear
import app.dbcache.CacheDatabase
import app.flooring.ProductType
import app.network.PipeSegmentTrimmer
import app.query.FurnitureQueries
import app.util.ListUtils
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.enums.fields.FieldableType
import com.talrerel.quadenix.core.model.enums.furniture.CollisionStatus
import com.talrerel.quadenix.core.model.enums.furniture.DimensionsMode
import com.talrerel.quadenix.core.model.enums.furniture.SearchField
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import data.sync.QueryBuilder
import data.sync.QueryBuilder.ConditionGroup
import data.sync.QueryBuilder.JoinCondition
import data.sync.QueryBuilder.Operator
import data.sync.QueryBuilder.SortOrder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import java.math.BigDecimal
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.internal.operators.flowable.FlowableMap
import io.reactivex.rxjava3.core.BackpressureStrategy

/**
 * Works through the database inherited from BaseTable. TABLE_NAME names the main table. The search
 * table and category_links are handled alongside it in create, clearCache, resetTable and execute.
 */
class FurnitureTable(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType,
) : BaseTable(cacheManager, dataLayerType), FurnitureQueries {
    /**
     * Completable.fromAction defers downloadFromApi until subscription. It completes when that
     * call returns, or errors with whatever it throws.
     */
    override fun fetchApi(
        mode: ApiMode,
        refresh: Boolean,
        typesEnabled: Map<CacheDatabase.CacheType, Boolean>,
    ): Completable =
        Completable.fromAction { downloadFromApi(mode) }

    /** With the HomeByMe API, the raw data and the structures of a former import are dropped first. */
    private fun downloadFromApi(mode: ApiMode) {
        // Any other mode returns without touching the database.
        if (mode == ApiMode.HOME_BY_ME) {
            database.delete("TempRawData", null)
            database.delete("structures", null)
        }
    }

    /**
     * Rebuilds the full-text search rows. After emptying furnitures_search, it reads every
     * furniture with its collection name and inserts one search row per joined row.
     */
    override fun clearCache() {
        // Empty the full-text search table
        database.delete("furnitures_search", null)

        // The left outer join keeps furnitures with no collection, and their collection name
        // column comes back null.
        val query =
            QueryBuilder.createQuery(200).apply {
                selectColumns(TABLE_NAME, true, "_id", "name", "reference", "provider_name")
                selectColumns("collections", false, "name")
                from(TABLE_NAME)
                appendJoin(JoinCondition("collections", "_id", TABLE_NAME, "collection_id"), " LEFT OUTER JOIN ")
            }

        // Five DataTypes, one per selected column in order: furniture _id, name, reference,
        // provider_name, then the collection name.
        val cursor =
            database.query(
                query.toString(),
                DataType.LONG,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
            )
        // use closes the cursor when the block ends, including when an insert throws.
        cursor.use {
            // Insert this data into the full-text search table
            val lists: MutableList<ValuesBuilder> = ArrayList()
            while (cursor.moveToNext()) {
                val values = ValuesBuilder()
                // rowid is set to the furniture _id so searchFurnitures can join
                // furnitures_search.rowid back to furnitures._id.
                values.longs.put("rowid", cursor.getLong(0))
                // Each text goes through BaseTable.normalizeKey, the same call searchFurnitures
                // applies to the typed search text. Stored and searched terms are therefore
                // compared in the same form.
                values.putString("name", BaseTable.normalizeKey(cursor.getStringOrNull(1)))
                values.putString("reference", BaseTable.normalizeKey(cursor.getStringOrNull(2)))
                values.putString("provider_name", BaseTable.normalizeKey(cursor.getStringOrNull(3)))
                values.putString(
                    "collection_search_name",
                    BaseTable.normalizeKey(cursor.getStringOrNull(4)),
                )
                lists.add(values)
            }

            // All rows are gathered in memory first. They are then handed to
            // ListUtils.forEachChunk with a size of 100, and each chunk is written with one
            // insertAll call on furnitures_search.
            ListUtils.forEachChunk(lists, 100) { data ->
                database.insertAll(listOf(TableRows("furnitures_search", data)))
            }

            // Tells SQLite to finish the optimization work
            database.execute("INSERT INTO furnitures_search(furnitures_search) VALUES('optimize');")
        }
    }

    /**
     * Column order matters: searchFurnitures selects every furnitures column and reads them by
     * position with a DataType list in this exact order. collision_status is NOT NULL, so the row
     * mapper always supplies a value, falling back to BOX.
     */
    override fun create() {
        database.execute(
            "CREATE TABLE furnitures (_id INTEGER PRIMARY KEY,reference TEXT,internal_reference TEXT,name TEXT,short_description TEXT,description TEXT,url TEXT,comment_number INTEGER,popularity REAL,structure_id INTEGER,dressing_id INTEGER,theme_id INTEGER,assembly_id INTEGER,collection_id INTEGER,price REAL,eco_tax REAL,symbols TEXT,x REAL,y REAL,z REAL,x_overall REAL,y_overall REAL,z_overall REAL,left_excess REAL,front_excess REAL,up_excess REAL,diameter INTEGER,volume REAL,weight REAL,max_load REAL,size TEXT,materials TEXT,colors TEXT,provider_name TEXT,family TEXT,subfamily TEXT,parcel_count INTEGER,parametric_depth_default REAL,parametric_depth_max REAL,parametric_depth_min REAL,parametric_height_default REAL,parametric_height_max REAL,parametric_height_min REAL,parametric_width_default REAL,parametric_width_max REAL,parametric_width_min REAL,parametric_door_max_width REAL,parametric_door_min_width REAL,workspace_x REAL,workspace_y REAL,workspace_z REAL,workspace_offset_x REAL,workspace_offset_y REAL,workspace_offset_z REAL,position REAL,collision_status TEXT NOT NULL,default_product_range INTEGER,catalog_id INTEGER,override_accessories_location_renaming BOOLEAN,override_accessories_zone__renaming BOOLEAN,predefined_project_id INTEGER,classifier TEXT,display_themes INTEGER,is_modular BOOLEAN,default_config_id TEXT,tct TEXT,buy BOOLEAN,force_poi BOOLEAN,vat REAL,ecom_c TEXT,ecom REAL,cost_p REAL,st_p REAL,st_et REAL,st_em REAL,st_pr_p REAL,hl_s_d DATETIME,hl_e_d DATETIME,ref_pattern TEXT,dim_mode TEXT,t_desc TEXT,c_desc TEXT,p_advantages TEXT,e_name TEXT,p_type INTEGER )",
        )

        // Index on structure_id, the column loadAll filters on and findRecent joins structures
        // through.
        database.execute("CREATE INDEX furnitures_structure_id_idx ON furnitures(structure_id ASC)")

        // Create the search table
        database.execute("CREATE VIRTUAL TABLE furnitures_search USING fts4(name,reference,collection_search_name,provider_name);")
    }

    /**
     * With skip false, removes orphan furnitures. With skip true nothing happens.
     */
    override fun setEnabled(skip: Boolean) {
        if (!skip) {
            // Furnitures without collection, category link nor point of information
            val query =
                QueryBuilder.createQuery(200).apply {
                    selectColumns(TABLE_NAME, true, "_id")
                    from(TABLE_NAME)
                    appendJoin(JoinCondition("category_links", "furniture_id", TABLE_NAME, "_id"), " LEFT OUTER JOIN ")
                    appendJoin(JoinCondition("photo_points_of_information", "furniture_id", TABLE_NAME, "_id"), " LEFT OUTER JOIN ")
                    // Each LEFT OUTER JOIN with a null _id condition keeps only furnitures that
                    // have no row in that table. A furniture is removed only when it has no
                    // collection, no category link and no photo point of information. Example: a
                    // furniture with collection_id null but one category link stays.
                    whereLong(TABLE_NAME, "collection_id", null)
                    whereLong("category_links", "_id", null)
                    whereLong("photo_points_of_information", "_id", null)
                }
            // The select of matching furniture ids is handed to deleteRows together with the table
            // name.
            database.deleteRows(TABLE_NAME, query)
        }
    }

    /**
     * Applies the same reset flag to furnitures and to the two tables filled alongside it: the
     * search table, and category_links, the second table that execute emits.
     */
    override fun resetTable(reset: Boolean) {
        database.dropOrClear(TABLE_NAME, reset)
        database.dropOrClear("furnitures_search", reset)
        database.dropOrClear("category_links", reset)
    }

    /**
     * Returns furnitures with no structure_id, each with its catalog reached through
     * category_links and categories. The left joins keep furnitures with no category link, with a
     * null catalog id. A furniture linked to several categories yields one row per link.
     */
    override fun loadAll(): Row {
        val query =
            QueryBuilder.createQuery(200).apply {
                selectColumns(TABLE_NAME, true, "_id", "name", "internal_reference")
                selectColumns("catalogs", true, "_id")
                from(TABLE_NAME)
                appendJoin(JoinCondition("category_links", "furniture_id", TABLE_NAME, "_id"), " LEFT OUTER JOIN ")
                appendJoin(JoinCondition("categories", "_id", "category_links", "category_id"), " LEFT OUTER JOIN ")
                appendJoin(JoinCondition("catalogs", "_id", "categories", "catalog_id"), " LEFT OUTER JOIN ")
                whereLong(TABLE_NAME, "structure_id", null)
            }

        // Four DataTypes matching furniture _id, name, internal_reference and catalog _id.
        return database.query(
            query.toString(),
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.LONG,
        )
    }

    /**
     * Turns the stream of API maps into table rows, choosing by call type. An unsupported type
     * throws at once, when execute is called, not through the returned Flowable.
     */
    override fun execute(
        call: ApiCall,
        content: Flowable<ValueMap>,
    ): Flowable<TableRows> =
        when (call.type) {
            // concatMapEager subscribes to the per-furniture Flowables ahead of time but emits
            // their items in source order. Each furniture's furnitures rows therefore still come
            // before its category_links rows, and furnitures stay in input order.
            ApiType.TALREREL ->
                content.concatMapEager({ furniture -> FurnitureRowMapper(furniture) }, Flowable.bufferSize(), Flowable.bufferSize())
            ApiType.HBM_FURNITURES -> {
                // One loader per call, shared by every map of this stream.
                val loader = ApiResultsLoader(call)
                FlowableMap(content) { furniture -> loader(furniture) }
            }
            ApiType.HBM_FURNITURES_END -> {
                // The database is read into a local once, when execute runs, and the create lambda
                // captures that value.
                val database = database
                // With BUFFER, every item completeImport emits is held until downstream requests
                // it, so completeImport may emit faster than it is consumed.
                Flowable.create({ emitter -> database.completeImport(emitter) }, BackpressureStrategy.BUFFER)
            }
            else ->
                throw IllegalArgumentException("Unsupported api type : ${call.type}")
        }

    /**
     * Stateless singleton that maps one TALREREL furniture map to two TableRows: one furnitures
     * row, and one category_links row per category. Texts, prices, dates and x/y/z sizes are read
     * through the preTable built by BaseTable.fromCatalog. Ids, flags and parametric and workspace
     * values are read straight from the raw map.
     */
    private data object FurnitureRowMapper : (ValueMap) -> Flowable<TableRows> {
        override fun invoke(furniture: ValueMap): Flowable<TableRows> {
            // A missing collision_status is passed as an empty string. Any value that
            // safeFromValue rejects with IllegalArgumentException becomes BOX, so the NOT NULL
            // column always gets a value.
            val collisionStatus =
                try {
                    CollisionStatus.safeFromValue(furniture.getStringOrDefault("collision_status", ""))
                } catch (e: IllegalArgumentException) {
                    CollisionStatus.BOX
                }

            val preTable = BaseTable.fromCatalog(furniture)
            val furnitures: MutableList<ValuesBuilder> = ArrayList()
            val links: MutableList<ValuesBuilder> = ArrayList()
            val values = ValuesBuilder()
            // requireNotNull throws IllegalArgumentException with this message when id is missing.
            // Under concatMapEager, RxJava turns that into an error of the execute stream.
            val id = requireNotNull(furniture.getLongOrNull("id")) { "The id of a furniture is mandatory." }
            // The same id is the row key and the furniture_id of every link built below.
            values.longs.put("_id", id)
            // reference uses the OrEmpty lookup, unlike name and the other texts read with
            // findString.
            values.putString("reference", preTable.findStringOrEmpty("reference"))
            values.putString("internal_reference", furniture.getStringOrDefault("internal_reference", ""))
            values.putString("name", preTable.findString("name"))
            values.putString("e_name", preTable.findString("external_name"))
            values.putString("short_description", preTable.findString("short_description"))
            values.putString("description", preTable.findString("description"))
            values.putString("c_desc", preTable.findString("commercial_description"))
            values.putString("t_desc", preTable.findString("technical_description"))
            values.putString("p_advantages", preTable.findString("product_advantages"))
            values.putString("url", preTable.findString("url"))
            // Several columns take a differently named key from the map: comments_number here, and
            // below accessorization_assembly_id, product_type_id, ecotax, color and
            // shade_category_id.
            values.longs.put("comment_number", furniture.getLongOrNull("comments_number"))
            values.doubles.put("popularity", furniture.getDoubleOrNull("popularity"))
            values.longs.put("structure_id", furniture.getLongOrNull("structure_id"))
            values.longs.put("dressing_id", furniture.getLongOrNull("dressing_id"))
            values.longs.put(
                "theme_id",
                furniture.getLongOrNull("theme_id"),
            )
            values.longs.put(
                "assembly_id",
                furniture.getLongOrNull("accessorization_assembly_id"),
            )
            values.longs.put("collection_id", furniture.getLongOrNull("collection_id"))
            values.longs.put("p_type", furniture.getLongOrNull("product_type_id"))
            values.doubles.put("price", preTable.findDouble("price"))
            values.doubles.put("eco_tax", preTable.findDouble("ecotax"))
            values.doubles.put("vat", preTable.findDouble("vat"))
            values.putString("ecom_c", preTable.findString("ecomobilier_code"))
            values.doubles.put("ecom", preTable.findDouble("ecomobilier"))
            values.doubles.put("cost_p", preTable.findDouble("cost_price"))
            values.doubles.put("st_p", preTable.findDouble("starting_price"))
            values.doubles.put("st_em", preTable.findDouble("starting_ecomobilier"))
            values.doubles.put("st_et", preTable.findDouble("starting_ecotax"))
            values.doubles.put("st_pr_p", preTable.findDouble("starting_promo_price"))
            values.putString("symbols", preTable.findString("symbols"))
            values.doubles.put(
                "x",
                preTable.findDouble("x"),
            )
            values.doubles.put(
                "y",
                preTable.findDouble("y"),
            )
            values.doubles.put(
                "z",
                preTable.findDouble("z"),
            )
            values.doubles.put(
                "x_overall",
                preTable.findDouble("x_overall"),
            )
            values.doubles.put(
                "y_overall",
                preTable.findDouble("y_overall"),
            )
            values.doubles.put(
                "z_overall",
                preTable.findDouble("z_overall"),
            )
            values.doubles
                .put(
                    "left_excess",
                    preTable.findDouble("left_excess"),
                )
            values.doubles
                .put(
                    "front_excess",
                    preTable.findDouble("front_excess"),
                )
            values.doubles
                .put("up_excess", preTable.findDouble("up_excess"))
            // diameter is read as a double into a column declared INTEGER. SQLite's integer
            // affinity stores it as an integer only when it has no fractional part.
            values.doubles.put("diameter", preTable.findDouble("diameter"))
            values.doubles.put("volume", preTable.findDouble("volume"))
            values.doubles.put("weight", preTable.findDouble("weight"))
            values.doubles.put("max_load", preTable.findDouble("max_load"))
            values.putString("size", preTable.findString("size"))
            values.putString("materials", preTable.findString("materials"))
            values.putString("colors", preTable.findString("color"))
            values.putString("provider_name", preTable.findString("provider_name"))
            values.putString("family", preTable.findTrimmedString("family"))
            values.putString("subfamily", preTable.findTrimmedString("subfamily"))
            values.longs.put("parcel_count", furniture.getLongOrNull("parcel_count"))
            values.doubles.put(
                "parametric_depth_default",
                furniture.getDoubleOrNull("parametric_depth_default"),
            )
            values.doubles.put(
                "parametric_depth_max",
                furniture.getDoubleOrNull("parametric_depth_max"),
            )
            values.doubles.put(
                "parametric_depth_min",
                furniture.getDoubleOrNull("parametric_depth_min"),
            )
            values.doubles.put(
                "parametric_height_default",
                furniture.getDoubleOrNull("parametric_height_default"),
            )
            values.doubles.put(
                "parametric_height_max",
                furniture.getDoubleOrNull("parametric_height_max"),
            )
            values.doubles.put(
                "parametric_height_min",
                furniture.getDoubleOrNull("parametric_height_min"),
            )
            values.doubles.put(
                "parametric_width_default",
                furniture.getDoubleOrNull("parametric_width_default"),
            )
            values.doubles.put(
                "parametric_width_max",
                furniture.getDoubleOrNull("parametric_width_max"),
            )
            values.doubles.put(
                "parametric_width_min",
                furniture.getDoubleOrNull("parametric_width_min"),
            )
            values.doubles.put(
                "parametric_door_max_width",
                furniture.getDoubleOrNull("parametric_door_max_width"),
            )
            values.doubles.put(
                "parametric_door_min_width",
                furniture.getDoubleOrNull("parametric_door_min_width"),
            )
            values.doubles.put(
                "workspace_x",
                furniture.getDoubleOrNull("workspace_x"),
            )
            values.doubles.put(
                "workspace_y",
                furniture.getDoubleOrNull("workspace_y"),
            )
            values.doubles.put(
                "workspace_z",
                furniture.getDoubleOrNull("workspace_z"),
            )
            values.doubles.put(
                "workspace_offset_x",
                furniture.getDoubleOrNull("workspace_offset_x"),
            )
            values.doubles.put(
                "workspace_offset_y",
                furniture.getDoubleOrNull("workspace_offset_y"),
            )
            values.doubles.put(
                "workspace_offset_z",
                furniture.getDoubleOrNull("workspace_offset_z"),
            )
            values.ints.put("position", preTable.getPositionOrZero())
            values.putString("collision_status", collisionStatus.serverValue())
            values.longs.put("default_product_range", furniture.getLongOrNull("shade_category_id"))
            // catalog_id is read with getLong, unlike the other ids, which use getLongOrNull.
            values.longs.put("catalog_id", furniture.getLong("catalog_id"))
            values.booleans.put(
                "override_accessories_location_renaming",
                furniture.getBooleanOrDefault("override_accessories_location_renaming", false),
            )
            // The column name has a double underscore, matching create, while the map key has a
            // single one.
            values.booleans.put(
                "override_accessories_zone__renaming",
                furniture.getBooleanOrDefault("override_accessories_zone_renaming", false),
            )
            values.longs.put("predefined_project_id", furniture.getLongOrNull("predefined_project_id"))
            // classifier is stored as the serverValue of the ProductType that safeFromValue
            // returns for the non-blank string.
            values.putString("classifier", ProductType.safeFromValue(furniture.getNonBlankString("classifier")).serverValue)
            // display_themes defaults to true when absent. Every other boolean in this row
            // defaults to false.
            values.booleans.put(
                "display_themes",
                furniture.getBooleanOrDefault("display_themes", true),
            )
            values.booleans.put(
                "is_modular",
                furniture.getBooleanOrDefault("is_modular", false),
            )
            values.putString("default_config_id", preTable.findString("idconfig_default"))
            // theme_config_target is split on '|', and each segment is passed through
            // PipeSegmentTrimmer. The segments are rejoined with '|' in their original order, and
            // a missing value leaves tct null. Example: 'a|b|c' gives three segments, each
            // transformed, then joined back as one string.
            val themeConfigs = preTable.findString("theme_config_target")?.split('|')
            values.putString(
                "tct",
                themeConfigs?.joinToString("|", transform = PipeSegmentTrimmer),
            )
            values.booleans.put(
                "buy",
                furniture.getBooleanOrDefault("buyable", false),
            )
            values.booleans.put(
                "force_poi",
                furniture.getBooleanOrDefault("is_forcing_poi_usage", false),
            )
            // The highlight dates go in as longs from findLong, into columns declared DATETIME.
            values.longs.put("hl_s_d", preTable.findLong("highlight_start_date"))
            values.longs.put("hl_e_d", preTable.findLong("highlight_end_date"))
            values.putString("ref_pattern", preTable.findString("reference_pattern"))
            // dim_mode stores the serverValue of DimensionsMode.fromValue for the dimensions_mode
            // text.
            values.putString("dim_mode", DimensionsMode.fromValue(preTable.findString("dimensions_mode")).serverValue)

            furnitures.add(values)

            // categories is read as a list of BigDecimal. A null or absent list gives no link
            // rows.
            @Suppress("UNCHECKED_CAST")
            val categories = furniture.values["categories"] as List<BigDecimal>?
            for (category in categories ?: emptyList()) {
                val link = ValuesBuilder()
                link.longs.put("furniture_id", id)
                // BigDecimal.toLong drops any fractional part, and duplicate ids in the list give
                // duplicate link rows.
                link.longs.put("category_id", category.toLong())
                links.add(link)
            }
            // Both TableRows are emitted even when links is empty, furnitures first.
            return Flowable.just(TableRows(TABLE_NAME, furnitures), TableRows("category_links", links))
        }
    }

    /**
     * The cache name is the main table name.
     */
    override val cacheName: String
        get() = TABLE_NAME

    /**
     * Declares category_links as linked to this table through its furniture_id column.
     */
    override val linkedTables: List<Pair2<String, String>>
        get() = listOf(Pair2("category_links", "furniture_id"))

    /**
     * Returns one row of summary figures built from scalar subqueries, each wrapped by selectCast.
     * The first two are the counts from selectCountColumn over rows with a non-null collection_id
     * and a non-null provider_name. The rest are the minimum and maximum of x, y and z.
     */
    override fun findFurnitures(): Row {
        val furnitureQuery =
            QueryBuilder.SqlHelper
                .createQuery(150)
        val furniturePreQuery =
            QueryBuilder.SqlHelper
                .createQuery(60)
        furniturePreQuery.selectCountColumn(TABLE_NAME, "collection_id", false)
        furniturePreQuery.from(TABLE_NAME)
        furniturePreQuery.whereNotNull(TABLE_NAME, "collection_id")
        furnitureQuery.selectCast(furniturePreQuery, "INTEGER")
        val manufacturerPreQuery =
            QueryBuilder.SqlHelper
                .createQuery(60)
        manufacturerPreQuery.selectCountColumn(TABLE_NAME, "provider_name", false)
        manufacturerPreQuery.from(TABLE_NAME)
        manufacturerPreQuery.whereNotNull(TABLE_NAME, "provider_name")
        furnitureQuery.selectCast(manufacturerPreQuery, "INTEGER")
        val minDimensionXQuery =
            QueryBuilder.SqlHelper
                .createQuery(60)
        minDimensionXQuery.selectMin("x")
        minDimensionXQuery.from(TABLE_NAME)
        // Only positive dimensions count, so zero, negative or null sizes are left out. Example: x
        // values 0, 40 and 120 give a minimum of 40 and a maximum of 120. With no positive x at
        // all, SQL MIN and MAX yield null.
        minDimensionXQuery.whereLongCondition(TABLE_NAME, "x", Operator.MORE, 0L)
        furnitureQuery.selectCast(minDimensionXQuery, "REAL")
        val maxDimensionXQuery =
            QueryBuilder.SqlHelper
                .createQuery(60)
        maxDimensionXQuery.selectMax("x")
        maxDimensionXQuery.from(TABLE_NAME)
        maxDimensionXQuery.whereLongCondition(TABLE_NAME, "x", Operator.MORE, 0L)
        furnitureQuery.selectCast(maxDimensionXQuery, "REAL")
        val minDimensionYQuery =
            QueryBuilder.SqlHelper
                .createQuery(60)
        minDimensionYQuery.selectMin("y")
        minDimensionYQuery.from(TABLE_NAME)
        minDimensionYQuery.whereLongCondition(TABLE_NAME, "y", Operator.MORE, 0L)
        furnitureQuery.selectCast(minDimensionYQuery, "REAL")
        val maxDimensionYQuery =
            QueryBuilder.SqlHelper
                .createQuery(60)
        maxDimensionYQuery.selectMax("y")
        maxDimensionYQuery.from(TABLE_NAME)
        maxDimensionYQuery.whereLongCondition(TABLE_NAME, "y", Operator.MORE, 0L)
        furnitureQuery.selectCast(maxDimensionYQuery, "REAL")
        val minDimensionZQuery =
            QueryBuilder.SqlHelper
                .createQuery(60)
        minDimensionZQuery.selectMin("z")
        minDimensionZQuery.from(TABLE_NAME)
        minDimensionZQuery.whereLongCondition(TABLE_NAME, "z", Operator.MORE, 0L)
        furnitureQuery.selectCast(minDimensionZQuery, "REAL")
        val maxDimensionZQuery =
            QueryBuilder.SqlHelper
                .createQuery(60)
        maxDimensionZQuery.selectMax("z")
        maxDimensionZQuery.from(TABLE_NAME)
        maxDimensionZQuery.whereLongCondition(TABLE_NAME, "z", Operator.MORE, 0L)
        furnitureQuery.selectCast(maxDimensionZQuery, "REAL")

        // DataTypes in the order the subqueries were added: two LONG counts, then min x, max x,
        // min y, max y, min z and max z as BIG_DECIMAL.
        return database.query(
            furnitureQuery.toString(),
            DataType.LONG,
            DataType.LONG,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
        )
    }

    /**
     * Same columns as loadAll, restricted to furnitures whose structure is not a room and that have
     * no theme: neither the theme of their theme_id nor a default theme of their dressing.
     */
    override fun findRecent(): Row {
        // Starts from the same select and left joins as loadAll, but without the null structure_id
        // filter.
        val query =
            QueryBuilder.SqlHelper
                .createQuery(200)
        query.selectColumns(TABLE_NAME, true, "_id", "name", "internal_reference")
        query.selectColumns("catalogs", true, "_id")
        query.from(TABLE_NAME)
        query.appendJoin(JoinCondition("category_links", "furniture_id", TABLE_NAME, "_id"), " LEFT OUTER JOIN ")
        query.appendJoin(JoinCondition("categories", "_id", "category_links", "category_id"), " LEFT OUTER JOIN ")
        query.appendJoin(JoinCondition("catalogs", "_id", "categories", "catalog_id"), " LEFT OUTER JOIN ")

        // Only furnitures whose structure is not a room
        val structureJoin = JoinCondition("structures", "_id", TABLE_NAME, "structure_id")
        structureJoin.addEqualsLong("structures", "is_room", 0L)
        // As an inner join, this also drops furnitures whose structure_id is null or points to no
        // structures row.
        query.innerJoin(structureJoin)

        // Correlated with the outer furnitures row. When its theme_id is null, this looks for a
        // default theme of its dressing. When theme_id is set, the subquery finds nothing and NOT
        // EXISTS passes.
        val productQuery =
            QueryBuilder.SqlHelper
                .createQuery(200)
                .apply {
                    selectColumns("themes", true, "_id")
                    from("themes")
                    whereLong(TABLE_NAME, "theme_id", null)
                    whereColumnEquals("themes", "dressing_id", TABLE_NAME, "dressing_id")
                    whereBoolean("themes", "is_default", true)
                }
        query.whereNotExists(productQuery)
        // Looks for a theme whose _id equals the furniture's theme_id. Example: theme_id 7 with a
        // themes row 7 is excluded, and theme_id 7 with no such row is kept. theme_id null with a
        // default theme for its dressing is excluded by the first subquery.
        val themeQuery =
            QueryBuilder.SqlHelper
                .createQuery(200)
                .apply {
                    selectColumns("themes", true, "_id")
                    from("themes")
                    whereColumnEquals("themes", "_id", TABLE_NAME, "theme_id")
                }
        query.whereNotExists(themeQuery)

        return database.query(
            query.toString(),
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.LONG,
        )
    }

    /**
     * Builds one SELECT from the optional filters, and every null argument leaves its filter out.
     * Joins and full-text matching are added first, then the catalog, category, id, collection,
     * reference, size and room conditions, and the sort last.
     */
    override fun searchFurnitures(
        catalogId: Long?,
        analogousFamilyIds: List<Long>?,
        referenceIds: List<String>?,
        categoryIds: Iterable<Long>?,
        collectionId: Long?,
        searchService: FurnitureSearch?,
        size: ParametricInformation?,
        displayingRooms: FurnitureDataSource.RoomInclusion,
        sort: SortingOrder,
    ): Row {
        val query =
            QueryBuilder.createQuery(2000).apply {
                // Selects all furniture columns in create's order, then structures _id and
                // is_room, predefined project _id, company display_price and a category column.
                // The DataType list at the end follows the same order.
                selectColumns(TABLE_NAME, true)
                selectColumns("structures", false, "_id", "is_room")
                selectColumns("predefined_projects", false, "_id")
                selectColumns("companies", false, "display_price")

                if (categoryIds != null) {
                    selectColumns("category_links", false, "category_id")
                } else {
                    // A constant -1 keeps the column count the same when no categories are given,
                    // so the DataType list still fits.
                    selectValue(-1L)
                }
                from(TABLE_NAME)
                appendJoin(JoinCondition("structures", "_id", TABLE_NAME, "structure_id"), " LEFT OUTER JOIN ")
                appendJoin(JoinCondition("predefined_projects", "_id", TABLE_NAME, "predefined_project_id"), " LEFT OUTER JOIN ")
                // These inner joins drop furnitures whose catalog or company row is missing.
                innerJoin(JoinCondition("catalogs", "_id", TABLE_NAME, "catalog_id"))
                innerJoin(JoinCondition("companies", "_id", "catalogs", "company_id"))
                if (categoryIds != null) {
                    // With categories given, a furniture linked to several of them appears once
                    // per matching link.
                    innerJoin(JoinCondition("category_links", "furniture_id", TABLE_NAME, "_id"))
                }
            }

        // Generic fields become joins on dynamic_field_link. Predefined fields become full-text
        // terms or dimension bounds. Nothing here runs when searchService is null or not
        // activated.
        if (searchService != null && searchService.isActivated) {
            val genericSearchFields = searchService.activatedGenericFields()
            if (genericSearchFields.isNotEmpty()) {
                val fieldJoins: MutableList<JoinCondition> = ArrayList()

                val groups: MutableList<ConditionGroup> = ArrayList()

                genericSearchFields.forEachIndexed { index, field ->
                    val fieldTableName = "dynamic_field_link$index"
                    // Each field gets its own alias, dynamic_field_link0, dynamic_field_link1 and
                    // so on. Several fields can then each require their own link row for the same
                    // furniture.
                    val fieldJoin =
                        JoinCondition(
                            "dynamic_field_link",
                            fieldTableName,
                            "fieldable_id",
                            TABLE_NAME,
                            "_id",
                        )
                    // Only links whose fieldable_type is the furniture type count.
                    fieldJoin.addEqualsString(fieldTableName, "fieldable_type", FieldableType.FURNITURE.serverValue())

                    // Add a condition that check each searched field.
                    groups.clear()

                    // Each group pairs the product sheet field id from fieldCondition with one
                    // value test. groups is reused across fields, but its entries are copied into
                    // the join before the next clear.
                    when (field.searchType) {
                        FieldSearchType.CONTAINS ->
                            when (field.type) {
                                FieldType.NUMERIC -> {
                                    val condition = fieldCondition(field, fieldTableName)
                                    // CONTAINS on a number is an equality test. numericMainValue
                                    // must be set, or !! throws.
                                    condition.addNumericValue(fieldTableName, Operator.EQUAL, field.numericMainValue!!.toFloat())
                                    groups.add(condition)
                                }
                                FieldType.TEXT -> {
                                    val condition = fieldCondition(field, fieldTableName)
                                    // CONTAINS on text uses LIKE on text_value, and textMainValue
                                    // must be set.
                                    condition.addLikeValue(fieldTableName, "text_value", field.textMainValue!!)
                                    groups.add(condition)
                                }
                                else -> throw IllegalArgumentException("Cannot search using type : ${field.type}")
                            }
                        FieldSearchType.MINMAX ->
                            when (field.type) {
                                FieldType.NUMERIC -> {
                                    // MINMAX bounds are optional, and each becomes its own group.
                                    // Example: min 50 and max 100 give two groups, value >= 50 and
                                    // value <= 100, both tied to the same field id.
                                    field.numericMinValue?.let { minValue ->
                                        val condition = fieldCondition(field, fieldTableName)
                                        condition.addNumericValue(fieldTableName, Operator.MORE_OR_EQUAL, minValue.toFloat())
                                        groups.add(condition)
                                    }

                                    field.numericMaxValue?.let { maxValue ->
                                        val condition = fieldCondition(field, fieldTableName)
                                        condition.addNumericValue(fieldTableName, Operator.LESS_OR_EQUAL, maxValue.toFloat())
                                        groups.add(condition)
                                    }
                                }
                                FieldType.TEXT -> {
                                    // Text bounds work the same way, comparing text_value with the
                                    // min and max strings.
                                    field.textMinValue?.let { minValue ->
                                        val condition = fieldCondition(field, fieldTableName)
                                        condition.addOperatorCondition(fieldTableName, "text_value", Operator.MORE_OR_EQUAL, minValue)
                                        groups.add(condition)
                                    }

                                    field.textMaxValue?.let { maxValue ->
                                        val condition = fieldCondition(field, fieldTableName)
                                        condition.addOperatorCondition(fieldTableName, "text_value", Operator.LESS_OR_EQUAL, maxValue)
                                        groups.add(condition)
                                    }
                                }
                                else -> throw IllegalArgumentException("Cannot search using type : ${field.type}")
                            }
                        else -> throw IllegalArgumentException("Cannot search using search type : ${field.searchType}")
                    }

                    // Add the condition only if we have parts.
                    if (groups.isNotEmpty()) {
                        // A field with no bound set adds no join, so it does not restrict the
                        // result.
                        for (condition in groups) {
                            fieldJoin.andGroups.add(condition)
                        }
                        fieldJoins.add(fieldJoin)
                    }
                }

                // As inner joins, a furniture must have a matching link for every joined field.
                fieldJoins.forEach {
                    query.innerJoin(it)
                }
            }

            // Build the full text search
            val matches: MutableList<Pair2<String?, String>> = ArrayList()
            // Becomes true once any SIMPLE_SEARCH field is seen. Because it is read only after all
            // fields are scanned, it removes the column prefix from every match, not just the
            // simple search one.
            var useSimpleSearchWildCard = false
            for (field in searchService.activatedPredefinedFields()) {
                // predefinedSearchField must be non-null for each activated predefined field, or
                // !! throws.
                when (field.productSheetField.predefinedSearchField()!!) {
                    SearchField.COLLECTION -> matches.add(Pair2("collection_search_name", field.textMainValue!!))
                    SearchField.DIMENSION_X -> {
                        // Dimension fields bypass the full-text index and become bounds on the
                        // furniture's x, y or z column.
                        field.numericMinValue?.let { query.whereFurniture("x", Operator.MORE_OR_EQUAL, it.toFloat()) }
                        field.numericMaxValue?.let { query.whereFurniture("x", Operator.LESS_OR_EQUAL, it.toFloat()) }
                    }
                    SearchField.DIMENSION_Y -> {
                        field.numericMinValue?.let { query.whereFurniture("y", Operator.MORE_OR_EQUAL, it.toFloat()) }
                        field.numericMaxValue?.let { query.whereFurniture("y", Operator.LESS_OR_EQUAL, it.toFloat()) }
                    }
                    SearchField.DIMENSION_Z -> {
                        field.numericMinValue?.let { query.whereFurniture("z", Operator.MORE_OR_EQUAL, it.toFloat()) }
                        field.numericMaxValue?.let { query.whereFurniture("z", Operator.LESS_OR_EQUAL, it.toFloat()) }
                    }
                    SearchField.NAME -> matches.add(Pair2("name", field.textMainValue!!))
                    SearchField.PROVIDER -> matches.add(Pair2("provider_name", field.textMainValue!!))
                    SearchField.REFERENCE -> matches.add(Pair2("reference", field.textMainValue!!))
                    SearchField.SIMPLE_SEARCH -> {
                        matches.add(Pair2(null, field.textMainValue!!))
                        useSimpleSearchWildCard = true
                    }
                    else -> throw IllegalArgumentException("Unsuported search field : ${field.productSheetField.predefinedSearchField()!!}")
                }
            }
            if (matches.isNotEmpty()) {
                // All matches share one join of furnitures_search on rowid = furnitures._id,
                // carrying a single MATCH string.
                val matchCondition = JoinCondition("furnitures_search", "rowid", TABLE_NAME, "_id")

                // For each field that we need to run the search
                for (match in matches) {
                    var preMatch: String? = if (useSimpleSearchWildCard) null else match.first
                    // normalizeKey must return non-null here, or !! throws.
                    val suffix = BaseTable.normalizeKey(match.second)!!
                    // The match text starts empty on the first match, and each later match appends
                    // to it.
                    if (matchCondition.matchCondition == null) {
                        matchCondition.matchCondition = Pair2("furnitures_search", "")
                    }
                    val builder = StringBuilder(matchCondition.matchCondition!!.second)
                    if (preMatch != null) {
                        preMatch = "$preMatch:"
                    }

                    // Make the search
                    val prompts = Regex(" ").split(suffix).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Each space-separated term becomes a prefix term with a trailing *, preceded
                    // by column: unless the wildcard flag is set. Example: NAME with normalized
                    // text oak table gives name:oak* name:table* , and FTS4 requires all such
                    // terms to match.
                    for (prompt in prompts) {
                        if (preMatch != null) {
                            builder.append(preMatch)
                        }
                        builder.append(prompt)
                        builder.append("* ")
                    }
                    // Stores the grown string back so the next match continues after it.
                    matchCondition.matchCondition!!.second = builder.toString()
                }

                query.innerJoin(matchCondition)
            }
        }

        // Each provided filter adds its condition. The IN lists restrict category_id, _id and
        // internal_reference.
        catalogId?.let { query.whereLong(TABLE_NAME, "catalog_id", it) }

        categoryIds?.let { query.whereIn("category_links", "category_id", it) }

        analogousFamilyIds?.let { query.whereIn(TABLE_NAME, "_id", it) }

        collectionId?.let { query.whereLong(TABLE_NAME, "collection_id", it) }

        referenceIds?.let { query.whereIn(TABLE_NAME, "internal_reference", it) }

        // The requested height and width must fall inside the furniture's parametric min to max
        // range. Example: height 80 fits min 60 and max 90, but not max 75.
        size?.let {
            query.whereFurnitureValue("parametric_height_max", Operator.MORE_OR_EQUAL, it.height)
            query.whereFurnitureValue("parametric_height_min", Operator.LESS_OR_EQUAL, it.height)
            query.whereFurnitureValue("parametric_width_max", Operator.MORE_OR_EQUAL, it.width)
            query.whereFurnitureValue("parametric_width_min", Operator.LESS_OR_EQUAL, it.width)
        }

        if (displayingRooms == FurnitureDataSource.RoomInclusion.EXCLUDE_ROOMS) {
            // OR group: either no structure at all, shown by a null _id from the left join, or a
            // structure that is not a room.
            val group = ConditionGroup.createOr()
            group.addStructureFlag("_id", null)
            group.addStructureFlag("is_room", false)
            // appendTo writes the group into the query text and returns the new whereEmitted
            // value, which is stored back on the query.
            query.whereEmitted = group.appendTo(query.query, query.whereEmitted, false)
        }

        // Any other SortingOrder falls back to name ascending.
        when (sort) {
            SortingOrder.POSITION -> query.orderBy(TABLE_NAME, "position", SortOrder.ASC)
            SortingOrder.NAME_DSC -> query.orderBy(TABLE_NAME, "name", SortOrder.DESC)
            SortingOrder.PRICE_ASC -> query.orderBy(TABLE_NAME, "price", SortOrder.ASC)
            SortingOrder.PRICE_DSC -> query.orderBy(TABLE_NAME, "price", SortOrder.DESC)
            SortingOrder.NAME_ASC -> query.orderBy(TABLE_NAME, "name", SortOrder.ASC)
            else -> query.orderBy(TABLE_NAME, "name", SortOrder.ASC)
        }

        // One DataType per selected column. Adding or moving a column in create or in the select
        // above needs the same change here.
        return database.query(
            query.toString(),
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.INT,
            DataType.FLOAT,
            DataType.LONG,
            DataType.LONG,
            DataType.LONG,
            DataType.LONG,
            DataType.LONG,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.STRING,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.INT,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.INT,
            DataType.STRING,
            DataType.LONG,
            DataType.LONG,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.LONG,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BIG_DECIMAL,
            DataType.STRING,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.BIG_DECIMAL,
            DataType.LONG,
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.LONG,
            DataType.LONG,
            DataType.BOOLEAN,
            DataType.LONG,
            DataType.BOOLEAN,
            DataType.LONG,
        )
    }

    /**
     * Condition on the dynamic field link table restricted to the product sheet field of [field].
     */
    fun fieldCondition(
        field: FurnitureField,
        tableName: String,
    ): ConditionGroup {
        // Callers add one value test to this AND group, so each group reads: this sheet field and
        // that value.
        val condition = ConditionGroup.createAnd()
        condition.addLong(tableName, "product_sheet_field_id", field.productSheetField.id())
        return condition
    }

    companion object {
        const val DEFAULT_INT = 0

        /**
         * Main table name, used as cacheName and throughout the queries here.
         */
        private const val TABLE_NAME = "furnitures"
    }
}
