/*
 * Keeps one row of server-provided app settings, made of three URLs and nineteen flags, in a
 * version table. execute turns each incoming value map into that row with _id 1, rejecting a
 * resource version above 6. It merges every field with the Version returned by
 * DataLayerRegistry.versionData.loadVersion(), using resolveBoolean for flags and resolveString
 * for URLs. When a stored Version exists, the row is written at once through updateAll and an
 * empty TableRows is emitted; otherwise the built row itself is emitted. load reads the row back
 * with types that follow create's column order.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry
import app.data.row.DataLayerRegistry.DataLayerType
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.error2.ApplicationException
import app.query.SimpleQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Version
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

internal class VersionTable(
  cacheManager: CacheDatabase,
  dataLayerTypes: DataLayerType?,
) : AbstractCacheTable(
  cacheManager,
  dataLayerTypes,
), SimpleQueries {

  override fun load(): Row {
    val queryBuilder = QueryBuilder.createQuery(30)

    queryBuilder.selectColumns("version", false)
    queryBuilder.from("version")

    // The types follow create's column order: one LONG for _id, three STRINGs for the URLs, then
    // nineteen BOOLEANs for the flags. Adding or moving a column means changing both lists.
    return database.query(
      queryBuilder.toString(),
      RowReader.DataType.LONG,
      RowReader.DataType.STRING,
      RowReader.DataType.STRING,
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
      RowReader.DataType.BOOLEAN,
      RowReader.DataType.BOOLEAN,
      RowReader.DataType.BOOLEAN,
      RowReader.DataType.BOOLEAN,
      RowReader.DataType.BOOLEAN,
      RowReader.DataType.BOOLEAN,
      RowReader.DataType.BOOLEAN,
      RowReader.DataType.BOOLEAN,
    )
  }

  override fun resetTable(isDropMode: Boolean) {
    if (isDropMode) {
      database.execute("DROP TABLE IF EXISTS version")
    } else {
      database.delete("version", null)
    }
  }

  override fun create() {
    database.execute("CREATE TABLE version (_id INTEGER PRIMARY KEY,displayed_marker_url VARCHAR,marker_url VARCHAR,video_url VARCHAR,display_advanced_settings BOOLEAN,display_cart BOOLEAN,display_main_categories BOOLEAN,display_poic BOOLEAN,display_poii BOOLEAN,display_primary_button BOOLEAN,display_projects BOOLEAN,display_secondary_button BOOLEAN,display_web_link_in_3d BOOLEAN,display_wip BOOLEAN,enable_ar_on_room BOOLEAN,enable_default_shade_category BOOLEAN,enable_i3db_version BOOLEAN,enable_interactive_menu BOOLEAN,enable_multimeuble BOOLEAN,enable_multimeuble_without_room BOOLEAN,enable_poi_hiding BOOLEAN,enable_pro_app BOOLEAN,enable_user_captures BOOLEAN )")
  }

  override fun execute(
    call: ApiCall,
    content: Flowable<ValueMap>,
  ): Flowable<TableRows> {
    return content.map { valuesBuilders ->
        val valueBuilder = ValuesBuilder()
        val newValueBuilders = mutableListOf(valueBuilder)
        // The fixed id 1 keeps the table to a single row, and the updateAll below targets this
        // same id.
        val rowId = 1L
        valueBuilder.putLong("_id", rowId)
        val resourceVersion = valuesBuilders.getLongOrNull("version")
        // A missing version key throws here, which fails the map and so ends the returned Flowable
        // with an error.
        resourceVersion!!
        // For example, a resource version of 6 is accepted and 7 raises BAD_VERSION, before any
        // field is read or written.
        if (resourceVersion > 6L) {
          throw ApplicationException(
            Model.instance().text(Strings.BAD_VERSION),
          )
        }
        // The stored Version is loaded once per emitted map, and the same value feeds every
        // resolve call and the update check below.
        val version = DataLayerRegistry.versionData.loadVersion()
        valueBuilder.putString(
          "displayed_marker_url",
          resolveString(valuesBuilders, version, "displayed_marker_url", DisplayedMarkerUrlGetter),
        )
        valueBuilder.putString(
          "marker_url",
          resolveString(valuesBuilders, version, "marker_url", VersionMarkerUrlMapper),
        )
        valueBuilder.putString(
          "video_url",
          resolveString(valuesBuilders, version, "video_url", VideoUrlSelector),
        )
        // Each flag gets its own default, used when the map lacks the key. Several map keys differ
        // from their column names, such as projects, ar_on_room, display_shade_product_range and
        // allow_user_captures.
        valueBuilder.putBoolean(
          "display_advanced_settings",
          resolveBoolean(
            valuesBuilders,
            version,
            "display_advanced_settings",
            false,
            VersionDisplayAdvancedSettings,
          ),
        )
        valueBuilder.putBoolean(
          "display_cart",
          resolveBoolean(
            valuesBuilders,
            version,
            "display_cart",
            true,
            VersionDisplayCart,
          ),
        )
        valueBuilder.putBoolean(
          "display_main_categories",
          resolveBoolean(
            valuesBuilders,
            version,
            "display_main_categories",
            false,
            VersionDisplayMainCategories,
          ),
        )
        valueBuilder.putBoolean(
          "display_poic",
          resolveBoolean(
            valuesBuilders,
            version,
            "display_poic",
            true,
            DisplayPoicGetter,
          ),
        )
        valueBuilder.putBoolean(
          "display_poii",
          resolveBoolean(
            valuesBuilders,
            version,
            "display_poii",
            true,
            DisplayPoiiGetter,
          ),
        )
        valueBuilder.putBoolean(
          "display_primary_button",
          resolveBoolean(
            valuesBuilders,
            version,
            "display_primary_button",
            true,
            VersionPrimaryButtonGetter,
          ),
        )
        valueBuilder.putBoolean(
          "display_projects",
          resolveBoolean(
            valuesBuilders,
            version,
            "projects",
            false,
            VersionProjectsGetter,
          ),
        )
        valueBuilder.putBoolean(
          "display_secondary_button",
          resolveBoolean(
            valuesBuilders,
            version,
            "display_secondary_button",
            true,
            VersionDisplaySecondaryButtonGetter,
          ),
        )
        valueBuilder.putBoolean(
          "display_web_link_in_3d",
          resolveBoolean(
            valuesBuilders,
            version,
            "display_web_link_in_3d",
            false,
            VersionWebLinkIn3dGetter,
          ),
        )
        valueBuilder.putBoolean(
          "display_wip",
          resolveBoolean(
            valuesBuilders,
            version,
            "display_wip",
            false,
            VersionWipGetter,
          ),
        )
        valueBuilder.putBoolean(
          "enable_ar_on_room",
          resolveBoolean(
            valuesBuilders,
            version,
            "ar_on_room",
            true,
            VersionArOnRoomsGetter,
          ),
        )
        valueBuilder.putBoolean(
          "enable_default_shade_category",
          resolveBoolean(
            valuesBuilders,
            version,
            "display_shade_product_range",
            false,
            VersionDefaultShadeCategoryGetter,
          ),
        )
        valueBuilder.putBoolean(
          "enable_i3db_version",
          resolveBoolean(
            valuesBuilders,
            version,
            "enable_i3db_version",
            false,
            EnableI3dbVersionSelector,
          ),
        )
        valueBuilder.putBoolean(
          "enable_interactive_menu",
          resolveBoolean(
            valuesBuilders,
            version,
            "interactive_menu",
            true,
            EnableInteractiveMenuSelector,
          ),
        )
        valueBuilder.putBoolean(
          "enable_multimeuble",
          resolveBoolean(
            valuesBuilders,
            version,
            "multimeuble",
            false,
            EnableMultimeubleSelector,
          ),
        )
        valueBuilder.putBoolean(
          "enable_multimeuble_without_room",
          resolveBoolean(
            valuesBuilders,
            version,
            "multimeuble_without_room",
            true,
            EnableMultimeubleWithoutRoomGetter,
          ),
        )
        valueBuilder.putBoolean(
          "enable_poi_hiding",
          resolveBoolean(
            valuesBuilders,
            version,
            "enable_poi_hiding",
            false,
            EnablePoiHidingGetter,
          ),
        )
        valueBuilder.putBoolean(
          "enable_pro_app",
          resolveBoolean(
            valuesBuilders,
            version,
            "pro_app",
            false,
            EnableProAppGetter,
          ),
        )
        valueBuilder.putBoolean(
          "enable_user_captures",
          resolveBoolean(
            valuesBuilders,
            version,
            "allow_user_captures",
            false,
            EnableUserCapturesGetter,
          ),
        )
        var rowsChange = TableRows("version", newValueBuilders)
        // With a stored Version, the row is updated in place by id and an empty TableRows replaces
        // the built one, so the emitted result carries no rows for this map.
        if (version != null) {
          database.updateAll(
            listOf(rowsChange),
            QueryBuilder.SqlHelper.equalsLongClause("version", "_id", rowId),
          )
          rowsChange = TableRows("version", emptyList())
        }
        rowsChange
    }
  }

  override val cacheName: String get() = "version"

  override val linkedTables: List<Pair2<String, String>> get() = emptyList()

  /**
   * Merges a flag by OR whenever a stored value exists, so the result is true if either side is
   * true. For example, a stored false with a map value of true gives true, and a stored true with
   * a map value of false also gives true.
   */
  private fun resolveBoolean(
    map: ValueMap,
    version: Version?,
    key: String,
    default: Boolean,
    getter: (Version) -> Boolean?,
  ): Boolean {
    // A null version or a getter that returns null both fall back to the map value or the default.
    val versionValue = version?.let(getter)
    val mapValue = map.getBooleanOrDefault(key, default)
    return if (versionValue == null) {
      mapValue
    } else {
      mapValue || versionValue
    }
  }

  /**
   * Keeps the map's non-blank string only when there is no stored value or the stored value equals
   * it. For example, stored "a" with map "a" gives "a", while stored "a" with map "b" gives null.
   */
  private fun resolveString(
    map: ValueMap,
    version: Version?,
    key: String,
    getter: (Version) -> String?,
  ): String? {
    val versionValue = version?.let(getter)
    val mapValue = map.getNonBlankString(key)
    return if (versionValue == null) {
      mapValue
    } else if (versionValue != mapValue) {
      null
    } else {
      mapValue
    }
  }

  companion object {
    const val VERSION = 0
  }
}
