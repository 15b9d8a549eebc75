/*
 * Turns catalog rows into Catalog objects and keeps them in an LruCache keyed by catalog id, so
 * each catalog is parsed once until onFinish clears it. Every lookup (findById, listCatalogs,
 * requireCatalog, findPrimaryCatalog) runs a query on the database's catalogs cache and passes
 * each row to parseCatalog. parseCatalog reads a fixed column layout, then adds product sheet
 * fields, category-level currency and cart URL overrides, attached documents and a symbols font.
 * findPrimaryCatalog also remembers the id it settled on, with one slot for each mode, so later
 * calls go straight to requireCatalog.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import exceptions.StorageException
import app.network.LruCache
import app.query.CategoryQueries
import app.util.Pair2
import app.util.ScaleType
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.quadenix.core.model.enums.prices.TaxMode
import com.talrerel.quadenix.core.model.objects.runtime.TranslationChoice
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.ProductSheetField

class CatalogCache(instance: DataLayerRegistry) : Command(instance) {

    /**
     * Id remembered by findPrimaryCatalog(true); the next field holds the one for
     * findPrimaryCatalog(false). Both stay null until a lookup finds a catalog, and onFinish
     * resets them.
     */
    private var primaryCatalogId: Long? = null
    private var secondaryCatalogId: Long? = null

    /** Stores catalogs by their ids. */
    private val catalogById = LruCache<Long, Catalog>(50)

    var isLoaded = false
    var label: String? = null

    /**
     * Drops every cached catalog and remembered id, so the next findPrimaryCatalog call queries
     * and parses again.
     */
    override fun onFinish() {
        catalogById.clear()

        this.isLoaded = false
        this.label = null
        this.primaryCatalogId = null
        this.secondaryCatalogId = null
    }

    /**
     * parseCatalog may return an entry that is already cached; either way, the returned instance
     * is put back under its id.
     */
    private fun fetchAndCacheCatalog(rs: Row, t: Catalog.CatalogTempData): Catalog {
        val catalog = parseCatalog(rs, t)

        catalogById.put(catalog.id, catalog)

        return catalog
    }

    /**
     * Columns are read by fixed position, so indexes 0 to 81 must match the column order of the
     * searchCategories query. Column 0 is read first so that a cached catalog can be returned
     * before any other column is touched; in that case only t.id changes, and the rest of t keeps
     * what the previous row left.
     */
    private fun parseCatalog(rs: Row, t: Catalog.CatalogTempData): Catalog {
        val catalogId = rs.getLong(0)
        t.id = catalogId
        val cached: Catalog? = catalogById[catalogId]
        if (cached != null) return cached
        t.name = rs.getString(1)
        t.shortName = rs.getString(2)
        t.description = rs.getString(3)
        t.furnitureDescriptionTabs = ArrayList()
        // Splits the comma list and drops blank pieces; e.g. "a,,b," gives the two tabs a and b,
        // and an empty column gives none.
        val tabs = rs.getString(4).split(",").filter { it.isNotBlank() }
        tabs.forEach { tab -> t.furnitureDescriptionTabs.add(FurnitureDescTabs.ServerTabs.fromValue(tab)) }
        val mode = rs.getString(5)
        // An empty mode maps to Mode3d.USE_COMPANY_VALUE instead of going through fromValue.
        t.visualizationMode = if (mode.isEmpty()) Mode3d.USE_COMPANY_VALUE else Mode3d.fromValue(mode)
        t.companyId = rs.getInt(6)
        t.catalogThumbnailPhotoStyle = ScaleType.fromValue(rs.getString(7))
        t.categoryPhotoStyle = ScaleType.fromValue(rs.getString(8))
        t.accessoriesPhotoStyle = ScaleType.fromValue(rs.getString(9))
        t.accessoryCategoriesPhotoStyle = ScaleType.fromValue(rs.getString(10))
        t.shadesPhotoStyle = ScaleType.fromValue(rs.getString(11))
        t.shadeCategoriesPhotoStyle = ScaleType.fromValue(rs.getString(12))
        t.xDimensionName = rs.getString(13)
        t.yDimensionName = rs.getString(14)
        t.zDimensionName = rs.getString(15)
        t.currency = rs.getString(16)
        t.primaryCategoryId = rs.getLong(17)
        t.secondaryCategoryId = rs.getLong(18)
        t.displayDatasheet = rs.getBoolean(19)
        t.displayExtendedCells = rs.getBoolean(20)
        t.defaultPriceCoefficient = rs.getBigDecimalOrZero(21)
        t.optionString1 = rs.getStringOrNull(22)
        t.optionString2 = rs.getStringOrNull(23)
        t.optionString3 = rs.getStringOrNull(24)
        t.optionString4 = rs.getStringOrNull(25)
        t.optionString5 = rs.getStringOrNull(26)
        t.optionNumber1 = rs.getStringOrNull(27)
        t.optionNumber2 = rs.getStringOrNull(28)
        t.optionNumber3 = rs.getStringOrNull(29)
        t.optionNumber4 = rs.getStringOrNull(30)
        t.optionNumber5 = rs.getStringOrNull(31)
        t.parametricTempData.depthDefault = rs.getBigDecimal(32)
        t.parametricTempData.depthMax = rs.getBigDecimal(33)
        t.parametricTempData.depthMin = rs.getBigDecimal(34)
        t.parametricTempData.heightDefault = rs.getBigDecimal(35)
        t.parametricTempData.heightMax = rs.getBigDecimal(36)
        t.parametricTempData.heightMin = rs.getBigDecimal(37)
        t.parametricTempData.widtDefault = rs.getBigDecimal(38)
        t.parametricTempData.widthMax = rs.getBigDecimal(39)
        t.parametricTempData.widthMin = rs.getBigDecimal(40)
        t.parametricTempData.doorMaximumSize = rs.getBigDecimal(41)
        t.parametricTempData.doorMinimumSize = rs.getBigDecimal(42)
        t.sortingTempData.accessories = SortingOrder.fromValue(rs.getString(43))
        t.sortingTempData.accessoryCategories = SortingOrder.fromValue(rs.getString(44))
        t.sortingTempData.assemblyLocations = SortingOrder.fromValue(rs.getString(45))
        t.sortingTempData.assemblyThemes = SortingOrder.fromValue(rs.getString(46))
        t.sortingTempData.serverCaptures = SortingOrder.fromValue(rs.getString(47))
        t.sortingTempData.categories = SortingOrder.fromValue(rs.getString(48))
        t.sortingTempData.dressingThemes = SortingOrder.fromValue(rs.getString(49))
        t.sortingTempData.furnitures = SortingOrder.fromValue(rs.getString(50))
        t.sortingTempData.furnitureVariants = SortingOrder.fromValue(rs.getString(51))
        t.sortingTempData.shades = SortingOrder.fromValue(rs.getString(52))
        t.sortingTempData.shadeCategories = SortingOrder.fromValue(rs.getString(53))
        t.sortingTempData.tags = SortingOrder.fromValue(rs.getString(54))
        t.sortingTempData.videos = SortingOrder.fromValue(rs.getString(55))
        t.sortingTempData.zones = SortingOrder.fromValue(rs.getString(56))
        t.searchTempData.xSearchEnabled = rs.getBoolean(57)
        t.searchTempData.xSearchName = rs.getStringOrNull(58)
        t.searchTempData.ySearchEnabled = rs.getBoolean(59)
        t.searchTempData.ySearchName = rs.getStringOrNull(60)
        t.searchTempData.zSearchEnabled = rs.getBoolean(61)
        t.searchTempData.zSearchName = rs.getStringOrNull(62)
        t.searchTempData.nameSearchEnabled = rs.getBoolean(63)
        t.searchTempData.nameSearchName = rs.getStringOrNull(64)
        t.searchTempData.referenceSearchEnabled = rs.getBoolean(65)
        t.searchTempData.referenceSearchName = rs.getStringOrNull(66)
        t.searchTempData.collectionSearchEnabled = rs.getBoolean(67)
        t.searchTempData.collectionSearchName = rs.getStringOrNull(68)
        t.searchTempData.providerSearchEnabled = rs.getBoolean(69)
        t.searchTempData.providerSearchName = rs.getStringOrNull(70)
        t.measurementSystem = MeasurementSystem.fromValue(rs.getString(71))
        t.translationChoice = TranslationChoice(rs.getStringOrNull(72), rs.getStringOrNull(73))
        t.cartUrl = rs.getStringOrNull(74)
        t.priceDisplayMode = TaxMode.fromValue(rs.getString(75))
        t.priceDataMode = TaxMode.fromValue(rs.getString(76))
        t.ecotaxDataMode = TaxMode.fromValue(rs.getString(77))
        t.ecomobilierDataMode = TaxMode.fromValue(rs.getString(78))
        t.isEcotaxIncludedInPrice = rs.getBooleanOrTrue(79)
        t.isEcomobilierIncludedInPrice = rs.getBooleanOrTrue(80)
        // A null VAT column falls back to ConfigurationPrices.DEFAULT_VAT.
        t.vat = rs.getBigDecimal(81) ?: ConfigurationPrices.DEFAULT_VAT
        // The registry entry is cast to ProductSheetFieldLoader; any other type there fails with
        // ClassCastException.
        val productSheetFieldData =
            instance.getOrCreate(DataLayerRegistry.DataLayerType.PRODUCT_SHEET_FIELDS) as ProductSheetFieldLoader
        // A LinkedHashMap keeps insertion order, so genericItems lists the fields in the order
        // loadFields added them, with one entry per field id.
        val genericItems = LinkedHashMap<Long, ProductSheetField>()
        productSheetFieldData.loadFields(genericItems, catalogId, emptySet())
        t.searchTempData.genericItems = genericItems.values.toList()

        // The first non-blank currency and cart URL found override the catalog's own values.
        var currency: String? = null
        var cartUrl: String? = null
        // Columns 0 and 1 carry currency and cart URL, and each is picked independently. If the
        // first row has a blank currency and a URL, and the second row has a currency, the
        // currency comes from the second row and the URL from the first.
        database().findCategoryById(catalogId).use { cursor ->
            while (cursor.moveToNext()) {
                if (currency == null) {
                    cursor.getStringOrNull(0)?.takeIf { it.isNotBlank() }?.also { currency = it }
                }
                if (cartUrl == null) {
                    cursor.getStringOrNull(1)?.takeIf { it.isNotBlank() }?.also { cartUrl = it }
                }
            }
        }
        currency?.let { t.currency = it }
        cartUrl?.let { t.cartUrl = it }

        // The Catalog is built only after the overrides, so it sees the final currency and cart
        // URL.
        val catalog = Catalog(t)
        DataLayerRegistry.documentData.attachDocument(catalog)

        // Looks up documents with the ttf extension attached to this catalog id under the catalog
        // type; the first becomes the symbols font, or null when there is none.
        val symbolsFonts = instance.documentData.findDocuments(setOf("ttf"), setOf(catalog.id), "catalog")
        catalog.symbolsFont = symbolsFonts.firstOrNull()

        return catalog
    }

    /** Finds the catalog linked to the given category. */
    fun findById(categoryId: Long): Catalog? =
        database().searchCategories(null, Pair2(CategoryQueries.CategoryKind.CATEGORIES, categoryId)).use { rs: Row ->
            if (rs.moveToNext()) fetchAndCacheCatalog(rs, Catalog.CatalogTempData()) else null
        }

    /**
     * Parses and caches every catalog row. It keeps all of them, or, when searchEnabledOnly is
     * true, only those whose search configuration has search enabled.
     */
    fun listCatalogs(
        searchEnabledOnly: Boolean,
    ): List<Catalog> {
        val catalogs = mutableListOf<Catalog>()
        database().searchCategories(null, null).use { rs: Row ->
            val t = Catalog.CatalogTempData()
            while (rs.moveToNext()) {
                // One CatalogTempData is shared across rows; parseCatalog overwrites its fields
                // for each row, except on a cache hit, where it returns early.
                val catalog = fetchAndCacheCatalog(rs, t)
                if (!searchEnabledOnly || catalog.searchConfiguration().isSearchEnabled) {
                    catalogs += catalog
                }
            }
        }
        return catalogs
    }

    /**
     * Serves the cached entry when present. On a miss it queries by catalog id and parses the
     * first row, throwing StorageException if the query returns nothing.
     */
    fun requireCatalog(id: Long) = catalogById.getOrPut(id) {
        database().searchCategories(id, null).use { cursor ->
            if (cursor.moveToNext()) {
                parseCatalog(cursor, Catalog.CatalogTempData())
            } else throw StorageException("Cannot find catalog for id $id")
        }
    }

    /**
     * Returns the first catalog; when [primary] is set, only if it is the only one.
     * The found id is kept for later calls.
     */
    fun findPrimaryCatalog(primary: Boolean): Catalog? {
        if (primary) {
            // A remembered id goes through requireCatalog, which throws StorageException if that
            // catalog no longer exists instead of returning null.
            primaryCatalogId?.let { return requireCatalog(it) }
        } else {
            secondaryCatalogId?.let { return requireCatalog(it) }
        }

        var catalog: Catalog? = null
        database().searchCategories(null, null).use { rs: Row ->
            if (rs.moveToNext()) {
                catalog = fetchAndCacheCatalog(rs, Catalog.CatalogTempData())
                // With primary set, a second row means there is more than one catalog, so the
                // result becomes null. E.g. with two catalogs, findPrimaryCatalog(true) gives
                // null, while findPrimaryCatalog(false) gives the first one and remembers its id.
                if (primary && rs.moveToNext()) catalog = null
            }
        }

        // A null result is not remembered, so the query runs again on the next call.
        catalog?.id?.let {
            if (primary) primaryCatalogId = it else secondaryCatalogId = it
        }
        return catalog
    }

    /**
     * Resolved through the registry on every call rather than stored.
     */
    private fun database() = instance.database.getCache().catalogs()

    /**
     * Tells whether [catalog] has search enabled; without a search configuration,
     * whether any catalog has.
     */
    fun isSearchEnabled(catalog: Catalog?) =
        catalog?.searchConfiguration()?.isSearchEnabled ?: listCatalogs(true).isNotEmpty()
}
