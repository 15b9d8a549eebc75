/*
 * Caches themes per dressing and answers theme searches filtered by tags, cc, text, id, dressing
 * and the default flag. execute() maps each incoming record into one themes row through
 * ThemeRowMapper, create() builds themes, the TempThemeTagLinks work table and themes_cc_s, and
 * resetTable() drops or clears all three. search() keeps state: when tags are given it first
 * empties and refills TempThemeTagLinks, and the main query built afterwards reads that table
 * through an EXISTS subquery. The fill must therefore finish before the query runs, and every tag
 * search shares that one table. resetSearch() deletes themes whose dressing_id matches no
 * furniture, and countAll() lists themes that have no theme_links.
 */
package app.cache.tables

import app.cache.accessories.SearchIndexBuilder
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.database.deleteRows
import app.database.dropOrClear
import app.db.tables.ThemesCcSearchTable as CollectionsCCTable
import app.dbcache.CacheDatabase
import app.network.PipeSegmentTrimmer
import app.query.ShadeSearchQueries
import app.query.ShadeSearchQueries.ShadeSearchMode
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

/**
 * Data storage for themes
 */
class ThemeTable(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType?
) : AbstractCacheTable(cacheManager, dataLayerType),
    ShadeSearchQueries {
    override val cacheName: String = "themes"

    override val linkedTables: List<Pair2<String, String>> = listOf()

    /**
     * Delegates to SearchIndexBuilder.rebuild with the themes table, the themes_cc_s table and the
     * cc column name.
     */
    override fun clearCache() {
        SearchIndexBuilder.rebuild(this, "themes", "themes_cc_s", "cc")
    }

    companion object {
        const val version = 0
    }

    override fun create() {
        // Themes
        database.execute(
            "CREATE TABLE themes (_id INTEGER PRIMARY KEY,name VARCHAR,reference TEXT,price INTEGER,is_default INTEGER,dressing_id INTEGER,position INTEGER,cc TEXT )"
        )
        // dressing_id is filtered on by every search() and findShade(), and is_default whenever
        // defaultOnly is set.
        database.execute("CREATE INDEX themes_dressing_id_idx ON themes(dressing_id ASC)")
        database.execute("CREATE INDEX themes_is_default_idx ON themes(is_default ASC)")

        // Temp theme tag links
        database.execute(
            "CREATE TABLE TempThemeTagLinks (" +
                "_id INTEGER PRIMARY KEY," +
                "theme_id INTEGER," +
                "category INTEGER " +
                ")"
        )
        // search() correlates its EXISTS subquery on TempThemeTagLinks.theme_id, which this index
        // covers.
        database.execute(
            "CREATE INDEX TempThemeTagLinks_theme_id_idx ON TempThemeTagLinks(theme_id ASC)"
        )

        // Theme CC.
        database.execute(
            """
            CREATE TABLE themes_cc_s (_id INTEGER,cc TEXT);
        """.trimIndent()
        )
        // themes_cc_s has no primary key; search() joins it to themes on _id and filters on its cc
        // column.
        database.execute(CollectionsCCTable.INDEX_SQL)
    }

    /**
     * Removes all the orphaned themes
     *
     * (theme without a link with a furniture)
     */
    override fun resetSearch() {
        // The join is on dressing_id, not on a furniture-to-theme id, so a theme survives when any
        // furniture carries its dressing_id. The null filter on furnitures._id after the left
        // outer join selects the themes with none.
        val query = QueryBuilder.createQuery(200)
        query.selectColumns("themes", true, "_id")
        query.from("themes")
        query.appendJoin(
            QueryBuilder.JoinCondition(
                "furnitures",
                "dressing_id",
                "themes",
                "dressing_id"
            ),
            " LEFT OUTER JOIN "
        )
        query.whereLong("furnitures", "_id", null)
        database.deleteRows("themes", query)
    }

    /**
     * Finds themes count and sum of themes price for a given dressing
     */
    override fun findShade(dressingId: Long): Row {
        // Returns one row of (count, sum of price); for a dressing with no themes, SQL gives a
        // count of 0 and a null sum.
        val db = database
        val builder = QueryBuilder.SqlHelper
        val query = builder.createQuery(350)
        query.selectCount("*", false)
        query.selectSum("themes", "price")
        query.from("themes")
        query.whereLong("themes", "dressing_id", dressingId)
        return db.query(query.toString(), RowReader.DataType.LONG, RowReader.DataType.DOUBLE)
    }

    /**
     * Returns Themes
     */
    override fun search(
        id: Long?,
        cc: String?,
        dressingId: Long,
        search: ShadeSearch.ShadeSearchOutput,
        defaultOnly: Boolean,
        requestType: ShadeSearchMode,
        order: SortingOrder
    ): Row {
        val builder = QueryBuilder.SqlHelper
        val hasTags = search.hasTags()

        // Tags
        if (hasTags) {
            val db = database
            // Clears rows left by an earlier search so that only this call's links are counted
            // below.
            db.delete("TempThemeTagLinks", null)
            var unionQueryBuilder: QueryBuilder? = null

            // Each group i becomes one SELECT of (theme_id, i) from tag_links joined to
            // theme_links through shade_id, limited to SHADE tag links whose tag_id is in the
            // group. For example, tags [[1, 2], [5]] gives two branches with categories 0 and 1,
            // and a theme linked to shades tagged 2 and 5 yields rows (theme, 0) and (theme, 1).
            for (i in search.tags().indices) {
                val tags = search.tags()[i]
                val tagsQueryBuilder = builder.createQuery(60)
                tagsQueryBuilder.selectColumns("theme_links", true, "theme_id")
                val aliasedQueryBuilder = tagsQueryBuilder.selectValue(i.toLong())
                aliasedQueryBuilder.from("tag_links")

                val joinOnShade =
                    QueryBuilder.JoinCondition("theme_links", "shade_id", "tag_links", "taggable_id")
                joinOnShade.addEqualsString(
                    "tag_links",
                    "taggable_type", Taggable.TaggableType.SHADE.dbValue
                )

                aliasedQueryBuilder.innerJoin(joinOnShade)
                aliasedQueryBuilder.whereIn("tag_links", "tag_id", tags)

                // The first branch becomes the base query and each later branch is unioned onto
                // it.
                if (unionQueryBuilder == null) {
                    unionQueryBuilder = aliasedQueryBuilder
                } else {
                    unionQueryBuilder.union(aliasedQueryBuilder)
                }
            }

            // The builder stays null only when tags() is empty, and then nothing is inserted.
            if (unionQueryBuilder != null) {
                val query = builder.createQuery(1000)
                query.insertInto(
                    "TempThemeTagLinks", unionQueryBuilder, "theme_id", "category"
                )
                database.execute(query.toString())
            }
        }

        val query = builder.createQuery(600)

        // Picks what the main query returns; the same mode chooses the DataTypes further down, so
        // both when blocks must change together.
        when (requestType) {
            ShadeSearchQueries.ShadeSearchMode.CLASSIC -> query.selectColumns(
                "themes",
                true
            )
            ShadeSearchQueries.ShadeSearchMode.FOR_COUNT -> query.selectCountColumn(
                "themes", "_id", true
            )
            ShadeSearchQueries.ShadeSearchMode.IDS_ONLY -> query.selectColumns(
                "themes", true, "_id"
            )
            else -> throw IllegalArgumentException("Unsupported theme request type : $requestType")
        }
        query.from("themes")

        if (hasTags) {
            // A correlated subquery groups the temp links of the current theme and compares them
            // against tags().size with MORE_OR_EQUAL, e.g. 2 for the two-group example above.
            val existsQueryBuilder = builder.createQuery(80)
            existsQueryBuilder.selectColumns("TempThemeTagLinks", true, "category")
            existsQueryBuilder.from("TempThemeTagLinks")
            existsQueryBuilder.whereColumnEquals(
                "TempThemeTagLinks",
                "theme_id",
                "themes", "_id"
            )
            existsQueryBuilder.groupBy("TempThemeTagLinks", "theme_id")
            existsQueryBuilder.having(QueryBuilder.Operator.MORE_OR_EQUAL, search.tags().size.toLong())

            query.whereExists(existsQueryBuilder)
        }

        // CC
        if (cc != null) {
            // The inner join keeps only themes that have a themes_cc_s row with exactly this cc.
            val join = QueryBuilder.JoinCondition("themes_cc_s", "_id", "themes", "_id")
            join.addEqualsString("themes_cc_s", "cc", cc)
            query.innerJoin(join)
        }

        if (search.hasText()) {
            // Joins through theme_links to shades so the text can match a shade name or reference
            // as well as the theme name; a theme linked to several shades can match through each
            // of them.
            query.innerJoin(QueryBuilder.JoinCondition("theme_links", "theme_id", "themes", "_id"))
            query.innerJoin(
                QueryBuilder.JoinCondition(
                    "shades",
                    "_id",
                    "theme_links",
                    "shade_id"
                )
            )
            val likeClause = QueryBuilder.ConditionGroup.createOr()
            likeClause.addLikeValue("shades", "name", search.text())
            likeClause.addLikeValue("shades", "reference", search.text())
            likeClause.addLikeValue("themes", "name", search.text())
            // The OR group is written straight into query.query, and the returned flag is stored
            // back into whereEmitted for the where calls that follow.
            query.whereEmitted = likeClause.appendTo(query.query, query.whereEmitted, false)
        }

        // Id
        if (id != null) {
            query.whereLong("themes", "_id", id)
        }

        // Dressing ID
        query.whereLong("themes", "dressing_id", dressingId)

        // Is default
        if (defaultOnly) {
            query.whereBoolean("themes", "is_default", true)
        }

        // Order
        when (order) {
            // Both family orders, like any order not listed, fall back to name ascending.
            SortingOrder.FAMILY_ASC,
            SortingOrder.FAMILY_DSC,
            SortingOrder.NAME_ASC -> query.orderBy(
                "themes",
                "name",
                QueryBuilder.SortOrder.ASC
            )
            SortingOrder.NAME_DSC -> query.orderBy("themes", "name", QueryBuilder.SortOrder.DESC)
            SortingOrder.PRICE_ASC -> query.orderBy("themes", "price", QueryBuilder.SortOrder.ASC)
            SortingOrder.PRICE_DSC -> query.orderBy(
                "themes",
                "price",
                QueryBuilder.SortOrder.DESC
            )
            SortingOrder.POSITION -> query.orderBy(
                "themes",
                "position",
                QueryBuilder.SortOrder.ASC
            )
            else -> query.orderBy("themes", "name", QueryBuilder.SortOrder.ASC)
        }

        // In CLASSIC mode eight values are read, and their types follow the order of the eight
        // columns declared for themes in create(); the count and id-only modes read a single LONG.
        val dataTypes = when (requestType) {
            ShadeSearchQueries.ShadeSearchMode.CLASSIC -> {
                arrayOf(
                    RowReader.DataType.LONG,
                    RowReader.DataType.STRING,
                    RowReader.DataType.STRING,
                    RowReader.DataType.BIG_DECIMAL,
                    RowReader.DataType.BOOLEAN,
                    RowReader.DataType.LONG,
                    RowReader.DataType.INT,
                    RowReader.DataType.STRING
                )
            }
            ShadeSearchQueries.ShadeSearchMode.FOR_COUNT,
            ShadeSearchQueries.ShadeSearchMode.IDS_ONLY -> {
                arrayOf(RowReader.DataType.LONG)
            }
            else -> throw IllegalArgumentException("Unsupported theme request type : $requestType")
        }
        return database.query(query.toString(), *dataTypes)
    }

    override fun countAll(): Row {
        val db = database
        val builder = QueryBuilder.SqlHelper
        val query = builder.createQuery(350)
        // Selects _id, name and dressing_id of each theme that has no theme_links row, found
        // through NOT EXISTS on theme_links.theme_id.
        query.selectColumns("themes", true, "_id", "name", "dressing_id")
        query.from("themes")

        val innerQuery = builder.createQuery(100)
        innerQuery.selectColumns("theme_links", false, "_id")
        innerQuery.from("theme_links")
        innerQuery.whereColumnEquals("theme_links", "theme_id", "themes", "_id")
        query.whereNotExists(innerQuery)
        return db.query(
            query.toString(),
            RowReader.DataType.LONG, RowReader.DataType.STRING, RowReader.DataType.LONG
        )
    }

    override fun execute(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableRows> {
        // The map is lazy, and each record becomes one TableRows holding one themes row.
        return content.map(ThemeRowMapper)
    }

    private object ThemeRowMapper : Function1<ValueMap, TableRows> {
        override fun invoke(theme: ValueMap): TableRows {
            val valuesBuilder = ValuesBuilder()
            val themes = ArrayList<ValuesBuilder>()
            val shadeObject = AbstractCacheTable.fromCatalog(theme)
            // name, price, position and config_choice come from the fromCatalog object, and
            // is_default defaults to false. config_choice is split on '|', each segment goes
            // through PipeSegmentTrimmer and the parts are joined with '|' again, so a missing
            // config_choice leaves cc null.
            valuesBuilder
                .putLong("_id", theme.getLongOrNull("id"))
                .putString("name", shadeObject.findString("name"))
                .putString("reference", theme.getNonBlankString("reference"))
                .putDouble("price", shadeObject.findDouble("price"))
                .putBoolean("is_default", theme.getBooleanOrDefault("is_default", false))
                .putLong("dressing_id", theme.getLongOrNull("dressing_id"))
                .putInt("position", shadeObject.getPositionOrZero())
                .putString(
                    "cc",
                    shadeObject.findString("config_choice")
                        ?.split('|')
                        ?.joinToString("|", transform = PipeSegmentTrimmer)
                )
            themes += valuesBuilder
            return TableRows("themes", themes)
        }
    }

    /**
     * Resets all three tables together so that none of them is left behind when the theme cache is
     * dropped or cleared.
     */
    override fun resetTable(drop: Boolean) {
        database.dropOrClear("themes", drop)
        database.dropOrClear("TempThemeTagLinks", drop)
        database.dropOrClear("themes_cc_s", drop)
    }
}
