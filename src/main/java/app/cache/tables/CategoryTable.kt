/*
 * Stores downloaded categories in a cache table and answers catalog queries against it. create()
 * builds the categories table with its indexes, plus a category_links table that ties categories
 * to furniture. execute() chooses a row mapper by API type. fetchApi only clears the existing
 * rows. databaseResultFor builds a filtered, sorted select whose columns end with per-category
 * counts of furniture links and capture links. findCatalog selects ids by parent. Both read their
 * results with fixed type lists whose order must match the selected columns.
 */
package app.cache.tables

import app.catalog.rawdata.CatalogRawDataLoader
import app.catalog.rawdata.CategoryRawDataLoader
import app.catalog.rawdata.RawDataBuilder
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.db.tables.CategoriesTable
import app.dbcache.CacheDatabase
import app.query.CatalogQueries
import app.util.Pair2
import app.util.ScaleType
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.category.ParametricEntryPoint
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Catalog
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.internal.operators.flowable.FlowableMap

class CategoryTable(
    cacheManager: CacheDatabase,
    databaseType: DataLayerRegistry.DataLayerType?,
) : BaseTable(cacheManager, databaseType),
    CatalogQueries {
    /**
     * Nothing is downloaded here. When the Completable is subscribed, it deletes all category rows
     * and keeps the table, because it calls resetTable(false). Until subscription nothing happens.
     */
    override fun fetchApi(
        mode: ApiMode,
        bulkDownload: Boolean,
        bulkDownloadMap: Map<CacheDatabase.CacheType, Boolean>,
    ): Completable = Completable.fromAction { resetTable(false) }

    override val cacheName: String = Table.NAME

    /**
     * Each CREATE INDEX runs after the table it indexes. The three CategoriesTable statements
     * follow the categories table, and the two link indexes follow category_links.
     */
    override fun create() {
        database.execute(Table.CREATE_TABLE)
        database.execute(CategoriesTable.PARENT_INDEX_SQL)
        database.execute(CategoriesTable.CATALOG_INDEX_SQL)
        database.execute(CategoriesTable.MAIN_CATEGORY_INDEX_SQL)
        database.execute(CategoryLinks.CREATE_TABLE)
        database.execute(CategoryLinks.CREATE_CATEGORY_INDEX)
        database.execute(CategoryLinks.CREATE_FURNITURE_INDEX)
    }

    override fun resetTable(dropTable: Boolean) {
        fun dropTable() = database.execute(Table.dropTable())
        fun truncateTable() = database.delete(Table.NAME, null)
        when (dropTable) {
            true -> dropTable()
            false -> truncateTable()
        }
    }

    override val linkedTables: List<Pair2<String, String>> = listOf()

    /**
     * The when is evaluated at call time. An unsupported type therefore throws
     * IllegalArgumentException from execute itself, before any subscription, rather than as a
     * stream error.
     */
    override fun execute(
        apiCall: ApiCall,
        content: Flowable<ValueMap>,
    ): Flowable<TableRows> = when (apiCall.type) {
        ApiType.TALREREL -> {
            // Building FlowableMap directly gives the same one-row-per-record mapping as
            // content.map(CategoryRowMapper).
            FlowableMap(content, CategoryRowMapper)
        }
        ApiType.HBM_CATEGORIES -> {
            // Restart the raw data counter before a new categories download.
            synchronized(RawDataBuilder.lock) {
                RawDataBuilder.counter = 0
            }
            FlowableMap(content, CatalogRawDataLoader())
        }
        ApiType.HBM_CATEGORIES_TRANSLATIONS -> {
            // concatMapEager subscribes to the per-record inner flows ahead of time, but it still
            // emits their rows in the order the source records arrived. Both concurrency and
            // prefetch are set to Flowable.bufferSize().
            content.concatMapEager(CategoryRawDataLoader(database), Flowable.bufferSize(), Flowable.bufferSize())
        }

        else -> throw IllegalArgumentException("Unsupported api type : ${apiCall.type}")
    }

    /**
     * Each non-null argument adds one filter. A furniture id adds an inner join on category_links,
     * so only categories linked to that furniture remain. If a category is linked to that
     * furniture more than once, it appears once per link.
     */
    override fun databaseResultFor(
        categoryId: Long?,
        referenceField: String?,
        catalog: Catalog?,
        parentId: Long?,
        furnitureId: Long?,
        mainCategory: Boolean,
    ): Row {
        // Falls back to the primary catalog's category sorting whenever the left chain yields
        // null, for example when catalog is null. The !! throws a NullPointerException if
        // findPrimaryCatalog(false) returns null.
        val sortingOrder = catalog?.sorting()?.categories
            ?: DataLayerRegistry.catalogData.findPrimaryCatalog(false)!!.sorting().categories
        val query = QueryBuilder.createQuery(600)
        query.selectColumns(Table.NAME, true)
        query.joinLinkTables()
        query.from(Table.NAME)
        if (furnitureId != null) {
            val join = QueryBuilder.JoinCondition(
                CategoryLinks.NAME,
                CategoryLinks.CATEGORY_ID,
                Table.NAME,
                Table.Column.ID,
            )
            join.addEqualsLong(CategoryLinks.NAME, CategoryLinks.FURNITURE_ID, furnitureId)
            query.innerJoin(join)
        }
        if (catalog != null) query.whereLong(Table.NAME, Table.Column.CATALOG_ID, catalog.id)
        if (parentId != null) {
            // Example: parentId -5 filters parent_id = -1, parentId 0 filters parent_id = 0, and a
            // null parentId adds no parent filter.
            if (parentId < 0) {
                // Any negative parent id selects the categories stored with -1 as parent.
                query.whereLongCondition(Table.NAME, Table.Column.PARENT_ID, QueryBuilder.Operator.EQUAL, -1L)
            } else {
                query.whereLong(Table.NAME, Table.Column.PARENT_ID, parentId)
            }
        }
        // With false, no filter is added at all. Main and non-main categories are both returned.
        if (mainCategory) query.whereBoolean(Table.NAME, Table.Column.MAIN_CATEGORY, true)
        if (categoryId != null) query.whereLong(Table.NAME, Table.Column.ID, categoryId)
        if (referenceField != null) query.whereString(Table.NAME, Table.Column.REFERENCE, referenceField)
        // Every order other than POSITION or NAME_DSC sorts by name ascending, including NAME_ASC
        // itself.
        when (sortingOrder) {
            SortingOrder.POSITION -> query.orderBy(Table.NAME, Table.Column.POSITION, QueryBuilder.SortOrder.ASC)
            SortingOrder.NAME_ASC -> query.orderBy(Table.NAME, Table.Column.NAME, QueryBuilder.SortOrder.ASC)
            SortingOrder.NAME_DSC -> query.orderBy(Table.NAME, Table.Column.NAME, QueryBuilder.SortOrder.DESC)
            else -> query.orderBy(Table.NAME, Table.Column.NAME, QueryBuilder.SortOrder.ASC)
        }
        return database.query(
            query.toString(),
            *Table.CATALOG_SEARCH_DATA_TYPES,
        )
    }

    /**
     * Selects only the _id column plus the two link counts, read as LONG, INT, INT. Unlike
     * databaseResultFor, a negative parentId is not mapped to -1: -5 matches only rows whose
     * parent_id is -5. No order is set.
     */
    override fun findCatalog(parentId: Long): Row {
        val query = QueryBuilder.createQuery(500)
        query.selectColumns(Table.NAME, false, Table.Column.ID)
        query.joinLinkTables()
        query.from(Table.NAME)
        query.whereLong(Table.NAME, Table.Column.PARENT_ID, parentId)
        return database.query(
            query.toString(),
            *arrayOf(DataType.LONG, DataType.INT, DataType.INT),
        )
    }

    /** Adds the counts of each category's furniture links and capture links to the selected columns. */
    fun QueryBuilder.joinLinkTables() {
        // Each subquery counts the link rows whose category_id equals the outer categories._id,
        // which gives one count per category row. selectCast adds that count as an INTEGER column.
        // The furniture count is added before the capture count, and the type lists rely on that
        // order.
        val furnitureLinks = QueryBuilder.createQuery(250)
        furnitureLinks.selectCountColumn(CategoryLinks.NAME, CategoryLinks.ID, true)
        furnitureLinks.from(CategoryLinks.NAME)
        furnitureLinks.whereColumnEquals(
            CategoryLinks.NAME,
            CategoryLinks.CATEGORY_ID,
            Table.NAME,
            Table.Column.ID,
        )
        selectCast(furnitureLinks, "INTEGER")
        val captureLinks = QueryBuilder.createQuery(250)
        captureLinks.selectCountColumn(CategoryCaptureLinkTable.Table.NAME, CategoryCaptureLinkTable.Table.ID, true)
        captureLinks.from(CategoryCaptureLinkTable.Table.NAME)
        captureLinks.whereColumnEquals(
            CategoryCaptureLinkTable.Table.NAME,
            CategoryCaptureLinkTable.Table.CATEGORY_ID,
            Table.NAME,
            Table.Column.ID,
        )
        selectCast(captureLinks, "INTEGER")
    }

    internal companion object {
        const val VERSION = 0
    }

    /**
     * Maps one downloaded category to exactly one categories row. Most ids are read directly from
     * the map, while name, short name, url and collection id come through BaseTable.fromCatalog.
     */
    object CategoryRowMapper : (ValueMap) -> TableRows {
        override fun invoke(category: ValueMap): TableRows {
            val values = ValuesBuilder()
            val rows = ArrayList<ValuesBuilder>()
            val reader = BaseTable.fromCatalog(category)
            values.put(Table.Column.ID, category.getLongOrNull("id"))
            values.put(Table.Column.PARENT_ID, category.getLongOrNull(Table.Column.PARENT_ID))
            values.put(Table.Column.NAME, reader.findString(Table.Column.NAME))
            // Rows from this mapper always store an empty reference. For these rows, a
            // referenceField filter in databaseResultFor therefore matches only "".
            values.put(Table.Column.REFERENCE, "")
            // Each of the four boolean flags is stored as false when it is not given.
            values.put(Table.Column.HAS_FURNITURES, category.getBooleanOrDefault(Table.Column.HAS_FURNITURES, false))
            values.put(Table.Column.HAS_CAPTURES, category.getBooleanOrDefault(Table.Column.HAS_CAPTURES, false))
            values.put(
                Table.Column.HAS_PREDEFINED_PROJECTS,
                category.getBooleanOrDefault(Table.Column.HAS_PREDEFINED_PROJECTS, false),
            )
            values.put(Table.Column.MAIN_CATEGORY, category.getBooleanOrDefault(Table.Column.MAIN_CATEGORY, false))
            values.put(Table.Column.CATALOG_ID, category.getLongOrNull(Table.Column.CATALOG_ID))
            // The position comes from key "position2", not from the "position" column name.
            values.put(Table.Column.POSITION, category.getLongOrNull("position2"))
            values.put(Table.Column.SHORT_NAME, reader.findString(Table.Column.SHORT_NAME))
            values.put(Table.Column.SUBTITLE, category.getNonBlankString(Table.Column.SUBTITLE))
            // When "photo_scale_policy" is absent, PARENT_POLICY's server value is used. The
            // result then goes through safeFromValue and back through serverValue, so the stored
            // text is always ScaleType's server form.
            values.put(
                Table.Column.PHOTO_STYLE,
                ScaleType.safeFromValue(
                    category.getStringOrDefault(
                        "photo_scale_policy",
                        ScaleType.PARENT_POLICY.serverValue(),
                    ),
                ).serverValue(),
            )
            // Same round trip as the photo style. What is stored is ParametricEntryPoint's server
            // form, not the raw server string.
            values.put(
                Table.Column.PARAMETRIC_ENTRY_POINT,
                ParametricEntryPoint.safeFromValue(
                    category.getNonBlankString(Table.Column.PARAMETRIC_ENTRY_POINT),
                ).serverValue(),
            )
            // A missing children order is read as an empty string before it is passed to
            // SortingOrder.safeFromValue.
            values.put(
                Table.Column.CHILDREN_ORDER,
                SortingOrder.safeFromValue(category.getStringOrEmpty(Table.Column.CHILDREN_ORDER))
                    .serverValue(),
            )
            values.put(Table.Column.URL, reader.findString(Table.Column.URL))
            // Read under key "collection_id" but stored in column "c_id".
            values.put(Table.Column.COLLECTION_ID, reader.findLong("collection_id"))
            rows.add(values)
            return TableRows(Table.NAME, rows)
        }
    }

    object Table {
        /**
         * Table.NAME is the table name, "categories". Column.NAME is its "name" column; take care
         * not to mix the two up in query code.
         */
        const val NAME = "categories"

        private const val CREATE_HEADER = "CREATE TABLE "
        private const val DROP_HEADER = "DROP TABLE IF EXISTS "

        object Column {
            const val ID = "_id"
            const val PARENT_ID = "parent_id"
            const val NAME = "name"
            const val REFERENCE = "reference"
            const val HAS_FURNITURES = "has_furnitures"
            const val HAS_CAPTURES = "has_captures"
            const val HAS_PREDEFINED_PROJECTS = "has_predefined_projects"
            const val MAIN_CATEGORY = "main_category"
            const val CATALOG_ID = "catalog_id"
            const val POSITION = "position"
            const val SHORT_NAME = "short_name"
            const val SUBTITLE = "subtitle"
            const val PHOTO_STYLE = "photo_style"
            const val PARAMETRIC_ENTRY_POINT = "parametric_entry_point"
            const val CHILDREN_ORDER = "children_order"
            const val URL = "url"
            const val COLLECTION_ID = "c_id"
        }

        fun dropTable(): String = StringBuilder().apply {
            append(DROP_HEADER)
            append(NAME)
        }.toString()

        /**
         * Plain CREATE TABLE, with no IF NOT EXISTS. create() fails if the table already exists,
         * so call resetTable(true) first.
         */
        const val CREATE_TABLE: String = "$CREATE_HEADER$NAME (" +
            "${Column.ID} INTEGER PRIMARY KEY," +
            "${Column.PARENT_ID} INTEGER," +
            "${Column.NAME} TEXT," +
            "${Column.REFERENCE} TEXT," +
            "${Column.HAS_FURNITURES} BOOLEAN," +
            "${Column.HAS_CAPTURES} BOOLEAN," +
            "${Column.HAS_PREDEFINED_PROJECTS} BOOLEAN," +
            "${Column.MAIN_CATEGORY} BOOLEAN," +
            "${Column.CATALOG_ID} INTEGER," +
            "${Column.POSITION} INTEGER," +
            "${Column.SHORT_NAME} TEXT," +
            "${Column.SUBTITLE} TEXT," +
            "${Column.PHOTO_STYLE} TEXT," +
            "${Column.PARAMETRIC_ENTRY_POINT} TEXT," +
            "${Column.CHILDREN_ORDER} TEXT," +
            "${Column.URL} TEXT," +
            "${Column.COLLECTION_ID} INTEGER )"

        /**
         * Holds 19 types, read in order. The first 17 are the categories columns as declared in
         * CREATE_TABLE, with position read as INT. The last two are INTs for the furniture and
         * capture counts from joinLinkTables. Adding a column requires a matching entry here.
         */
        val CATALOG_SEARCH_DATA_TYPES: Array<DataType> = arrayOf(
            DataType.LONG,
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.LONG,
            DataType.INT,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.LONG,
            DataType.INT,
            DataType.INT,
        )
    }

    /**
     * Holds the category-to-furniture links. It is used by the furniture join in databaseResultFor
     * and by the furniture count. resetTable in this class drops or clears only categories and
     * leaves this table untouched.
     */
    object CategoryLinks {
        const val NAME = "category_links"
        const val ID = "_id"
        const val CATEGORY_ID = "category_id"
        const val FURNITURE_ID = "furniture_id"

        const val CREATE_TABLE =
            "CREATE TABLE $NAME ($ID INTEGER PRIMARY KEY,$CATEGORY_ID INTEGER,$FURNITURE_ID INTEGER )"
        const val CREATE_CATEGORY_INDEX = "CREATE INDEX ${NAME}_${CATEGORY_ID}_idx ON $NAME($CATEGORY_ID ASC)"
        const val CREATE_FURNITURE_INDEX = "CREATE INDEX ${NAME}_${FURNITURE_ID}_idx ON $NAME($FURNITURE_ID ASC)"
    }
}
