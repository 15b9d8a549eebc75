/*
 * Keeps the local shades cache and answers shade lookups against it. execute sends streamed
 * catalog records through ShadeMapper. create builds the shades table, the shades_cc_search table
 * and the TempShadeTagLinks scratch table, and resetTable drops or clears those three.
 * databaseResultFor builds one SQL statement from a ShadeSearch: compatibility joins through
 * dressing_shade_link, then optional category, tag and text filters, then ordering. It reads the
 * result with a column layout chosen per mode. Tag filtering depends on TempShadeTagLinks, which
 * databaseResultFor refills at its start, so that table is state shared by every call on the same
 * database.
 */
package app.cache.accessories

import app.database.deleteRows
import app.database.dropOrClear
import app.cache.tables.BaseTable
import app.data.row.DataLayerRegistry.DataLayerType
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.db.tables.ShadesTable
import app.query.ShadeConfigQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import data.sync.QueryBuilder
import data.sync.QueryBuilder.ConditionGroup
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import io.reactivex.rxjava3.core.Flowable
import app.database.dropOrClear
import app.database.deleteRows

class ShadeTable(cacheManager: CacheDatabase, dataLayerType: DataLayerType?) : BaseTable(cacheManager, dataLayerType), ShadeConfigQueries {
    override val cacheName: String get() {
        return "shades"
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = listOf()

    /**
     * Clearing does not delete rows. It hands SearchIndexBuilder the source table, the search
     * table and the indexed column. The resulting shades_cc_search content decides which shades a
     * configChoice matches in addCompatibilityJoins.
     */
    override fun clearCache() {
        SearchIndexBuilder.rebuild(this, "shades", "shades_cc_search", "config_choice");
    }

    /**
     * Returns full shade rows (CLASSIC), only ids (IDS_ONLY) or a single count (FOR_COUNT), and
     * throws for any other mode. Filters are added in a fixed order: compatibility joins,
     * categories, tags, free text, then exact id or internal reference.
     */
    override fun databaseResultFor(
        id: Long?,
        internalReference: String?,
        configChoice: String?,
        target: Configuration,
        instance: PartInstance,
        shadeSearch: ShadeSearch.ShadeSearchOutput,
        requestType: ShadeConfigQueries.ShadeConfigMode,
        sorting: SortingOrder
    ): Row {
        if (shadeSearch.hasTags()) {
            // The scratch table is emptied first so that rows from an earlier search cannot count
            // toward this one.
            database.delete("TempShadeTagLinks", null)

            // One category per tag group: the shades linked to any tag of group "index"
            var tagQuery: QueryBuilder? = null
            // Each tag group i becomes a select of (taggable_id, i) over shade tag links whose
            // tag_id is in that group, and the selects are chained with union. For tags
            // [[1,2],[5]], shades tagged 1 or 2 give rows with category 0, and shades tagged 5
            // give rows with category 1.
            for (index in 0 until shadeSearch.tags().size) {
                val tags = shadeSearch.tags()[index]

                val tagBuilder = QueryBuilder.createQuery(60)
                tagBuilder.selectColumns("tag_links", true, "taggable_id")
                val tagValue = tagBuilder.selectValue(index.toLong())
                tagValue.from("tag_links")
                tagValue.whereString("tag_links", "taggable_type", Taggable.TaggableType.SHADE.dbValue)
                tagValue.whereIn("tag_links", "tag_id", tags)

                if (tagQuery == null) {
                    tagQuery = tagValue
                } else {
                    tagQuery.union(tagValue)
                }
            }

            // When the tag list is empty, tagQuery stays null and nothing is inserted, so the
            // scratch table stays empty.
            tagQuery?.let {
                val tagOperations = database
                val queryBuilder = QueryBuilder.createQuery(1000)
                queryBuilder.insertInto("TempShadeTagLinks", it, "shade_id", "category")
                tagOperations.execute(queryBuilder.toString())
            }
        }

        val queryBuilder = QueryBuilder.createQuery(5000)
        when (requestType) {
            ShadeConfigQueries.ShadeConfigMode.CLASSIC -> queryBuilder.selectColumns("shades", true)
            ShadeConfigQueries.ShadeConfigMode.IDS_ONLY -> queryBuilder.selectColumns("shades", true, "_id")
            ShadeConfigQueries.ShadeConfigMode.FOR_COUNT -> queryBuilder.selectCountColumn("shades", "_id", true)
            else -> throw IllegalArgumentException("Unsupported request type : $requestType")
        }

        queryBuilder.from("shades")
        // The compatibility join is always applied, so only shades linked to the instance's zone
        // and dressing can appear in any mode.
        addCompatibilityJoins(queryBuilder, instance, configChoice)

        // The "without categories" option takes precedence: when it is set, any category ids are
        // ignored and a NOT EXISTS on shade_cat_links is used instead of the category join.
        if (shadeSearch.onlyItemsWithoutCategories()) {
            val subQueryBuilder = QueryBuilder.createQuery(60)
            subQueryBuilder.selectColumns("shade_cat_links", false, "part_cat_id")
            subQueryBuilder.from("shade_cat_links")
            subQueryBuilder.whereColumnEquals("shade_cat_links", "part_id", "shades", "_id")
            queryBuilder.whereNotExists(subQueryBuilder)
        } else if (shadeSearch.hasCategories(true)) {
            val joinCondition = QueryBuilder.JoinCondition("shade_cat_links", "part_id", "shades", "_id")
            val categoryIds: List<Long> = shadeSearch.categoryIds(true)
            joinCondition.addInList("shade_cat_links", "part_cat_id", categoryIds)
            queryBuilder.innerJoin(joinCondition)
        }

        // The subquery groups the scratch rows per shade and uses the number of tag groups as the
        // HAVING threshold. With two groups the threshold is 2, so a shade that appears only under
        // category 0 is excluded.
        if (shadeSearch.hasTags()) {
            val subQueryBuilder = QueryBuilder.createQuery(80)
            subQueryBuilder.selectColumns("TempShadeTagLinks", true, "category")
            subQueryBuilder.from("TempShadeTagLinks")
            subQueryBuilder.whereColumnEquals("TempShadeTagLinks", "shade_id", "shades", "_id")

            // A shade must match every tag group
            subQueryBuilder.groupBy("TempShadeTagLinks", "shade_id")
            subQueryBuilder.having(QueryBuilder.Operator.MORE_OR_EQUAL, shadeSearch.tags().size.toLong())
            queryBuilder.whereExists(subQueryBuilder)
        }

        // Text matching is spliced into the raw query text. whereEmitted decides whether it opens
        // the WHERE clause or extends it with AND.
        if (shadeSearch.hasText()) {
            queryBuilder.query.append(if (queryBuilder.whereEmitted) " AND" else " WHERE").append("(")
            val textWhereBuilder = QueryBuilder.createQuery(100)
            val orBuilder: ConditionGroup = ConditionGroup.createOr()
            orBuilder.addLikeWords("shades", "name", shadeSearch.text())
            // The name and reference conditions are each built as an OR group of word matches in a
            // scratch builder, whose text is copied over afterwards.
            textWhereBuilder.whereEmitted = orBuilder.appendTo(textWhereBuilder.query, textWhereBuilder.whereEmitted, true)

            val refWhere: ConditionGroup = ConditionGroup.createOr()
            refWhere.addLikeWords("shades", "reference", shadeSearch.text())
            textWhereBuilder.whereEmitted = refWhere.appendTo(textWhereBuilder.query, textWhereBuilder.whereEmitted, true)

            // The scratch builder's leading WHERE is stripped so that only the conditions land
            // inside the parentheses added above.
            val whereClause = textWhereBuilder.toString().trim().removePrefix("WHERE")
            queryBuilder.query.append(whereClause).append(")")
            // Setting the flag makes the id and internal-reference conditions below continue this
            // WHERE clause instead of starting a new one.
            queryBuilder.whereEmitted = true
        }

        // A null id or internal reference adds no condition; a non-null one requires an exact
        // match.
        if (id != null) {
            queryBuilder.whereLong("shades", "_id", id)
        }
        if (internalReference != null) {
            queryBuilder.whereString("shades", "internal_reference", internalReference)
        }

        // Count queries are not ordered. Sorting values not listed below fall back to name
        // ascending.
        if (requestType != ShadeConfigQueries.ShadeConfigMode.FOR_COUNT) {
            when (sorting) {
                SortingOrder.NAME_ASC -> queryBuilder.orderBy("shades", "name", QueryBuilder.SortOrder.ASC)
                SortingOrder.NAME_DSC -> queryBuilder.orderBy("shades", "name", QueryBuilder.SortOrder.DESC)
                SortingOrder.FAMILY_ASC -> queryBuilder.orderBy("shades", "family", QueryBuilder.SortOrder.ASC)
                SortingOrder.FAMILY_DSC -> queryBuilder.orderBy("shades", "family", QueryBuilder.SortOrder.DESC)
                SortingOrder.PRICE_ASC -> queryBuilder.orderBy("shades", "price", QueryBuilder.SortOrder.ASC)
                SortingOrder.PRICE_DSC -> queryBuilder.orderBy("shades", "price", QueryBuilder.SortOrder.DESC)
                SortingOrder.POSITION -> queryBuilder.orderBy("shades", "position", QueryBuilder.SortOrder.ASC)
                else -> queryBuilder.orderBy("shades", "name", QueryBuilder.SortOrder.ASC)
            }
        }

        // The reader types are matched to result columns by position. CLASSIC lists 21 types that
        // follow the column order of the shades CREATE TABLE in create, from _id through s_type,
        // so a change to that schema needs the same change here. IDS_ONLY and FOR_COUNT each read
        // one LONG.
        val fieldLayout: Array<DataType> = when (requestType) {
            ShadeConfigQueries.ShadeConfigMode.CLASSIC -> arrayOf(
                DataType.LONG,
                DataType.STRING,
                DataType.BIG_DECIMAL,
                DataType.INT,
                DataType.STRING,
                DataType.STRING,
                DataType.BIG_DECIMAL,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.INT,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.BOOLEAN,
                DataType.STRING,
                DataType.BOOLEAN,
                DataType.BIG_DECIMAL,
                DataType.STRING,
                DataType.STRING,
                DataType.LONG)
            ShadeConfigQueries.ShadeConfigMode.IDS_ONLY, ShadeConfigQueries.ShadeConfigMode.FOR_COUNT -> arrayOf(DataType.LONG)
            else -> throw IllegalArgumentException("Unsupported request type : $requestType")
        }

        return database.query(queryBuilder.toString(), *fieldLayout)
    }

    /**
     * Answers whether a compatible dressing_shade_link exists for the given shade. The joined
     * select is wrapped in CASE WHEN EXISTS, cast to INTEGER, and read back as one BOOLEAN. The id
     * is matched against the link's shade_id, which the join ties to shades._id.
     */
    override fun findPartConfig(id: Long?, internalReference: String?, configChoice: String?, instance: PartInstance): Row {
        val queryBuilder = QueryBuilder.createQuery(200)
        queryBuilder.selectColumns("dressing_shade_link", true, "_id")
        queryBuilder.from("shades")
        addCompatibilityJoins(queryBuilder, instance, configChoice)

        id?.let {
            queryBuilder.whereLong("dressing_shade_link", "shade_id", it)
        }
        internalReference?.let {
            queryBuilder.whereString("shades", "internal_reference", it)
        }

        val outerQuery = QueryBuilder.createQuery(300)
        val innerQuery = QueryBuilder.createQuery(300)
        innerQuery.caseWhenExists(queryBuilder)
        outerQuery.selectCast(innerQuery, "INTEGER")

        return database.query(outerQuery.toString(), DataType.BOOLEAN)
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map(ShadeMapper)
    }

    /**
     * The same reset choice is applied to all three tables that create builds.
     */
    override fun resetTable(reset: Boolean) {
        database.dropOrClear("shades", reset)
        database.dropOrClear("TempShadeTagLinks", reset)
        database.dropOrClear("shades_cc_search", reset)
    }

    /**
     * The column order of shades is the order the CLASSIC field layout in databaseResultFor
     * depends on.
     */
    override fun create() {
        database.execute("CREATE TABLE shades (" +
                "_id INTEGER PRIMARY KEY," +
                "name VARCHAR," +
                "price REAL," +
                "catalog_id INTEGER," +
                "reference VARCHAR," +
                "internal_reference VARCHAR," +
                "surface REAL," +
                "unit VARCHAR," +
                "description VARCHAR," +
                "categories VARCHAR," +
                "position INTEGER," +
                "family TEXT," +
                "classifier TEXT," +
                "config_choice TEXT," +
                "is_business BOOLEAN," +
                "ref_pattern TEXT," +
                "v_in_r BOOLEAN," +
                "cost_p REAL," +
                "subfamily TEXT," +
                "e_name TEXT," +
                "s_type INTEGER )")

        database.execute(ShadesTable.CATALOG_INDEX_SQL)

        // shades_cc_search stores (_id, config_choice) pairs and declares no primary key, so
        // nothing in the schema limits a shade to a single row here.
        database.execute("CREATE TABLE shades_cc_search (" +
                "_id INTEGER," +
                "config_choice TEXT);")
        database.execute(ShadesTable.CONFIG_CHOICE_SEARCH_INDEX_SQL)

        // category holds the tag group index written by databaseResultFor. The shade_id index
        // serves the grouped subquery that is correlated on shade_id.
        database.execute("CREATE TABLE TempShadeTagLinks (" +
                "_id INTEGER PRIMARY KEY," +
                "shade_id INTEGER," +
                "category INTEGER )")

        database.execute("CREATE INDEX TempShadeTagLinks_shade_id_idx ON TempShadeTagLinks(shade_id ASC)")
    }

    /**
     * Order matters here. Links to dressings missing from furnitures are deleted first, so the
     * final step also removes shades whose only links pointed at those dressings.
     */
    override fun resetShadeConfig() {
        // Links whose dressing is no longer among the furnitures
        val shadeLinkQuery = QueryBuilder.createQuery(200)
        shadeLinkQuery.selectColumns("dressing_shade_link", true, "_id")
        shadeLinkQuery.from("dressing_shade_link")
        shadeLinkQuery.appendJoin(
            QueryBuilder.JoinCondition("furnitures", "dressing_id", "dressing_shade_link", "dressing_id"),
            " LEFT OUTER JOIN ")
        // With the left outer join, this null condition selects the links that have no matching
        // furniture.
        shadeLinkQuery.whereLong("furnitures", "_id", null)
        database.deleteRows("dressing_shade_link", shadeLinkQuery)

        val configLinkQuery = QueryBuilder.createQuery(200)
        configLinkQuery.selectColumns("dressing_configuration", true, "_id")
        configLinkQuery.from("dressing_configuration")
        configLinkQuery.appendJoin(
            QueryBuilder.JoinCondition("furnitures", "dressing_id", "dressing_configuration", "dressing_id"),
            " LEFT OUTER JOIN ")
        configLinkQuery.whereLong("furnitures", "_id", null)
        database.deleteRows("dressing_configuration", configLinkQuery)

        // Shades no longer linked to any dressing
        val shadeDataQuery: QueryBuilder = QueryBuilder.createQuery(200)
        shadeDataQuery.selectColumns("shades", true, "_id")
        shadeDataQuery.from("shades")
        shadeDataQuery.appendJoin(
            QueryBuilder.JoinCondition("dressing_shade_link", "shade_id", "shades", "_id"),
            " LEFT OUTER JOIN ")
        // This keeps only shades that no longer have any remaining dressing_shade_link row.
        shadeDataQuery.whereLong("dressing_shade_link", "_id", null)
        database.deleteRows("shades", shadeDataQuery)
    }

    /**
     * Both query methods use this. It inner-joins dressing_shade_link, requiring zone_id and
     * dressing_id to equal the instance's compatibility target and container ids. A non-null
     * configChoice adds an exact string match against shades_cc_search on the same shade id.
     */
    fun addCompatibilityJoins(queryBuilder: QueryBuilder, instance: PartInstance, configChoice: String?) {
        val joinCondition = QueryBuilder.JoinCondition("dressing_shade_link", "shade_id", "shades", "_id")
        joinCondition.addEqualsLong("dressing_shade_link", "zone_id", instance.compatibility().targetId)
        joinCondition.addEqualsLong("dressing_shade_link", "dressing_id", instance.compatibility().containerId)

        queryBuilder.innerJoin(joinCondition)

        configChoice?.let {
            val configJoinCondition = QueryBuilder.JoinCondition("shades_cc_search", "_id", "shades", "_id")
            configJoinCondition.addEqualsString("shades_cc_search", "config_choice", it)
            queryBuilder.innerJoin(configJoinCondition)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        const val VERSION = 0
    }
}
