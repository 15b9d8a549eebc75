/*
 * Caches catalogs received from the API in a local "catalogs" table and reads them back for
 * catalog queries. The sync pipeline calls execute, which turns each incoming ValueMap into a
 * TableRows holding one row. CatalogRowBuilder first works out which languages are available from
 * the langs table and the current user's language code, then passes that choice to fromCatalog.
 * Text fields are read through the resulting apiRow, while flags, ids and numbers are read
 * straight from the ValueMap. create must have run before rows are written or searchCategories is
 * queried, and the DataType list in searchCategories must follow the CREATE TABLE column order,
 * one type per column.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.CategoryQueries
import app.util.Pair2
import app.util.ScaleType
import com.google.common.base.Joiner
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.quadenix.core.model.enums.prices.TaxMode
import com.talrerel.quadenix.core.model.objects.runtime.TranslationChoice
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.quadenix.core.model.objects.server.TranslationAvailableLanguage
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

/**
 * cacheManager is used for the langs lookups and database for all SQL; neither is a property
 * declared here, so both come from BaseTable. CategoryQueries is the interface behind
 * searchCategories and findCategoryById.
 */
class CatalogsTable internal constructor(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType
) : BaseTable(
    cacheManager,
    dataLayerType
), CategoryQueries {
    /**
     * This column list is the layout the other methods depend on: CatalogRowBuilder writes these
     * names, and searchCategories decodes results by position, so a new column has to be added in
     * all three places. measurement_system is NOT NULL; CatalogRowBuilder fills it from a value
     * that falls back to METRIC_CM when parsing throws.
     */
    override fun create() {
        database.execute(
            "CREATE TABLE catalogs (" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "short_name TEXT," +
                "description TEXT," +
                "furniture_description_tabs TEXT," +
                "visualization_mode TEXT," +
                "company_id INTEGER," +
                "catalog_photo_style TEXT," +
                "photo_style TEXT," +
                "accessories_photo_style TEXT," +
                "accessory_categories_photo_style TEXT," +
                "shades_photo_style TEXT," +
                "shade_categories_photo_style TEXT," +
                "x TEXT," +
                "y TEXT," +
                "z TEXT," +
                "currency TEXT," +
                "primary_category INTEGER," +
                "secondary_category INTEGER," +
                "datasheet BOOLEAN," +
                "extended_cells BOOLEAN," +
                "price_coefficient REAL," +
                "option_string_1 TEXT," +
                "option_string_2 TEXT," +
                "option_string_3 TEXT," +
                "option_string_4 TEXT," +
                "option_string_5 TEXT," +
                "option_number_1 TEXT," +
                "option_number_2 TEXT," +
                "option_number_3 TEXT," +
                "option_number_4 TEXT," +
                "option_number_5 TEXT," +
                "parametric_depth_default REAL," +
                "parametric_depth_max REAL," +
                "parametric_depth_min REAL," +
                "parametric_height_default REAL," +
                "parametric_height_max REAL," +
                "parametric_height_min REAL," +
                "parametric_width_default REAL," +
                "parametric_width_max REAL," +
                "parametric_width_min REAL," +
                "parametric_door_max_width REAL," +
                "parametric_door_min_width REAL," +
                "accessory_order TEXT," +
                "accessory_category_order TEXT," +
                "location_order TEXT," +
                "assembly_theme_order TEXT," +
                "capture_order TEXT," +
                "category_order TEXT," +
                "dressing_theme_order TEXT," +
                "furniture_order TEXT," +
                "furniture_variant_order TEXT," +
                "shade_order TEXT," +
                "shade_category_order TEXT," +
                "tag_order TEXT," +
                "video_order TEXT," +
                "zone_order TEXT," +
                "x_search_enabled BOOLEAN," +
                "x_search_name TEXT," +
                "y_search_enabled BOOLEAN," +
                "y_search_name TEXT," +
                "z_search_enabled BOOLEAN," +
                "z_search_name TEXT," +
                "name_search_enabled BOOLEAN," +
                "name_search_name TEXT," +
                "reference_search_enabled BOOLEAN," +
                "reference_search_name TEXT," +
                "collection_search_enabled BOOLEAN," +
                "collection_search_name TEXT," +
                "provider_search_enabled BOOLEAN," +
                "provider_search_name TEXT," +
                "measurement_system TEXT NOT NULL," +
                "language_preferred TEXT," +
                "language_fallback TEXT," +
                "cart_url TEXT," +
                "price_d_m TEXT," +
                "price_m TEXT," +
                "ecot_m TEXT," +
                "ecom_m TEXT," +
                "i_et_i_i_p BOOLEAN," +
                "i_em_i_i_p BOOLEAN," +
                "vat REAL " +
                ")"
        )
        // The ascending index on company_id lets queries that filter catalogs by company avoid
        // scanning the whole table.
        database.execute(
            "CREATE INDEX catalogs_company_id_idx ON catalogs(company_id ASC)"
        )
    }

    override val cacheName: String
        get() = "catalogs"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    /**
     * Each ValueMap emitted by content becomes one TableRows, and the mapping runs per emission
     * once the returned Flowable is subscribed. If CatalogRowBuilder throws, for example on a
     * missing "id", map turns the exception into an error that ends the stream. The call argument
     * is not used.
     */
    override fun execute(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableRows> {
        return (content.map { valueMap -> CatalogRowBuilder(valueMap) })
    }

    /**
     * Builds the catalog row in four stages. It resolves the default language and the languages
     * listed for this catalog, lets TranslationChoice pick the preferred and fallback languages,
     * builds apiRow with that choice, and then copies and normalizes each column. The returned
     * TableRows always holds exactly one ValuesBuilder.
     */
    private fun CatalogRowBuilder(valueMap: ValueMap): TableRows {
        val builder: ValuesBuilder = ValuesBuilder()
        val values: MutableList<ValuesBuilder> = mutableListOf()
        // The !! throws NullPointerException when "id" is absent or null, so such a map yields no
        // row; the other keys are read with defaults or as nullable values.
        val id = valueMap.getLongOrNull("id")!!

        run {
            // default_lang_id is looked up in langs, and only column 1 of the first matching row
            // is used as the language code; a null id or no match leaves defaultLang null.
            val defaultLangCode = valueMap.getLongOrNull("default_lang_id")
            val defaultLang: String? = defaultLangCode?.let {
                cacheManager.langs()
                    .findBySet(setOf(defaultLangCode))
                    .use { row -> if (row.moveToNext()) row.getStringOrNull(1) else null }
            }
            // cacheManager is bound to a second name here; both names refer to the same object, so
            // every langs() call below reads the same cache.
            val dataLayer = cacheManager
            val languagesIds = LinkedHashSet<Long>()
            val languageIds = mutableListOf<Pair<Long?, Long?>>()
            // findByKey(id) yields this catalog's language rows, with a language id in column 0
            // and a region id in column 1. Every row is kept in languageIds, even one with a null
            // language id. Only non-null ids go into languagesIds for the name lookup, and the
            // LinkedHashSet drops duplicates while keeping first-seen order.
            dataLayer.langs().findByKey(id).use { row ->
                while (row.moveToNext()) {
                    val languageId = row.getLongOrNull(0)
                    if (languageId != null) {
                        languagesIds.add(languageId)
                    }
                    languageIds.add(
                        Pair(
                            languageId,
                            row.getLongOrNull(1)
                        )
                    )
                }
            }
            // Maps each language id to its column 1 string; if two rows share an id, the later row
            // overwrites the earlier one.
            val translations = LinkedHashMap<Long, String?>()
            dataLayer.langs().findBySet(languagesIds).use { row ->
                while (row.moveToNext()) {
                    translations.put(row.getLong(0), row.getString(1))
                }
            }
            // Entries keep the order returned by findByKey, and a null language id, or one missing
            // from translations, gives a null name. Example: rows (3, 7) and (null, 2) with
            // translations {3 → "fr"} give ("fr", 3, 7) and (null, null, 2).
            val languages = languageIds.map { (languageId, regionId) ->
                TranslationAvailableLanguage(
                    languageId?.let(translations::get),
                    languageId,
                    regionId
                )
            }
            // A null user language code is passed as an empty string, so chooseTranslations never
            // receives null for the current language.
            val currentLanguage = DataLayerRegistry.userInfosData.languageCode
            val choice = TranslationChoice.chooseTranslations(
                languages, defaultLang, currentLanguage ?: ""
            )
            // The text columns below are read from apiRow, which fromCatalog builds with the
            // translation choice. These are name, short_name, description, x/y/z, the search
            // names, cart_url, price_display_mode, currency, price_coefficient and vat.
            val apiRow =
                fromCatalog(valueMap, choice, false)
            // Any exception raised while reading or parsing measurement_system falls back to
            // METRIC_CM, so the NOT NULL column always gets a value.
            val measurementSystem = try {
                MeasurementSystem.safeFromValue(apiRow.findString("measurement_system"))
            } catch (e: Exception) {
                MeasurementSystem.METRIC_CM
            }
            builder.putLong("_id", id)
            builder.putString("name", apiRow.findString("name"))
            builder.putString("short_name", apiRow.findString("short_name"))
            builder.putString("description", apiRow.findString("description"))
            // Each tab is converted to its server value, and a tab that makes safeFromValue throw
            // IllegalArgumentException is left out. The kept tabs are stored in input order as one
            // comma-joined string, and an empty list is stored as an empty string.
            val tabList = mutableListOf<String>()
            valueMap.getStringList("furniture_description_tabs").forEach { tab ->
                try {
                    tabList.add(
                        FurnitureDescTabs.ServerTabs.safeFromValue(tab).serverValue()
                    )
                } catch (e: IllegalArgumentException) {
                    // Unknown tabs are skipped
                }
            }
            builder.putString(
                "furniture_description_tabs",
                Joiner.on(",").join(tabList)
            )
            // When visualization_mode is absent the row uses USE_COMPANY_VALUE. Either way the
            // value goes through Mode3d, so its serverValue form is what gets stored.
            val threeDMode = Mode3d.USE_COMPANY_VALUE.serverValue()
            builder.putString(
                "visualization_mode",
                Mode3d.safeFromValue(
                    valueMap.getStringOrDefault("visualization_mode", threeDMode)
                ).serverValue()
            )
            // company_id is copied as given and may be null; it is the column the index above
            // covers.
            builder.putLong("company_id", valueMap.getLongOrNull("company_id"))
            // Each source scale policy has its field-specific prefix removed before ScaleType
            // parsing, and a missing key is parsed as an empty string. String.replace removes
            // every occurrence of the prefix, not only a leading one, so "catalog_a_catalog_b"
            // becomes "a_b".
            builder.putString(
                "catalog_photo_style",
                ScaleType.safeFromValue(
                    valueMap.getStringOrEmpty("catalog_photo_scale_policy").replace(
                        "catalog_",
                        ""
                    )
                ).serverValue()
            )
            // photo_scale_policy is the only policy parsed without removing a prefix.
            builder.putString(
                "photo_style",
                ScaleType.safeFromValue(valueMap.getStringOrEmpty("photo_scale_policy"))
                    .serverValue()
            )
            builder.putString(
                "shades_photo_style",
                ScaleType.safeFromValue(
                    valueMap.getStringOrEmpty("shades_photo_scale_policy").replace(
                        "shades_",
                        ""
                    )
                ).serverValue()
            )
            builder.putString(
                "accessories_photo_style",
                ScaleType.safeFromValue(
                    valueMap.getStringOrEmpty("accessories_photo_scale_policy").replace(
                        "accessories_",
                        ""
                    )
                ).serverValue()
            )
            builder.putString(
                "accessory_categories_photo_style",
                ScaleType.safeFromValue(
                    valueMap.getStringOrEmpty("accessory_categories_photo_scale_policy").replace(
                        "accessory_category_",
                        ""
                    )
                ).serverValue()
            )
            builder.putString(
                "shade_categories_photo_style",
                ScaleType.safeFromValue(
                    valueMap.getStringOrEmpty("shade_categories_photo_scale_policy").replace(
                        "shade_category_",
                        ""
                    )
                ).serverValue()
            )
            // x, y and z are stored as TEXT read through apiRow rather than as numbers.
            builder.putString("x", apiRow.findString("x"))
            builder.putString("y", apiRow.findString("y"))
            builder.putString("z", apiRow.findString("z"))
            // Currency starts as the app's default currency text and is replaced only when
            // resolveItemData returns an item. keyToSearch is set to "currency" before that call
            // and is then used as the key read from the item; if the read returns null, the elvis
            // operator keeps the default.
            var currency: String = Model.instance().text(Strings.CURRENCY_DEFAULT)
            apiRow.keyToSearch = "currency"
            val item = apiRow.resolveItemData()
            if (item != null) {
                currency = item.getStringOrDefault(apiRow.keyToSearch, currency) ?: currency
            }
            builder.putString("currency", currency)
            // Both category ids are copied as given and stay null when the keys are absent.
            builder.putLong("primary_category", valueMap.getLongOrNull("primary_category_id"))
            builder.putLong("secondary_category", valueMap.getLongOrNull("secondary_category_id"))
            // Missing datasheet and extended_cells flags default to false.
            builder.putBoolean(
                "datasheet",
                valueMap.getBooleanOrDefault("datasheet", false)
            )
            builder.putBoolean(
                "extended_cells",
                valueMap.getBooleanOrDefault("extended_cells", false)
            )
            // A missing price_coefficient defaults to 1.0.
            builder.putDouble(
                "price_coefficient",
                apiRow.findDoubleOrDefault("price_coefficient", 1.0)
            )
            // All ten option columns, the option_number ones included, are stored as TEXT through
            // getNonBlankString.
            builder.putString(
                "option_string_1",
                valueMap.getNonBlankString("option_string_1")
            )
            builder.putString(
                "option_string_2",
                valueMap.getNonBlankString("option_string_2")
            )
            builder.putString(
                "option_string_3",
                valueMap.getNonBlankString("option_string_3")
            )
            builder.putString(
                "option_string_4",
                valueMap.getNonBlankString("option_string_4")
            )
            builder.putString(
                "option_string_5",
                valueMap.getNonBlankString("option_string_5")
            )
            builder.putString(
                "option_number_1",
                valueMap.getNonBlankString("option_number_1")
            )
            builder.putString(
                "option_number_2",
                valueMap.getNonBlankString("option_number_2")
            )
            builder.putString(
                "option_number_3",
                valueMap.getNonBlankString("option_number_3")
            )
            builder.putString(
                "option_number_4",
                valueMap.getNonBlankString("option_number_4")
            )
            builder.putString(
                "option_number_5",
                valueMap.getNonBlankString("option_number_5")
            )
            // The eleven parametric values are copied as nullable doubles, with no comparison
            // between their min, default and max values.
            builder.putDouble(
                "parametric_depth_default",
                valueMap.getDoubleOrNull("parametric_depth_default")
            )
            builder.putDouble(
                "parametric_depth_max",
                valueMap.getDoubleOrNull("parametric_depth_max")
            )
            builder.putDouble(
                "parametric_depth_min",
                valueMap.getDoubleOrNull("parametric_depth_min")
            )
            builder.putDouble(
                "parametric_height_default",
                valueMap.getDoubleOrNull("parametric_height_default")
            )
            builder.putDouble(
                "parametric_height_max",
                valueMap.getDoubleOrNull("parametric_height_max")
            )
            builder.putDouble(
                "parametric_height_min",
                valueMap.getDoubleOrNull("parametric_height_min")
            )
            builder.putDouble(
                "parametric_width_default",
                valueMap.getDoubleOrNull("parametric_width_default")
            )
            builder.putDouble(
                "parametric_width_max",
                valueMap.getDoubleOrNull("parametric_width_max")
            )
            builder.putDouble(
                "parametric_width_min",
                valueMap.getDoubleOrNull("parametric_width_min")
            )
            builder.putDouble(
                "parametric_door_max_width",
                valueMap.getDoubleOrNull("parametric_door_max_width")
            )
            builder.putDouble(
                "parametric_door_min_width",
                valueMap.getDoubleOrNull("parametric_door_min_width")
            )
            // Each of the fourteen ordering columns is read from the key of the same name and
            // stored as its SortingOrder serverValue; a missing key is parsed as an empty string.
            builder.putString(
                "accessory_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("accessory_order")
                ).serverValue()
            )
            builder.putString(
                "accessory_category_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("accessory_category_order")
                ).serverValue()
            )
            builder.putString(
                "location_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("location_order")
                ).serverValue()
            )
            builder.putString(
                "assembly_theme_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("assembly_theme_order")
                ).serverValue()
            )
            builder.putString(
                "capture_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("capture_order")
                ).serverValue()
            )
            builder.putString(
                "category_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("category_order")
                ).serverValue()
            )
            builder.putString(
                "dressing_theme_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("dressing_theme_order")
                ).serverValue()
            )
            builder.putString(
                "furniture_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("furniture_order")
                ).serverValue()
            )
            builder.putString(
                "furniture_variant_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("furniture_variant_order")
                ).serverValue()
            )
            builder.putString(
                "shade_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("shade_order")
                ).serverValue()
            )
            builder.putString(
                "shade_category_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("shade_category_order")
                ).serverValue()
            )
            builder.putString(
                "tag_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("tag_order")
                ).serverValue()
            )
            builder.putString(
                "video_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("video_order")
                ).serverValue()
            )
            builder.putString(
                "zone_order",
                SortingOrder.safeFromValue(
                    valueMap.getStringOrEmpty("zone_order")
                ).serverValue()
            )
            // The search flags are read with getBoolean and no default, unlike the other booleans
            // in this row, while each search label is read through apiRow.
            builder.putBoolean("x_search_enabled", valueMap.getBoolean("x_search_enabled"))
            builder.putString("x_search_name", apiRow.findString("x_search_name"))
            builder.putBoolean("y_search_enabled", valueMap.getBoolean("y_search_enabled"))
            builder.putString("y_search_name", apiRow.findString("y_search_name"))
            builder.putBoolean("z_search_enabled", valueMap.getBoolean("z_search_enabled"))
            builder.putString("z_search_name", apiRow.findString("z_search_name"))
            builder.putBoolean(
                "name_search_enabled",
                valueMap.getBoolean("name_search_enabled")
            )
            builder.putString("name_search_name", apiRow.findString("name_search_name"))
            builder.putBoolean(
                "reference_search_enabled",
                valueMap.getBoolean("reference_search_enabled")
            )
            builder.putString(
                "reference_search_name",
                apiRow.findString("reference_search_name")
            )
            builder.putBoolean(
                "collection_search_enabled",
                valueMap.getBoolean("collection_search_enabled")
            )
            builder.putString(
                "collection_search_name",
                apiRow.findString("collection_search_name")
            )
            builder.putBoolean(
                "provider_search_enabled",
                valueMap.getBoolean("provider_search_enabled")
            )
            builder.putString(
                "provider_search_name",
                apiRow.findString("provider_search_name")
            )
            // Uses the value computed earlier with its METRIC_CM fallback.
            builder.putString(
                "measurement_system",
                measurementSystem.serverValue()
            )
            // Stores the preferred and fallback languages that TranslationChoice picked for this
            // catalog.
            builder.putString("language_preferred", choice.preferredLanguage())
            builder.putString("language_fallback", choice.fallbackLanguage())
            builder.putString("cart_url", apiRow.findString("cart_url"))
            // price_display_mode is a string read through apiRow. The three stored-with-taxes
            // flags are booleans that default to true, and TaxMode.fromValue is called with both
            // forms; each column stores the resulting serverValue.
            builder.putString(
                "price_d_m",
                TaxMode.fromValue(
                    apiRow.findString("price_display_mode")
                ).serverValue
            )
            builder.putString(
                "price_m",
                TaxMode.fromValue(
                    valueMap.getBooleanOrDefault("is_price_stored_with_taxes", true)
                ).serverValue
            )
            builder.putString(
                "ecot_m",
                TaxMode.fromValue(
                    valueMap.getBooleanOrDefault("is_ecotax_stored_with_taxes", true)
                ).serverValue
            )
            builder.putString(
                "ecom_m",
                TaxMode.fromValue(
                    valueMap.getBooleanOrDefault("is_ecomobilier_stored_with_taxes", true)
                ).serverValue
            )
            // Both included-in-price flags also default to true when absent.
            builder.putBoolean(
                "i_et_i_i_p",
                valueMap.getBooleanOrDefault("is_ecotax_included_in_price", true)
            )
            builder.putBoolean(
                "i_em_i_i_p",
                valueMap.getBooleanOrDefault("is_ecomobilier_included_in_price", true)
            )
            // A missing vat falls back to ConfigurationPrices.DEFAULT_VAT, converted to Double.
            builder.putDouble(
                "vat",
                apiRow.findDoubleOrDefault(
                    "vat",
                    ConfigurationPrices.DEFAULT_VAT.toDouble()
                )
            )
            values.add(builder)
        }
        // Uses the same "catalogs" name as cacheName and the CREATE TABLE statement.
        return (TableRows("catalogs", values))
    }

    /**
     * Selects catalog columns, narrowed by catalog id, by a category that references the catalog,
     * or by both; with both arguments null, every catalog is returned. A category key joins
     * categories.catalog_id to catalogs._id and then filters on categories._id.
     */
    override fun searchCategories(
        id: Long?,
        foreignKey: Pair2<CategoryQueries.CategoryKind, Long>?
    ): Row {
        val builder = QueryBuilder.createQuery(400)
        builder.selectColumns("catalogs", true)
        builder.from("catalogs")
        if (foreignKey != null) {
            builder.innerJoin(
                QueryBuilder.JoinCondition(
                    "categories",
                    "catalog_id",
                    "catalogs",
                    "_id"
                )
            )
            // Any kind other than CATEGORIES throws IllegalArgumentException after the join has
            // been added but before the query runs.
            if (foreignKey.first != CategoryQueries.CategoryKind.CATEGORIES) {
                throw IllegalArgumentException("Unknow catalog foreign key type !")
            }
            builder.whereLong(table = "categories", column = "_id", value = foreignKey.second)
        }
        if (id != null) {
            builder.whereLong(table = "catalogs", column = "_id", value = id)
        }
        // The types are listed in CREATE TABLE order. company_id is read as INT, REAL columns as
        // BIG_DECIMAL and BOOLEAN columns as BOOLEAN. A missing or shifted entry would make every
        // later column decode with the wrong type.
        return database.query(
            builder.toString(),
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.INT,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.LONG,
            DataType.LONG,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BIG_DECIMAL,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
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
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.BOOLEAN,
            DataType.BOOLEAN,
            DataType.BIG_DECIMAL
        )
    }

    /**
     * Reads catalog_configurations rather than the catalogs table. It returns currency and
     * cart_url from the rows whose catalog_id equals catalogId, decoded as two strings in that
     * order.
     */
    override fun findCategoryById(catalogId: Long): Row {
        val builder = QueryBuilder.createQuery(400).apply {
            selectColumns(
                "catalog_configurations",
                true,
                "currency",
                "cart_url"
            )
            from("catalog_configurations")
            whereLong(table = "catalog_configurations", column = "catalog_id", value = catalogId)
        }
        return database.query(
            builder.toString(),
            DataType.STRING,
            DataType.STRING
        )
    }

    /**
     * With dropTable the table and its index are removed, so create must run again before the
     * table is used. Otherwise delete is called with no condition, and the schema and index stay
     * in place.
     */
    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS " + "catalogs")
        } else {
            database.delete("catalogs", null)
        }
    }

    companion object {
        const val VERSION: Int = 0
    }
}
