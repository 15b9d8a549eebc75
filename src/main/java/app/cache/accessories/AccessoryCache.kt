/*
 * Keeps the local SQL cache of accessories: it creates and resets the accessories table with its
 * config-choice search table, maps incoming server data to rows, and answers part lookups. Server
 * values flow through execute(), which turns each item into a single accessories row with
 * AccessoryRowMapper. clearCache() then rebuilds accessories_cc_search from the config_choice
 * column. Both query methods go through joinAssemblyLinks(), so they only see accessories linked
 * to the given location and container. refresh() removes orphan rows from the link, configuration
 * and accessories tables.
 */
package app.cache.accessories

import app.database.deleteRows
import app.database.dropOrClear
import app.cache.tables.AbstractCacheTable
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.db.tables.AccessoriesTable
import app.dbcache.CacheDatabase
import app.query.PartQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance.PartCompatibility
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance.PartLocation
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance.from
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import io.reactivex.rxjava3.core.Flowable
import app.database.dropOrClear
import app.database.deleteRows

class AccessoryCache(cacheManager: CacheDatabase, layerType: DataLayerRegistry.DataLayerType) :
    AbstractCacheTable(cacheManager, layerType), PartQueries {

    override val cacheName: String get() = "accessories"

    /**
     * An empty list, so this cache declares no table pairs of its own.
     */
    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    /**
     * Both the main table and its search table go through dropOrClear with the same create flag,
     * so they are reset together and never left out of step.
     */
    override fun resetTable(create: Boolean) {
        database.dropOrClear("accessories", create)
        database.dropOrClear("accessories_cc_search", create)
    }

    /**
     * Four orphan deletes, run in order. First, links and configurations whose assembly has no
     * furnitures row are removed. Then accessories no longer referenced by any link are removed,
     * and last, links pointing to missing accessories. Deleting links before accessories lets an
     * accessory orphaned by the first step go in the same pass.
     */
    override fun refresh() {
        var deleteQuery = QueryBuilder.createQuery(200)
        deleteQuery.selectColumns("assembly_link", true, "_id")
        deleteQuery.from("assembly_link")
        deleteQuery.appendJoin(
            QueryBuilder.JoinCondition("furnitures", "assembly_id", "assembly_link", "assembly_id"),
            " LEFT OUTER JOIN ",
        )
        // A LEFT OUTER JOIN plus a null furnitures id matches exactly the rows for which no
        // furniture was found.
        deleteQuery.whereLong("furnitures", "_id", null)
        database.deleteRows("assembly_link", deleteQuery)
        deleteQuery = QueryBuilder.createQuery(200)
        deleteQuery.selectColumns("assembly_configuration", true, "_id")
        deleteQuery.from("assembly_configuration")
        deleteQuery.appendJoin(
            QueryBuilder.JoinCondition(
                "furnitures",
                "assembly_id",
                "assembly_configuration",
                "assembly_id",
            ),
            " LEFT OUTER JOIN ",
        )
        deleteQuery.whereLong("furnitures", "_id", null)
        database.deleteRows("assembly_configuration", deleteQuery)
        deleteQuery = QueryBuilder.createQuery(200)
        deleteQuery.selectColumns("accessories", true, "_id")
        deleteQuery.from("accessories")
        deleteQuery.appendJoin(
            QueryBuilder.JoinCondition("assembly_link", "accessory_id", "accessories", "_id"),
            " LEFT OUTER JOIN ",
        )
        // Here the join runs from accessories to assembly_link, so a null link id means the
        // accessory has no link left.
        deleteQuery.whereLong("assembly_link", "_id", null)
        database.deleteRows("accessories", deleteQuery)
        deleteQuery = QueryBuilder.createQuery(200)
        deleteQuery.selectColumns("assembly_link", true, "_id")
        deleteQuery.from("assembly_link")
        deleteQuery.appendJoin(
            QueryBuilder.JoinCondition("accessories", "_id", "assembly_link", "accessory_id"),
            " LEFT OUTER JOIN ",
        )
        // The reverse check: links whose accessory_id matches no accessory row.
        deleteQuery.whereLong("accessories", "_id", null)
        database.deleteRows("assembly_link", deleteQuery)
    }

    /**
     * The short column names (m_name, v_in_r, st_pr_p and others) must match the keys written by
     * AccessoryRowMapper, and their order must match the column type array in databaseResultFor.
     */
    override fun create() {
        database.execute(
            "CREATE TABLE accessories (_id INTEGER PRIMARY KEY,name VARCHAR,description " +
                    "VARCHAR,categories VARCHAR,price REAL,ecotax REAL,catalog_id INTEGER," +
                    "reference VARCHAR,internal_reference VARCHAR,surface REAL,opacity_style " +
                    "VARCHAR,rotation_style VARCHAR,incremental_anchor_id VARCHAR,x REAL,y REAL," +
                    "z REAL,volume_checker_x REAL,volume_checker_y REAL,volume_checker_z REAL," +
                    "volume_checker_offset_x REAL,volume_checker_offset_y REAL," +
                    "volume_checker_offset_z REAL,position INTEGER,family TEXT,classifier TEXT," +
                    "is_modular BOOLEAN,config_choice TEXT,is_empty BOOLEAN,is_business BOOLEAN," +
                    "m_name TEXT,m_c_ref TEXT,ref_pattern TEXT,v_in_r BOOLEAN,incl_in_dim BOOLEAN," +
                    "ext_clic BOOLEAN,vat REAL,ecom_c TEXT,ecom REAL,cost_p REAL,st_p REAL," +
                    "st_et REAL,st_em REAL,st_pr_p REAL,is_select BOOLEAN,subfamily TEXT," +
                    "t_desc TEXT,c_desc TEXT,p_advantages TEXT,weight REAL,e_name TEXT," +
                    "p_type " +
                    "INTEGER )",
        )
        database.execute(AccessoriesTable.CATALOG_INDEX_SQL)
        // This table has no primary key, and SearchIndexBuilder stores one row per accessory id
        // for each split config_choice value.
        database.execute("CREATE TABLE accessories_cc_search (_id INTEGER,config_choice TEXT);")
        database.execute(AccessoriesTable.CONFIG_CHOICE_SEARCH_INDEX_SQL)
    }

    /**
     * Returns the accessories rows that are linked to the given location and compatibility,
     * optionally narrowed by id, internal reference and config choice, and sorted by the requested
     * order. `target` is not read here.
     */
    override fun databaseResultFor(
        id: Long?,
        internal_reference: String?,
        config: String?,
        target: Configuration,
        partLocation: PartLocation,
        partCompatibility: PartCompatibility,
        sorting: SortingOrder,
    ): Row {
        val query = QueryBuilder.createQuery(2000)
        query.selectColumns("accessories", true)
        // The parent id is selected as a constant value, so each row carries it right after the
        // accessory columns.
        query.selectValue(partLocation.parentId)
        query.selectColumns("assembly_locations", false, "_id", "internal_id")
        query.from("accessories")
        // Only the location and compatibility are used to build the part, which joinAssemblyLinks
        // reads for its target and container ids.
        val part = from(
            null,
            partLocation,
            partCompatibility,
        )
        joinAssemblyLinks(query, part, config)
        // Each filter is added only when its argument is non-null, so passing null for both
        // returns every linked accessory.
        id?.let {
            query.whereLong("accessories", "_id", it)
        }
        internal_reference?.let {
            query.whereString("accessories", "internal_reference", it)
        }
        // Any sorting order not listed here falls back to name ascending.
        when (sorting) {
            SortingOrder.POSITION -> { query.orderBy("accessories", "position", QueryBuilder.SortOrder.ASC) }
            SortingOrder.NAME_ASC -> { query.orderBy("accessories", "name", QueryBuilder.SortOrder.ASC) }
            SortingOrder.NAME_DSC -> { query.orderBy("accessories", "name", QueryBuilder.SortOrder.DESC) }
            SortingOrder.PRICE_ASC -> { query.orderBy("accessories", "price", QueryBuilder.SortOrder.ASC) }
            SortingOrder.PRICE_DSC -> { query.orderBy("accessories", "price", QueryBuilder.SortOrder.DESC) }
            else -> { query.orderBy("accessories", "name", QueryBuilder.SortOrder.ASC) }
        }
        // Column types of the selected row, in select order.
        val long = RowReader.DataType.LONG
        val string = RowReader.DataType.STRING
        val decimal = RowReader.DataType.BIG_DECIMAL
        val bool = RowReader.DataType.BOOLEAN
        // There are 54 entries. The first 51 follow the accessories columns in create() order,
        // ending with p_type as long. After them come the selected parent id (long),
        // assembly_locations._id (long) and internal_id (string). A column added to the table
        // needs a type inserted at the same position.
        val columnTypes = arrayOf(
            long, string, string, string, decimal, decimal, long, string, string, decimal,
            string, string, bool, decimal, decimal, decimal, decimal, decimal, decimal, decimal,
            decimal, decimal, RowReader.DataType.INT, string, string, bool, string, bool, bool, string,
            string, string, bool, bool, bool, decimal, string, decimal, decimal, decimal,
            decimal, decimal, decimal, bool, string, string, string, string, decimal, string,
            long, long, long, string,
        )
        return database.query(query.toString(), *columnTypes)
    }

    /**
     * Answers only whether a matching linked accessory exists: the result is a single boolean, not
     * the accessory row.
     */
    override fun findPart(
        id: Long?,
        internal_reference: String?,
        config: String?,
        part: PartInstance,
    ): Row {
        val subQuery = QueryBuilder.createQuery(200)
        subQuery.selectColumns("assembly_link", true, "_id")
        subQuery.from("accessories")
        joinAssemblyLinks(subQuery, part, config)
        id?.let {
            // The link's accessory_id is filtered instead of accessories._id, which gives the same
            // match because the join condition equates the two.
            subQuery.whereLong("assembly_link", "accessory_id", it)
        }
        internal_reference?.let {
            subQuery.whereString("accessories", "internal_reference", it)
        }
        val query = QueryBuilder.createQuery(300)
        val existsQuery = QueryBuilder.createQuery(300)
        // The subquery is wrapped in CASE WHEN EXISTS and cast to INTEGER, so the outer select
        // yields one value of 1 or 0, read back as BOOLEAN.
        existsQuery.caseWhenExists(subQuery)
        query.selectCast(existsQuery, "INTEGER")
        return database.query(query.toString(), RowReader.DataType.BOOLEAN)
    }

    /**
     * Called to rebuild the config-choice search table from accessories.config_choice after its
     * data changes.
     */
    override fun clearCache() {
        SearchIndexBuilder.rebuild(
            this,
            "accessories",
            "accessories_cc_search",
            "config_choice",
        )
    }

    /**
     * Joins [query] with the 'assembly_link' and 'assembly_locations' tables, and with
     * 'accessories_cc_search' when a config choice is given.
     *
     * @param query current query
     * @param config_choice to add, can be null
     */
    fun joinAssemblyLinks(
        query: QueryBuilder,
        part: PartInstance,
        config_choice: String?,
    ) {
        // The link must match the accessory and also carry the part's target id as location_id and
        // its container id as assembly_id.
        val location_link =
            QueryBuilder.JoinCondition("assembly_link", "accessory_id", "accessories", "_id")
        location_link.addEqualsLong(
            "assembly_link",
            "location_id",
            part.compatibility().targetId,
        )
        location_link.addEqualsLong(
            "assembly_link",
            "assembly_id",
            part.compatibility().containerId,
        )
        // These are inner joins, so an accessory without a link for this location and container is
        // dropped from the result. An accessory with several matching links appears once per link.
        query.innerJoin(location_link)
        query.innerJoin(
            QueryBuilder.JoinCondition(
                "assembly_locations",
                "_id",
                "assembly_link",
                "location_id",
            ),
        )
        // With a config choice, only accessories that have that exact value among their split
        // config_choice entries in the search table remain.
        config_choice?.let {
            val join =
                QueryBuilder.JoinCondition("accessories_cc_search", "_id", "accessories", "_id")
            join.addEqualsString("accessories_cc_search", "config_choice", it)
            query.innerJoin(join)
        }
    }

    /**
     * Each incoming ValueMap becomes its own TableRows, so the output stream has one element per
     * input element.
     */
    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> = content.map(
        AccessoryRowMapper,
    )
}
