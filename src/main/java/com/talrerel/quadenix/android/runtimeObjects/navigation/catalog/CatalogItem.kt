/*
 * Builds and describes entries for a fragment-based catalog browser: each item pairs a display
 * mode with an optional catalog, company, category, collection, configuration and parametric data.
 * The init block derives a content type once from the display mode, the category and the data
 * layer's version flag. The Factory companion turns navigation requests into items by looking up
 * the primary catalog, categories and companies, and caches resource-driven flags in its own
 * fields. Items cross process or state boundaries as Parcelables: writeToParcel and
 * CatalogItemCreator must keep the same field order. ConfigurationPair carries only a furniture id
 * through a parcel.
 */
package com.talrerel.quadenix.android.runtimeObjects.navigation.catalog

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode.ALL_CHILDREN
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode.CATALOGS_FOR_SEARCH
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode.CONTACT_FORM
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode.DIRECT_CHILDREN
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode.SEARCH_RESULTS
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode.SPRINGBOARD
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.EndAction.DISPLAY_CATEGORY
import com.talrerel.quadenix.core.model.enums.category.ParametricEntryPoint
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Company
import com.talrerel.quadenix.core.model.objects.server.FCollection
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ParametricConfiguration
import app.data.row.DataLayerRegistry
import app.database.StorageHolder
import app.navigation.stack.FragmentStack
import io.reactivex.rxjava3.internal.operators.single.SingleMap
import app.deeplink.getFlavorString
import app.util.DateUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * An item that represents a catalog, category or children of any kind.
 */
class CatalogItem(
    @JvmField val displayMode: DisplayMode,
    @JvmField val catalog: Catalog? = null,
    @JvmField val company: Company? = null,
    @JvmField val category: Category? = null,
    @JvmField val collection: FCollection? = null,
    @JvmField var configurationPair: ConfigurationPair? = null,
    @JvmField val label: String? = null,
    @JvmField val parametricConfiguration: ParametricConfiguration? = null,
    @JvmField val endAction: EndAction? = null,
) : FragmentStack.StackItem, Parcelable {
    /**
     * The kind of element displayed in this item, computed from the [displayMode].
     */
    @JvmField
    val contentType: ContentType

    /**
     * The content type is fixed at construction. It depends on the data layer's version flag as
     * read at that moment, so a later version change does not alter existing items.
     */
    init {
        val isV2 = DataLayerRegistry.versionData.isVersion2()
        contentType = when (displayMode) {
            DisplayMode.ALL_CHILDREN,
            DisplayMode.BOOKMARKS,
            DisplayMode.SEARCH_RESULTS -> ContentType.FURNITURES
            DisplayMode.CATALOGS,
            DisplayMode.CATALOGS_FOR_SEARCH -> ContentType.CATALOGS
            // A springboard with no category shows main categories on version 2 data and plain
            // categories otherwise. With a category it always shows categories.
            DisplayMode.SPRINGBOARD -> if (category == null) {
                if (isV2) ContentType.MAIN_CATEGORIES else ContentType.CATEGORIES
            } else {
                ContentType.CATEGORIES
            }
            // An id of -1L is handled like a missing category, so the item lists top-level
            // entries. A category whose hasChildItems() is true lists furnitures; any other
            // category lists its categories.
            DisplayMode.DIRECT_CHILDREN -> if (category == null || category.id() == -1L) {
                if (isV2) ContentType.MAIN_CATEGORIES else ContentType.CATEGORIES
            } else if (category.hasChildItems()) {
                ContentType.FURNITURES
            } else {
                ContentType.CATEGORIES
            }
            DisplayMode.COLLECTION,
            DisplayMode.COLLECTION_FOR_REPLACEMENT -> ContentType.FURNITURES
            DisplayMode.DATASHEET -> ContentType.CONFIGURATION
            // Contact form and all four parametric modes have no list content, so they map to
            // OTHER.
            DisplayMode.CONTACT_FORM,
            DisplayMode.PARAMETRIC_DIMENSIONS,
            DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME,
            DisplayMode.PARAMETRIC_ITEM_COUNT,
            DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME -> ContentType.OTHER
        }
    }

    /**
     * Only items built in CATALOGS or CATALOGS_FOR_SEARCH mode get the CATALOGS content type, so
     * only catalog lists count as home items.
     */
    override val isHomeItem: Boolean
        get() = contentType == ContentType.CATALOGS

    /**
     * Equality compares only category, display mode, catalog, company and configuration pair.
     * Collection, label, parametric configuration, end action and position play no part.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is CatalogItem) return false
        if (!DateUtils.equalsNullable(category, other.category)) return false
        if (!DateUtils.equalsNullable(displayMode, other.displayMode)) return false
        if (!DateUtils.equalsNullable(catalog, other.catalog)) return false
        if (!DateUtils.equalsNullable(company, other.company)) return false
        return DateUtils.equalsNullable(configurationPair, other.configurationPair)
    }

    /**
     * Folds exactly the five fields that equals compares, always in the same order, so equal items
     * produce equal hashes.
     */
    override fun hashCode(): Int {
        var hash = 0
        hash = DateUtils.combineHash(hash, category)
        hash = DateUtils.combineHash(hash, configurationPair)
        hash = DateUtils.combineHash(hash, displayMode)
        hash = DateUtils.combineHash(hash, catalog)
        hash = DateUtils.combineHash(hash, company)
        return hash
    }

    /**
     * Mutable and set after construction. It is neither written to the parcel nor compared in
     * equals.
     */
    @JvmField
    var position: Int? = null

    /**
     * Null when there is no pair, or when the pair's configuration has not been filled in, as
     * after restoring from a parcel.
     */
    val configuration: Configuration?
        get() = configurationPair?.configuration

    override fun describeContents(): Int = 0

    /**
     * Write order is display mode name, catalog, company, category, collection, pair, label,
     * parametric configuration, end action. CatalogItemCreator reads in exactly this order, so
     * both must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Stored by enum name. Renaming a DisplayMode constant makes valueOf fail on parcels
        // written earlier.
        out.writeString(displayMode.name)
        out.writeSerializable(catalog)
        out.writeSerializable(company)
        out.writeSerializable(category)
        out.writeSerializable(collection)

        // A 1/0 int marks whether the pair follows. The pair writes only its id, so its
        // configuration is lost across the parcel.
        configurationPair?.also {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)

        out.writeString(label)

        out.writeSerializable(parametricConfiguration)

        // Same presence flag scheme as the pair. The end action is stored by name and restored
        // with valueOf.
        endAction?.also {
            out.writeInt(1)
            out.writeString(it.name)
        } ?: out.writeInt(0)
    }

    /**
     * isParametricDisplay is true only for the four PARAMETRIC_ constants and false by default for
     * the rest.
     */
    enum class DisplayMode(val isParametricDisplay: Boolean = false) {
        ALL_CHILDREN,
        BOOKMARKS,
        CATALOGS,
        CATALOGS_FOR_SEARCH,
        COLLECTION,
        COLLECTION_FOR_REPLACEMENT,
        CONTACT_FORM,
        DIRECT_CHILDREN,
        DATASHEET,
        PARAMETRIC_DIMENSIONS(true),
        PARAMETRIC_DIMENSIONS_OPTISSIME(true),
        PARAMETRIC_ITEM_COUNT(true),
        PARAMETRIC_ITEM_COUNT_OPTISSIME(true),
        SEARCH_RESULTS,
        SPRINGBOARD,
    }

    enum class ContentType {
        CATALOGS,
        CATEGORIES,
        CONFIGURATION,
        FURNITURES,
        MAIN_CATEGORIES,
        OTHER,
    }

    /**
     * Creates items.
     */
    companion object Factory {
        /**
         * Creates an item for the child items.
         *
         * @param parentItem The item the children of which must be displayed.
         */
        fun allChildrenOf(parentItem: CatalogItem? = null): CatalogItem = parentItem
            ?.let { withDisplayMode(it, DisplayMode.ALL_CHILDREN) }
            ?: DataLayerRegistry.catalogData.findPrimaryCatalog(false)!!
                .let { catalog ->
                    CatalogItem(
                        ALL_CHILDREN,
                        catalog,
                        company = StorageHolder.companyCache.findCompanyByCatalog(catalog),
                    )
                }

        /**
         * isSearch picks SEARCH_RESULTS (furniture content) or DIRECT_CHILDREN. With no category,
         * the latter resolves to main categories on version 2 data, else categories.
         */
        fun createForCatalog(
            catalog: Catalog,
            company: Company,
            isSearch: Boolean = false,
        ) = CatalogItem(
            if (isSearch) SEARCH_RESULTS else DIRECT_CHILDREN,
            catalog,
            company,
        )

        /**
         * @param item The parent item, null if none
         * @param category The displayed category.
         */
        fun createForCategory(
            context: Context,
            item: CatalogItem? = null,
            category: Category,
            mode: Mode,
        ): CatalogItem {
            // The parent's catalog and company are kept only when both are present. Otherwise both
            // are re-derived from the category's catalog, discarding a lone parent catalog.
            var catalog = item?.catalog
            var company = item?.company
            if (catalog == null || company == null) {
                catalog = category.catalog()
                // Throws IllegalArgumentException when the category has no catalog.
                require(catalog != null) { "Cannot find catalog for the given category" }
                company = StorageHolder.companyCache.findCompanyByCatalog(catalog)
            }
            // The company cache lookup may find nothing; that case throws IllegalArgumentException
            // here.
            require(company != null) { "Cannot find company for the given category" }

            var newItem: CatalogItem? = null

            // Parametric-related display modes.
            if (category.parametricEntryPoint() != ParametricEntryPoint.NONE) {
                // Only OPTIMUM_V1 and OPTIMUM_OPTISSIME have a parametric mode; any other non-NONE
                // entry point throws IllegalArgumentException.
                val displayMode = when (category.parametricEntryPoint()) {
                    ParametricEntryPoint.OPTIMUM_V1 -> PARAMETRIC_DIMENSIONS
                    ParametricEntryPoint.OPTIMUM_OPTISSIME -> PARAMETRIC_DIMENSIONS_OPTISSIME
                    else -> throw IllegalArgumentException(
                        "Cannot choose parametric display mode for ${category.parametricEntryPoint()}",
                    )
                }
                // Parametric data and catalog are taken from the category's own catalog, not from
                // the parent item. The resulting item ends with DISPLAY_CATEGORY.
                val parametricConfiguration = category.catalog().parametricConfiguration()
                newItem = CatalogItem(
                    displayMode,
                    category.catalog(),
                    company,
                    category,
                    parametricConfiguration = parametricConfiguration,
                    endAction = DISPLAY_CATEGORY,
                )
            } else {
                // The flavor string is parsed only once and cached in the companion. A value that
                // is not a number parses to null, and that null is cached too, so no category ever
                // opens the contact form.
                val formStartCategoryId: Long? = if (formStartDone) {
                    formStartCategoryId
                } else {
                    getFlavorString(context, R.string.category_id_for_form_start)
                        .toLongOrNull().also {
                        formStartCategoryId = it
                        // The id is stored before the volatile flag is set. A thread that sees
                        // formStartDone as true also sees the stored id.
                        formStartDone = true
                    }
                }
                // For example, a flavor value of "42" and a category with id 42 produce a
                // CONTACT_FORM item instead of a category listing.
                if (formStartCategoryId != null && formStartCategoryId == category.id()) {
                    newItem = CatalogItem(CONTACT_FORM, category.catalog(), company, category)
                }
            }

            // A parametric or contact-form item takes priority, so the navigation mode below is
            // ignored for those categories.
            if (newItem != null) return newItem

            // Only HOME_SHORTCUT can lead to a springboard; every other mode lists direct
            // children.
            val displayMode = when (mode) {
                Mode.CLASSIC -> DIRECT_CHILDREN
                Mode.HOME_MENU -> DIRECT_CHILDREN
                Mode.HOME_SHORTCUT -> {
                    // The resource boolean is read on the first home shortcut and then served from
                    // the companion cache.
                    val useSpringboardForHomeShortcuts = useSpringboardForHomeShortcuts
                        ?: context.resources.getBoolean(R.bool.use_springboard_for_home_shortcuts)
                            .also { Factory.useSpringboardForHomeShortcuts = it }
                    if (useSpringboardForHomeShortcuts) SPRINGBOARD else DIRECT_CHILDREN
                }
                Mode.EXTERNAL -> DIRECT_CHILDREN
            }
            // Uses the catalog and company resolved above, whether they came from the parent or
            // were re-derived from the category.
            return CatalogItem(displayMode, catalog, company, category)
        }

        /**
         * Same as the method above except that the given item is an observable.
         */
        fun observeCategory(
            context: Context,
            categories: Single<Category>,
            mode: Mode,
        ): Single<CatalogItem> = SingleMap<Category, CatalogItem>(categories) { category ->
            createForCategory(context, category = category, mode = mode)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        /**
         * Creates a datasheet item.
         */
        fun createDatasheet(furniture: Furniture, label: String?): CatalogItem = CatalogItem(
            DisplayMode.DATASHEET,
            furniture.catalog(),
            StorageHolder.companyCache.findCompanyByCatalog(furniture.catalog())!!,
            configurationPair = ConfigurationPair(furniture.id()),
            label = label,
        )

        /**
         * Copies every constructor field except the mode; position is not copied. The same
         * ConfigurationPair instance is shared, so filling its configuration through one item also
         * shows through the other.
         */
        fun withDisplayMode(
            other: CatalogItem,
            displayMode: DisplayMode,
        ) = CatalogItem(
            displayMode,
            other.catalog,
            other.company,
            other.category,
            other.collection,
            other.configurationPair,
            other.label,
            other.parametricConfiguration,
            other.endAction,
        )

        /**
         * The same as [observeCategory] but based on an identifier.
         */
        fun observeCategoryById(
            context: Context,
            categoryId: Long,
            mode: Mode,
        ): Single<CatalogItem> {
            // Runs inside the map, which observeCategory subscribes on the io scheduler. A missing
            // category makes !! throw, and the map delivers that as an error to the subscriber, as
            // it does for exceptions from createForCategory.
            val categories = SingleMap<Long, Category>(Single.just(categoryId)) {
                DataLayerRegistry.categoryData.findCategoryById(categoryId)!!
            }
            return observeCategory(context, categories, mode)
        }

        /**
         * Reads the resource once and caches it in the companion; later calls ignore the context.
         */
        fun shouldUseSpringboardForTopLevel(context: Context): Boolean = useSpringboardForTopLevel
            ?: context.resources.getBoolean(R.bool.use_springboard_for_top_level)
                .also { Factory.useSpringboardForTopLevel = it }

        /**
         * Always uses PARAMETRIC_DIMENSIONS and no category, whatever the furniture's entry point.
         */
        fun createForConfiguration(
            catalog: Catalog?,
            company: Company?,
            configuration: Configuration,
            endAction: EndAction,
        ): CatalogItem = CatalogItem(
            PARAMETRIC_DIMENSIONS,
            catalog,
            company,
            configurationPair = ConfigurationPair(configuration.furniture().id()).apply {
                // Preloads the pair, so the configuration getter returns this value until the item
                // goes through a parcel.
                this.configuration = configuration
            },
            parametricConfiguration = configuration.furniture().parametricConfiguration(),
            endAction = endAction,
        )

        /**
         * Returns an item displaying the search results in the unique catalog, or an item in
         * [DisplayMode.CATALOGS_FOR_SEARCH] if there is no such catalog.
         *
         * @return The resulting item.
         */
        fun createForSearch(): CatalogItem = DataLayerRegistry.catalogData.findPrimaryCatalog(true)
            ?.let {
                // The company may be null if the cache has none for the catalog; the item is still
                // created.
                CatalogItem(
                    SEARCH_RESULTS,
                    it,
                    company = StorageHolder.companyCache.findCompanyByCatalog(it),
                )
            }
            ?: CatalogItem(CATALOGS_FOR_SEARCH)

        /**
         * Returns the top level item: the springboard or the direct children of the unique catalog
         * if there is one, else the catalog list.
         *
         * @param applicationContext The context used to read resources.
         */
        fun createForHome(applicationContext: Context): CatalogItem {
            // Decision table: springboard flag set and a primary catalog found gives SPRINGBOARD.
            // Otherwise, version 2 requires a catalog; version 1 lists the catalog's direct
            // children when one exists, else the full catalog list.
            val isVersion2 = DataLayerRegistry.versionData.isVersion2()
            val mainCatalog = DataLayerRegistry.catalogData.findPrimaryCatalog(true)
            return if (shouldUseSpringboardForTopLevel(applicationContext) && mainCatalog != null) {
                // On version 2 the springboard carries no category, so its content type becomes
                // MAIN_CATEGORIES.
                if (isVersion2) {
                    CatalogItem(
                        SPRINGBOARD,
                        mainCatalog,
                        StorageHolder.companyCache.findCompanyByCatalog(mainCatalog),
                    )
                } else {
                    // Without a primary binding the category stays null, and on this version 1
                    // path the content type resolves to CATEGORIES.
                    val primaryCategory = if (mainCatalog.hasPrimaryBinding()) {
                        DataLayerRegistry.categoryData.findCategoryById(mainCatalog.primaryBinding())
                    } else null
                    CatalogItem(
                        SPRINGBOARD,
                        mainCatalog,
                        StorageHolder.companyCache.findCompanyByCatalog(mainCatalog),
                        primaryCategory,
                    )
                }
            } else {
                if (isVersion2) {
                    // Throws IllegalArgumentException when no primary catalog exists on version 2
                    // data.
                    requireNotNull(mainCatalog) {
                        "Cannot display main categories without a unique catalog"
                    }
                    val company = StorageHolder.companyCache.findCompanyByCatalog(mainCatalog)
                    CatalogItem(DIRECT_CHILDREN, mainCatalog, company)
                } else if (mainCatalog != null) {
                    val company = StorageHolder.companyCache.findCompanyByCatalog(mainCatalog)
                    CatalogItem(DIRECT_CHILDREN, mainCatalog, company)
                } else {
                    // With no primary catalog on version 1 data, the item shows all catalogs and
                    // counts as a home item.
                    CatalogItem(DisplayMode.CATALOGS)
                }
            }
        }

        /**
         * Null means the resource has not been read yet; the first reader fills it in.
         */
        private var useSpringboardForTopLevel: Boolean? = null
        private var useSpringboardForHomeShortcuts: Boolean? = null

        /**
         * The Parcelable mechanism looks up this field by name to rebuild items.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CatalogItem> = CatalogItemCreator()
        /**
         * Set only after formStartCategoryId is stored; guards the one-time parse in
         * createForCategory.
         */
        @Volatile
        private var formStartDone = false
        /**
         * Parsed flavor id; null when the flavor value is not a number.
         */
        private var formStartCategoryId: Long? = null
    }

    /**
     * Only the id crosses a parcel. The configuration is filled in by callers at runtime and comes
     * back null after restoring.
     */
    class ConfigurationPair(@JvmField var id: Long) : Parcelable {
        @JvmField
        var configuration: Configuration? = null

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeLong(id)
        }

        class ConfigurationPairCreator : Parcelable.Creator<ConfigurationPair> {
            /**
             * Reads back the single long written by writeToParcel.
             */
            override fun createFromParcel(`in`: Parcel) = ConfigurationPair(`in`.readLong())

            override fun newArray(size: Int) = arrayOfNulls<ConfigurationPair>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ConfigurationPair> = ConfigurationPairCreator()
        }
    }

    enum class EndAction {
        ADD_TO_CART,
        DISPLAY_CATEGORY,
        VISUALIZE,
    }

    /**
     * Selects the display mode in createForCategory; only HOME_SHORTCUT behaves differently.
     */
    enum class Mode {
        CLASSIC,
        HOME_MENU,
        HOME_SHORTCUT,
        EXTERNAL,
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. valueOf throws
     * IllegalArgumentException for an unknown mode or end action name.
     */
    class CatalogItemCreator : Parcelable.Creator<CatalogItem> {
        override fun createFromParcel(`in`: Parcel): CatalogItem = CatalogItem(
            DisplayMode.valueOf(`in`.readString()!!),
            `in`.readSerializable() as Catalog?,
            `in`.readSerializable() as Company?,
            `in`.readSerializable() as Category?,
            `in`.readSerializable() as FCollection?,
            configurationPair = if (`in`.readInt() == 0) null else ConfigurationPair.CREATOR.createFromParcel(`in`),
            label = `in`.readString(),
            parametricConfiguration = `in`.readSerializable() as ParametricConfiguration?,
            endAction = if (`in`.readInt() == 0) null else EndAction.valueOf(`in`.readString()!!),
        )

        /**
         * Array factory required by Parcelable.Creator.
         */
        override fun newArray(size: Int) = arrayOfNulls<CatalogItem>(size)
    }
}
