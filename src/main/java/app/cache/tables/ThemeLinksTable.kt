/*
 * Caches links between themes and shades in a theme_links table and answers listing queries
 * against it. create builds the table and its indexes. execute turns each incoming value map into
 * one theme_links row. findListing joins the links to shades for a set of theme ids, and
 * clearCaches deletes links whose theme row no longer exists. resetTable either drops the table or
 * only empties it.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry.DataLayerType
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.ListingQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import app.database.deleteRows as deleteSelected
import mapping.readLinkedId
import io.reactivex.rxjava3.core.Flowable

internal class ThemeLinksTable(
  cacheManager: CacheDatabase,
  dataLayerTypes: DataLayerType?,
) : AbstractCacheTable(
  cacheManager,
  dataLayerTypes,
), ListingQueries {

  override fun create() {
    database.execute("CREATE TABLE theme_links (_id INTEGER PRIMARY KEY,theme_id INTEGER,zone_id INTEGER,shade_id INTEGER )")
    // The theme_id index backs the whereIn filter that findListing applies to
    // theme_links.theme_id.
    database.execute("CREATE INDEX theme_links_theme_id_idx ON theme_links(theme_id ASC)")
    database.execute("CREATE INDEX theme_links_zone_id_idx ON theme_links(zone_id ASC)")
  }

  override fun findListing(
    themeIds: Collection<Long>,
    requestType: ListingQueries.ListingMode,
  ): Row {
    val queryBuilder = QueryBuilder.createQuery(300)

    // The columns chosen here and the type array built below must agree in count and order, so a
    // change to one mode needs the same change in both whens.
    when (requestType) {
      ListingQueries.ListingMode.CLASSIC -> {
        // CLASSIC selects the four theme_links columns (_id, theme_id, zone_id, shade_id) and then
        // the three shade columns, which matches four LONG types followed by three STRING types.
        queryBuilder.selectColumns("theme_links", true)
        queryBuilder.selectColumns("shades", false, "reference", "categories", "family")
      }
      ListingQueries.ListingMode.SHADE_IDS_ONLY -> {
        queryBuilder.selectColumns("theme_links", true, "shade_id")
      }
      else -> throw IllegalArgumentException("Unsupported theme link request type : $requestType")
    }
    queryBuilder.from("theme_links")
    // Because this is an inner join, links whose shade_id has no row in shades are left out in
    // both modes.
    queryBuilder.innerJoin(QueryBuilder.JoinCondition("shades", "_id", "theme_links", "shade_id"))
    queryBuilder.whereIn("theme_links", "theme_id", themeIds)

    val queryDatatypes = when (requestType) {
      ListingQueries.ListingMode.CLASSIC -> {
        arrayOf(
          RowReader.DataType.LONG,
          RowReader.DataType.LONG,
          RowReader.DataType.LONG,
          RowReader.DataType.LONG,
          RowReader.DataType.STRING,
          RowReader.DataType.STRING,
          RowReader.DataType.STRING,
        )
      }
      ListingQueries.ListingMode.SHADE_IDS_ONLY -> {
        arrayOf(
          RowReader.DataType.LONG,
        )
      }
      else -> throw IllegalArgumentException("Unsupported theme link request type : $requestType")
    }
    return database.query(queryBuilder.toString(), *queryDatatypes)
  }

  override fun clearCaches() {
    val queryBuilder = QueryBuilder.createQuery(200)

    queryBuilder.selectColumns("theme_links", true, "_id")
    queryBuilder.from("theme_links")
    // The left outer join together with a null themes._id picks out links whose theme_id matches
    // no theme, and only those ids are deleted.
    queryBuilder.appendJoin(QueryBuilder.JoinCondition("themes", "_id", "theme_links", "theme_id"), " LEFT OUTER JOIN ")
    queryBuilder.whereLong("themes", "_id", null)
    database.deleteSelected("theme_links", queryBuilder)
  }

  override fun resetTable(isDropMode: Boolean) {
    if (isDropMode) {
      database.execute("DROP TABLE IF EXISTS theme_links")
    } else {
      database.delete("theme_links", null)
    }
  }

  override fun execute(
    call: ApiCall,
    content: Flowable<ValueMap>,
  ): Flowable<TableRows> {
    // Each emitted value map yields exactly one theme_links row, wrapped in a single-element
    // TableRows.
    return content.map { valuesBuilders ->
      val themeLink = ValuesBuilder()
      val newValueBuilders = mutableListOf(themeLink)
      themeLink.putLong("theme_id", valuesBuilders.readLinkedId("id", themeLink, "_id", "theme_id"))
      themeLink.putLong("shade_id", valuesBuilders.readLinkedId("zone_id", themeLink, "zone_id", "shade_id"))
      TableRows("theme_links", newValueBuilders)
    }
  }

  override val cacheName: String get() = "theme_links"

  override val linkedTables: List<Pair2<String, String>> get() = emptyList()

  companion object {
    const val VERSION = 0
  }
}
