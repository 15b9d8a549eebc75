/*
 * Keeps a local database cache of server data, with one table object per API endpoint, and decides
 * from its stored state whether the cache must be downloaded, post-processed or refreshed.
 * CacheType pairs each endpoint with a factory. getCache builds each table object the first time
 * it is asked for and keeps it in cachesByType, and both createTables and the typed accessors go
 * through it. createTables builds the endpoint tables plus the refresh_dates, cache_state and
 * TempRawData tables. getCacheStatus reads cache_state, the refresh_dates timestamps and the
 * server key and language code kept in the companion. Cleaning work is wrapped in a CacheCleaner
 * and handed to schedule.
 */
package app.dbcache

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.documents.InternalType
import com.talrerel.quadenix.core.model.objects.server.CurrentDBState
import app.accessories.UserInfoLoader
import app.cache.tables.AssemblyConfigurationTable as AssemblyConfigurationCache
import app.cache.tables.AssemblyLinkTable as AssemblyLinkCache
import app.cache.tables.AssemblyLocationsTable as AssemblyLocationCache
import app.cache.tables.AssemblyLocationLinkTable as AssemblyLocationLinkCache
import app.cache.tables.AssemblyThemesTable as AssemblyThemeCache
import app.cache.tables.AssemblyThemeLinkTable as AssemblyThemeLinkCache
import app.cache.tables.BaseTable
import app.cache.tables.CatalogsTable as CatalogCache
import app.cache.tables.CatalogConfigurationTable as CatalogConfigurationCache
import app.cache.tables.CatalogLangLinkTable as CatalogLangLinkCache
import app.cache.tables.CategoryTable as CategoryCache
import app.cache.tables.CategoryCaptureLinkTable as CategoryCaptureLinkCache
import app.cache.tables.CollectionTable as CollectionCache
import app.cache.tables.CompanyTable as CompanyCache
import app.cache.tables.DocumentCache
import app.cache.tables.DressingConfigurationTable as DressingConfigurationCache
import app.cache.tables.DressingShadeLinkTable as DressingShadeLinkCache
import app.cache.tables.DynamicFieldLinkTable as DynamicFieldLinkCache
import app.cache.tables.FurnitureTable as FurnitureCache
import app.cache.tables.FurnitureVariantsTable as FurnitureVariantCache
import app.cache.tables.FurnitureVariantsLinkTable as FurnitureVariantLinkCache
import app.cache.tables.FurnitureVideoLinkTable as FurnitureVideoLinkCache
import app.cache.tables.HomePageTable as HomepageCache
import app.cache.tables.LangTable as LangCache
import app.cache.tables.OptionTable as OptionCache
import app.cache.tables.OptionItemsTable as OptionItemCache
import app.cache.tables.PointsOfInformationTable as PoiCache
import app.cache.tables.PhotoPointsOfInterestTable as PpoiCache
import app.cache.tables.PredefinedProjectsTable as PredefinedProjectCache
import app.cache.tables.PriceConfigurationTable as PriceConfigurationCache
import app.cache.tables.PriceConfigurationLinksTable as PriceConfigurationLinkCache
import app.cache.tables.ProductSheetFieldTable as ProductSheetFieldCache
import app.cache.tables.ServerCaptureTable as ServerCaptureCache
import app.cache.tables.StructureTable as StructureCache
import app.cache.tables.TagTable as TagCache
import app.cache.tables.TagLinkTable as TagLinkCache
import app.cache.tables.ThemeTable as ThemeCache
import app.cache.tables.ThemeLinksTable as ThemeLinkCache
import app.cache.tables.TrendCache
import app.cache.tables.UserInfoTable as UserInfosCache
import app.cache.tables.VersionTable as VersionCache
import app.cache.tables.VideoCache
import app.cache.tables.ZoneTable as ZoneCache
import app.cache.tables.ZoneLinkTable as ZoneLinkCache
import app.cache.accessories.AccessoryCache
import app.cache.accessories.ShadeTable as ShadeCache
import app.cache.tables2.AccessoryCategoryCache
import app.cache.tables2.AccessoryCategoryLinkCache
import app.cache.tables2.ShadeCategoryCache
import app.cache.tables2.ShadeCategoryLinkCache
import accessory.AccessoryLocationCache as LocationOverrideCache
import accessory.AccessoryZoneCache as ZoneOverrideCache
import app.cache.types2.ProductTypeTable as ProductTypesCache
import app.cache.types2.ShadeTypeTable as ShadeTypeCache
import app.cache.versions.PhotoVersionCache
import app.cache.versions.VideoVersionCache
import app.configuration.creation.DataRequirement as RequirementLevel
import app.data.row.DataLayerRegistry
import app.database.DatabaseHolder
import app.database.LockingDatabase
import app.db.temp.TempRawDataIndexes
import app.functional.Consumer
import app.localdb.LocalCache as LocalDatabaseHooks
import app.query.FieldQueries
import app.query.AssemblyLocationsQueries
import app.query.AssemblyThemeQueries
import app.query.BatchQueries
import app.query.CatalogQueries
import app.query.CategoryQueries
import app.query.FurnitureQueries
import app.query.GroupQueries
import app.query.IdQueries
import app.query.LookupQueries
import app.query.OrderedQueries
import app.query.PredefinedProjectQueries
import app.query.PriceQueries
import app.query.ResetQueries
import app.query.ResultQueries
import app.query.ShadeConfigQueries
import app.query.ShadeQueries
import app.query.SimpleQueries
import app.query.TaggedQueries
import app.query.TranslationQueries
import app.query.HomeQueries
import app.query.IdSetQueries
import app.query.ListingQueries
import app.query.MatchQueries
import app.query.DownloadTask as MediaVersionProvider
import app.query.PartCategoryProvider
import app.query.PartQueries
import app.query.RefreshQueries
import app.query.SecondLookupQueries
import app.query.ShadeSearchQueries
import app.cache.contracts.LocationTable
import app.cache.contracts.ZoneTable
import app.cache.contracts.AssemblyThemeLinkStore
import app.cache.contracts.PriceConfigurationStore
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import kotlin.math.max
import kotlin.math.min

/**
 * Serves as the LocalDatabaseHooks implementation by mapping each hook to one endpoint table, and
 * as a LockingDatabase whose runLocked and schedule carry out inserts and cleanings. Every method
 * here that queries or executes SQL dereferences database with !!, so database must be set before
 * any of them is called.
 */
class CacheDatabase : LockingDatabase(), ConnectionStatus, LocalDatabaseHooks {
    /** Cache of [BaseTable]s by [CacheType]. */
    val cachesByType: HashMap<CacheType, BaseTable> = HashMap()

    /**
     * Each constant binds an API endpoint to a factory that runs with this CacheDatabase as
     * receiver, so a table object can reach the database that owns it. Declaration order matters
     * because createTables walks values() in this order. PHOTO_VERSIONS and VIDEO_VERSIONS share
     * the ITEM_VERSIONS layer type, and LOCATION_OVERRIDES and ZONE_OVERRIDES share
     * TARGET_OVERRIDES. Entries built with a one-argument constructor pass no layer type.
     */
    enum class CacheType(
        val endpoint: APIEndpoint,
        val creator: CacheDatabase.() -> BaseTable,
    ) {
        ACCESSORIES(APIEndpoint.ACCESSORIES, { AccessoryCache(this, DataLayerRegistry.DataLayerType.ACCESSORIES) }),
        ACCESSORY_CATEGORIES(APIEndpoint.ACCESSORY_CATEGORIES, { AccessoryCategoryCache(this, DataLayerRegistry.DataLayerType.ACCESSORY_CATEGORIES) }),
        ACCESSORY_CATEGORY_LINKS(APIEndpoint.ACCESSORY_CATEGORY_LINKS, { AccessoryCategoryLinkCache(this) }),
        ASSEMBLY_CONFIGURATIONS(APIEndpoint.ASSEMBLY_CONFIGURATIONS, { AssemblyConfigurationCache(this) }),
        ASSEMBLY_LINKS(APIEndpoint.ASSEMBLY_LINKS, { AssemblyLinkCache(this) }),
        ASSEMBLY_LOCATIONS(APIEndpoint.ASSEMBLY_LOCATIONS, { AssemblyLocationCache(this, DataLayerRegistry.DataLayerType.ASSEMBLY_LOCATIONS) }),
        ASSEMBLY_LOCATION_LINKS(APIEndpoint.ASSEMBLY_LOCATION_LINKS, { AssemblyLocationLinkCache(this) }),
        ASSEMBLY_THEMES(APIEndpoint.ASSEMBLY_THEMES, { AssemblyThemeCache(this, DataLayerRegistry.DataLayerType.ASSEMBLY_THEMES) }),
        ASSEMBLY_THEME_LINKS(APIEndpoint.ASSEMBLY_THEME_LINKS, { AssemblyThemeLinkCache(this, DataLayerRegistry.DataLayerType.ASSEMBLY_THEME_LINKS) }),
        CATALOGS(APIEndpoint.CATALOGS, { CatalogCache(this, DataLayerRegistry.DataLayerType.CATALOGS) }),
        CATALOG_CONFIGURATIONS(APIEndpoint.CATALOG_CONFIGURATIONS, { CatalogConfigurationCache(this) }),
        CATALOG_LANG_LINKS(APIEndpoint.CATALOG_LANG_LINKS, { CatalogLangLinkCache(this) }),
        CATEGORIES(APIEndpoint.CATEGORIES, { CategoryCache(this, DataLayerRegistry.DataLayerType.CATEGORIES) }),
        CATEGORY_CAPTURE_LINK(APIEndpoint.CATEGORY_CAPTURES_LINKS, { CategoryCaptureLinkCache(this) }),
        COLLECTIONS(APIEndpoint.COLLECTIONS, { CollectionCache(this, DataLayerRegistry.DataLayerType.COLLECTIONS) }),
        COMPANIES(APIEndpoint.COMPANIES, { CompanyCache(this) }),
        DOCUMENTS(APIEndpoint.DOCUMENTS, { DocumentCache(this, DataLayerRegistry.DataLayerType.DOCUMENTS) }),
        DRESSING_CONFIGURATION(APIEndpoint.DRESSING_CONFIGURATION, { DressingConfigurationCache(this) }),
        DRESSING_SHADE_LINKS(APIEndpoint.DRESSING_SHADE_LINKS, { DressingShadeLinkCache(this) }),
        DYNAMIC_FIELD_LINK(APIEndpoint.DYNAMIC_FIELD_LINKS, { DynamicFieldLinkCache(this, DataLayerRegistry.DataLayerType.DYNAMIC_FIELD_LINKS) }),
        FURNITURES(APIEndpoint.FURNITURES, { FurnitureCache(this, DataLayerRegistry.DataLayerType.FURNITURES) }),
        FURNITURE_VARIANTS(APIEndpoint.FURNITURE_VARIANTS, { FurnitureVariantCache(this) }),
        FURNITURE_VARIANT_LINKS(APIEndpoint.FURNITURE_VARIANT_LINKS, { FurnitureVariantLinkCache(this, DataLayerRegistry.DataLayerType.FURNITURE_VARIANT_LINKS) }),
        FURNITURE_VIDEO_LINKS(APIEndpoint.FURNITURE_VIDEO_LINKS, { FurnitureVideoLinkCache(this, DataLayerRegistry.DataLayerType.FURNITURE_VIDEO_LINKS) }),
        HOMEPAGES(APIEndpoint.HOMEPAGES, { HomepageCache(this) }),
        LANGS(APIEndpoint.LANGS, { LangCache(this, DataLayerRegistry.DataLayerType.LANGS) }),
        LOCATION_OVERRIDES(APIEndpoint.LOCATION_OVERRIDES, { LocationOverrideCache(this, DataLayerRegistry.DataLayerType.TARGET_OVERRIDES) }),
        OPTION(APIEndpoint.OPTIONS, { OptionCache(this, DataLayerRegistry.DataLayerType.OPTIONS) }),
        OPTION_ITEM(APIEndpoint.OPTION_ITEM, { OptionItemCache(this, DataLayerRegistry.DataLayerType.OPTION_ITEMS) }),
        PHOTO_VERSIONS(APIEndpoint.PHOTO_VERSION, { PhotoVersionCache(this, DataLayerRegistry.DataLayerType.ITEM_VERSIONS) }),
        POIS(APIEndpoint.POIS, { PoiCache(this) }),
        PPOIS(APIEndpoint.PPOIS, { PpoiCache(this) }),
        PREDEFINED_PROJECT(APIEndpoint.PREDEFINED_PROJECT, { PredefinedProjectCache(this, DataLayerRegistry.DataLayerType.PREDEFINED_PROJECT) }),
        PRICE_CONFIGURATION(APIEndpoint.PRICE_CONFIGURATION, { PriceConfigurationCache(this, DataLayerRegistry.DataLayerType.PRICE_CONFIGURATIONS) }),
        PRICE_CONFIGURATION_LINK(APIEndpoint.PRICE_CONFIGURATION_LINK, { PriceConfigurationLinkCache(this, DataLayerRegistry.DataLayerType.PRICE_CONFIGURATION_LINKS) }),
        PRODUCT_SHEET_FIELD(APIEndpoint.PRODUCT_SHEET_FIELDS, { ProductSheetFieldCache(this, DataLayerRegistry.DataLayerType.PRODUCT_SHEET_FIELDS) }),
        PRODUCT_TYPES(APIEndpoint.PRODUCT_TYPES, { ProductTypesCache(this, DataLayerRegistry.DataLayerType.PRODUCT_TYPES) }),
        SERVER_CAPTURES(APIEndpoint.SERVER_CAPTURES, { ServerCaptureCache(this, DataLayerRegistry.DataLayerType.SERVER_CAPTURES) }),
        SHADES(APIEndpoint.SHADES, { ShadeCache(this, DataLayerRegistry.DataLayerType.SHADES) }),
        SHADE_CATEGORIES(APIEndpoint.SHADE_CATEGORIES, { ShadeCategoryCache(this, DataLayerRegistry.DataLayerType.SHADE_CATEGORIES) }),
        SHADE_CATEGORY_LINKS(APIEndpoint.SHADE_CATEGORY_LINKS, { ShadeCategoryLinkCache(this) }),
        SHADE_TYPES(APIEndpoint.SHADE_TYPES, { ShadeTypeCache(this, DataLayerRegistry.DataLayerType.SHADE_TYPES) }),
        STRUCTURES(APIEndpoint.STRUCTURES, { StructureCache(this, DataLayerRegistry.DataLayerType.STRUCTURES) }),
        TAGS(APIEndpoint.TAGS, { TagCache(this) }),
        TAG_LINKS(APIEndpoint.TAG_LINKS, { TagLinkCache(this) }),
        THEMES(APIEndpoint.THEMES, { ThemeCache(this, DataLayerRegistry.DataLayerType.DRESSING_THEMES) }),
        THEME_LINKS(APIEndpoint.THEME_LINKS, { ThemeLinkCache(this, DataLayerRegistry.DataLayerType.DRESSING_THEME_LINKS) }),
        TRENDS(APIEndpoint.TRENDS, { TrendCache(this) }),
        USER_INFOS(APIEndpoint.USER_INFOS, { UserInfosCache(this, DataLayerRegistry.DataLayerType.USER_INFOS) }),
        VERSION(APIEndpoint.VERSION, { VersionCache(this, DataLayerRegistry.DataLayerType.VERSION) }),
        VIDEOS(APIEndpoint.VIDEOS, { VideoCache(this) }),
        VIDEO_VERSIONS(APIEndpoint.VIDEO_VERSIONS, { VideoVersionCache(this, DataLayerRegistry.DataLayerType.ITEM_VERSIONS) }),
        ZONES(APIEndpoint.ZONES, { ZoneCache(this, DataLayerRegistry.DataLayerType.ZONES) }),
        ZONE_LINKS(APIEndpoint.ZONE_LINKS, { ZoneLinkCache(this, DataLayerRegistry.DataLayerType.ZONE_LINKS) }),
        ZONE_OVERRIDES(APIEndpoint.ZONE_OVERRIDES, { ZoneOverrideCache(this, DataLayerRegistry.DataLayerType.TARGET_OVERRIDES) }),
        ;
    }

    /**
     * Deletes no rows. It passes false for both the download flag and the post-process flag.
     * getCacheStatus reports EMPTY whenever the download flag it reads is false.
     */
    override fun clearDatabase() {
        CacheStateWriter.updateState(
            database = database!!,
            isApiDownloadFinished = false,
            isPostProcessFinished = false,
        )
    }

    /**
     * Creates the table object lazily through the type's creator lambda, passing this as receiver,
     * and stores it. The accessors below cast this result, so a creator that builds a different
     * class would fail there with ClassCastException.
     */
    fun getCache(cacheType: CacheType): BaseTable = cachesByType.getOrPut(cacheType, { cacheType.creator(this) })

    /** Inserts the rows of one download step in one transaction, failing on a row not inserted. */
    fun insert(rows: List<TableRows>, api: CacheApi) = runLocked(InsertedRowsChecker(rows, this, api))

    /**
     * Returns every id of one table, in the order the query yields them. The documents table is a
     * special case: it reads internal_id instead of _id and keeps only rows whose internal_type
     * matches InternalType.TALREREL, so its list holds internal ids rather than row ids. An empty
     * table gives an empty list. A row with a null id throws, because getLongOrNull is followed by
     * !!.
     */
    fun getIdsForTable(tableName: String): List<Long> {
        val ids: MutableList<Long> = mutableListOf()
        val query: String
        val selectQueryBuilder: QueryBuilder
        if (tableName == "documents") {
            selectQueryBuilder = QueryBuilder.createQuery(20)
            selectQueryBuilder.selectColumns(tableName, false, "internal_id")
            selectQueryBuilder.from(tableName)
            selectQueryBuilder.whereString(
                "documents",
                "internal_type",
                InternalType.TALREREL.value(),
            )
            query = selectQueryBuilder.toString()
            // use closes the cursor even when a read throws.
            database!!.query(query, RowReader.DataType.LONG).use {
                while (it.moveToNext()) {
                    ids.add(it.getLongOrNull(0)!!)
                }
            }
        } else {
            selectQueryBuilder = QueryBuilder.createQuery(20)
            selectQueryBuilder.selectColumns(tableName, false, "_id")
            selectQueryBuilder.from(tableName)
            query = selectQueryBuilder.toString()
            database!!.query(query, RowReader.DataType.LONG).use {
                while (it.moveToNext()) {
                    ids.add(it.getLongOrNull(0)!!)
                }
            }
        }
        return ids
    }

    /**
     * Reads timestamps from refresh_dates newest first and returns only the first row, so the
     * result is the latest refresh of one table, or of any table when tableName is null. With no
     * matching row it returns 0. getCacheStatus multiplies this value by 1000 before comparing it
     * with System.currentTimeMillis, so the stored timestamps are treated as seconds. A result of
     * 0 makes the elapsed time span the whole epoch, so the cache counts as outdated whenever a
     * positive lifetime is configured.
     */
    fun getLastRefreshTimestamp(tableName: String?): Long {
        val selectQueryBuilder = QueryBuilder.createQuery(30)
        selectQueryBuilder.selectColumns(
            "refresh_dates",
            false,
            "timestamp",
        )
        selectQueryBuilder.from("refresh_dates")
        // A null tableName leaves out the where clause, so rows from every table compete for the
        // newest timestamp.
        if (tableName != null) {
            selectQueryBuilder.whereString(
                "refresh_dates",
                "table_name",
                tableName,
            )
        }
        selectQueryBuilder.orderBy(
            "refresh_dates",
            "timestamp",
            QueryBuilder.SortOrder.DESC,
        )
        database!!.query(selectQueryBuilder.toString(), RowReader.DataType.LONG).use {
            return if (it.moveToNext()) {
                it.getLong(0)
            } else {
                0L
            }
        }
    }

    /**
     * Both the caller's flag and the controller setting must be true; false from either one
     * disables the cached JSON.
     */
    fun isJsonCacheAllowed(enabled: Boolean): Boolean = enabled && Model.controller().isCachedJsonEnabled

    /**
     * Creates tables for a fresh database or for an upgrade from oldVersion. Endpoint tables come
     * first, in CacheType order, then refresh_dates. The cache_state table and the TempRawData
     * scratch table are created on every call.
     */
    fun createTables(
        isUpgrade: Boolean,
        oldVersion: Int,
    ) {
        for (cacheType in CacheType.values()) {
            val cache = getCache(cacheType)
            // With cached JSON, an upgrade only recreates the tables newer than the old version
            if (!isUpgrade || !Model.controller().isCachedJsonEnabled || max(96, cache.batchSize) > oldVersion) {
                cache.create()
            }
        }

        // refresh_dates is created on a fresh database and on upgrades from versions below 96. The
        // timestamp index serves the newest-first query in getLastRefreshTimestamp.
        if (!isUpgrade || 96 > oldVersion) {
            database!!.execute("CREATE TABLE refresh_dates (_id INTEGER PRIMARY KEY,table_name VARCHAR,timestamp INTEGER )")
            database!!.execute("CREATE INDEX refresh_dates_timestamp_idx ON refresh_dates(timestamp)")
        }

        // Clearing the remembered state forces the next getCacheStatus to read cache_state from
        // the database instead of reusing a value from before the tables were rebuilt.
        CacheStateWriter.currentState = null
        database!!.execute("CREATE TABLE cache_state (_id INTEGER PRIMARY KEY,is_api_download_finished BOOLEAN,is_post_process_finished BOOLEAN,last_json_size INTEGER,last_estimated_document_size INTEGER )")

        // Generic scratch rows with five columns each of integer, text, real and boolean values.
        // The two statements after it add the indexes held in TempRawDataIndexes.
        database!!.execute("CREATE TABLE TempRawData (_id INTEGER PRIMARY KEY,raw_long_1 INTEGER,raw_long_2 INTEGER,raw_long_3 INTEGER,raw_long_4 INTEGER,raw_long_5 INTEGER,raw_string_1 TEXT,raw_string_2 TEXT,raw_string_3 TEXT,raw_string_4 TEXT,raw_string_5 TEXT,raw_decimal_1 REAL,raw_decimal_2 REAL,raw_decimal_3 REAL,raw_decimal_4 REAL,raw_decimal_5 REAL,raw_boolean_1 BOOLEAN,raw_boolean_2 BOOLEAN,raw_boolean_3 BOOLEAN,raw_boolean_4 BOOLEAN,raw_boolean_5 BOOLEAN )")
        database!!.execute(TempRawDataIndexes.rawLongIndex)
        database!!.execute(TempRawDataIndexes.rawStringIndex)
    }

    /**
     * A brand-new database gets every table, because isUpgrade false skips both version checks in
     * createTables.
     */
    override fun onCreate() = createTables(isUpgrade = false, oldVersion = 0)

    /**
     * On a version change it first schedules a cleaning that deletes refresh dates, stops the app
     * while cleaning and is given the old version. It then runs createTables in upgrade mode with
     * that old version, and returns false.
     */
    override fun accepts(
        databaseVersion: Int,
        newVersion: Int,
    ): Boolean {
        scheduleRefresh(true, null, true, databaseVersion)
        createTables(true, databaseVersion)
        return false
    }

    /**
     * Wraps the request in a CacheCleaner and passes it to schedule; a null cacheType is forwarded
     * to the cleaner unchanged. getCacheStatus uses the defaults and sets only deleteRefreshDates.
     */
    fun scheduleRefresh(
        deleteRefreshDates: Boolean,
        cacheType: CacheType? = null,
        stopsAppWhileCleaning: Boolean = false,
        oldVersion: Int = 0,
    ) {
        schedule(CacheCleaner(deleteRefreshDates, this, stopsAppWhileCleaning, oldVersion, cacheType))
    }

    /**
     * Only an Exception thrown by the scheduleRefresh call itself reaches catchException; an Error
     * is not caught and propagates to the caller. Nothing is rethrown after the consumer runs.
     */
    fun refreshSafely(
        deleteRefreshDates: Boolean,
        cacheType: CacheType?,
        catchException: Consumer<Throwable>,
    ) {
        try {
            scheduleRefresh(deleteRefreshDates, cacheType)
        } catch (exception: Exception) {
            catchException.call(exception)
        }
    }

    /** Works out whether the cache must be downloaded, post-processed or refreshed. */
    fun getCacheStatus(
        currentForceDownloadLevel: RequirementLevel,
        isStrictForceDownloadLevel: Boolean,
    ): CacheStatus {
        val db = database!!
        // Uses CacheStateWriter.currentState when it is present. Otherwise it reads the
        // cache_state row with _id 1 and stores the result there, so later calls skip the query.
        // If that row is missing, the CurrentDBState keeps whatever values its constructor gives.
        val dbState =
            CacheStateWriter.currentState
                ?: run {
                    val selectQueryBuilder = QueryBuilder.createQuery(30)
                    selectQueryBuilder.selectColumns(
                        "cache_state",
                        false,
                        "is_api_download_finished",
                        "is_post_process_finished",
                        "last_json_size",
                        "last_estimated_document_size",
                    )

                    selectQueryBuilder.from("cache_state")
                    selectQueryBuilder.whereLong(
                        "cache_state",
                        "_id",
                        1L,
                    )

                    val query = selectQueryBuilder.toString()

                    val dbState =
                        db.query(query, RowReader.DataType.BOOLEAN, RowReader.DataType.BOOLEAN, RowReader.DataType.LONG, RowReader.DataType.LONG).use {
                            CurrentDBState().apply {
                                if (it.moveToNext()) {
                                    isApiDownloadFinished = it.getBoolean(0)
                                    isPostProcessFinished = it.getBoolean(1)
                                    lastJsonSize = it.getLong(2)
                                    lastEstimatedDocumentSize = it.getLong(3)
                                }
                            }
                        }
                    CacheStateWriter.currentState = dbState
                    dbState
                }

        // EMPTY is decided first and is never overwritten by the checks below, which only fill a
        // status that is still null.
        var cacheStatus: CacheStatus? = if (!dbState.isApiDownloadFinished) CacheStatus.EMPTY else null

        // On the first call the remembered key starts as the data layer's autolog, or as the
        // default when that is null. Each later call compares it with the current default, so a
        // changed default is detected once and then remembered.
        cachedServerKey = cachedServerKey ?: (DataLayerRegistry.userInfosData.autolog ?: UserInfoLoader.defaultAutolog())

        val dataLayerServerUrl = DataLayerRegistry.userInfosData.autolog
        val serverUrl = UserInfoLoader.defaultAutolog()

        if (cachedServerKey != serverUrl) {
            cachedServerKey = serverUrl

            // The cleaning and the accessor refresh happen only when the data layer holds a
            // non-null value that differs from the current default. When there is no stored value,
            // only the status below changes.
            if (dataLayerServerUrl != null && dataLayerServerUrl != serverUrl) {
                scheduleRefresh(deleteRefreshDates = true)
                DatabaseHolder.accessorOf(DatabaseHolder.instance!!).refresh()
            }

            // After a server change the status is EMPTY in every case, because the only value it
            // could already hold at this point is EMPTY.
            if (cacheStatus == null) {
                cacheStatus = CacheStatus.EMPTY
            }
        }

        // The language follows the same pattern. The remembered code starts as the data layer's
        // language code, or as the model's LANGUAGE_CODE text when that is null. It is then
        // compared with the model's current text on each call.
        cachedLanguageCode = cachedLanguageCode ?: (DataLayerRegistry.userInfosData.languageCode ?: Model.instance().text(Strings.LANGUAGE_CODE))
        val dataLayerLanguageCode = DataLayerRegistry.userInfosData.languageCode
        val languageCode = Model.instance().text(Strings.LANGUAGE_CODE)

        if (languageCode != cachedLanguageCode) {
            cachedLanguageCode = languageCode
            // When the stored user infos carry a different language, the user_infos rows, the
            // cache state and all refresh dates are dropped. As a result, getLastRefreshTimestamp
            // returns 0 until new refresh dates are written.
            if (dataLayerLanguageCode != null && dataLayerLanguageCode != languageCode) {
                database!!.delete("user_infos", null)
                CacheStateWriter.reset(database!!)
                database!!.delete("refresh_dates", null)
            }
            // The controller is told of every detected language change, whether or not rows were
            // deleted. The status becomes OUTDATED only when no earlier check has already set
            // EMPTY.
            Model.controller().onLanguageChanged()
            if (cacheStatus == null) {
                cacheStatus = CacheStatus.OUTDATED
            }
        }

        // Precedence runs in this order: an EMPTY or OUTDATED status set above wins, then an
        // unfinished post-process, then documents still to download at the current level, and only
        // then the age of the last refresh.
        return when {
            cacheStatus != null -> cacheStatus
            !dbState.isPostProcessFinished -> CacheStatus.NEEDS_POST_PROCESS
            DataLayerRegistry.documentData.hasDocuments(
                currentForceDownloadLevel,
                isStrictForceDownloadLevel,
            ) -> CacheStatus.FILES_TO_DOWNLOAD
            else -> {
                // Time elapsed since the newest refresh of any table, with the stored seconds
                // converted to milliseconds.
                val durationSinceLastDownloadInMillis =
                    System.currentTimeMillis() - getLastRefreshTimestamp(null) * 1000

                val configuredDaysBeforeOutdatedCache = ModelConfiguration.daysBeforeOutdatedCache.toLong()

                // Files still missing for the full download level cap the cache lifetime at a week
                val daysBeforeOutdatedCache =
                    if (currentForceDownloadLevel != RequirementLevel.ALL && DataLayerRegistry.documentData.hasDocuments(RequirementLevel.ALL, isStrictForceDownloadLevel)) {
                        // Worked example: a configured 30 days becomes 7, a configured 3 stays 3,
                        // and 0 or a negative value becomes 7, so a missing full-level download
                        // still gets a finite lifetime.
                        if (configuredDaysBeforeOutdatedCache <= 0L) 7L else min(configuredDaysBeforeOutdatedCache, 7L)
                    } else {
                        configuredDaysBeforeOutdatedCache
                    }

                // Converts days to milliseconds: 7 days gives 7 × 86,400,000 = 604,800,000. A
                // lifetime of zero or less gives a value below 1, which disables the OUTDATED
                // branch below.
                val millisUntilOutdatedCache = daysBeforeOutdatedCache * 24 * 3600 * 1000L

                when {
                    // OUTDATED requires a positive lifetime that the elapsed time strictly
                    // exceeds. With a 7-day lifetime, a refresh 8 days ago qualifies, while one 6
                    // days ago falls through.
                    millisUntilOutdatedCache >= 1L && millisUntilOutdatedCache < durationSinceLastDownloadInMillis ->
                        CacheStatus.OUTDATED

                    // OK needs both an elapsed time within the suggestion window and systematic
                    // suggestions turned off. With systematic suggestions on, every case that
                    // reaches this point returns REFRESH_RECOMMANDED.
                    durationSinceLastDownloadInMillis <= ModelConfiguration.daysBeforeRefreshSuggestion * 24 * 3600 * 1000L && !ModelConfiguration.isSystematicUpdateSuggestionEnabled ->
                        CacheStatus.OK

                    else -> CacheStatus.REFRESH_RECOMMANDED
                }
            }
        }
    }

    /**
     * Each accessor returns the shared table object from getCache under the query interface the
     * hooks declare. photoVersions and videoVersions return the same MediaVersionProvider type
     * over two separate tables.
     */
    override fun photoVersions(): MediaVersionProvider = getCache(CacheType.PHOTO_VERSIONS) as PhotoVersionCache

    override fun zoneLinks(): RefreshQueries = getCache(CacheType.ZONE_LINKS) as ZoneLinkCache

    override fun assemblyThemeLinks(): AssemblyThemeLinkStore = getCache(CacheType.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkCache

    override fun options(): BatchQueries = getCache(CacheType.OPTION) as OptionCache

    override fun shades(): ShadeConfigQueries = getCache(CacheType.SHADES) as ShadeCache

    override fun furnitureVariantLinks(): LookupQueries = getCache(CacheType.FURNITURE_VARIANT_LINKS) as FurnitureVariantLinkCache

    override fun locationOverrides(): LocationTable = getCache(CacheType.LOCATION_OVERRIDES) as LocationOverrideCache

    override fun catalogs(): CategoryQueries = getCache(CacheType.CATALOGS) as CatalogCache

    override fun serverCaptures(): OrderedQueries = getCache(CacheType.SERVER_CAPTURES) as ServerCaptureCache

    override fun documents(): ShadeQueries = getCache(CacheType.DOCUMENTS) as DocumentCache

    override fun categories(): CatalogQueries = getCache(CacheType.CATEGORIES) as CategoryCache

    override fun collections(): HomeQueries = getCache(CacheType.COLLECTIONS) as CollectionCache

    override fun structures(): ResetQueries = getCache(CacheType.STRUCTURES) as StructureCache

    override fun themeLinks(): ListingQueries = getCache(CacheType.THEME_LINKS) as ThemeLinkCache

    override fun furnitureVideoLinks(): SecondLookupQueries = getCache(CacheType.FURNITURE_VIDEO_LINKS) as FurnitureVideoLinkCache

    /**
     * shadeCategories and accessoryCategories expose different tables through the same
     * PartCategoryProvider interface.
     */
    override fun shadeCategories(): PartCategoryProvider = getCache(CacheType.SHADE_CATEGORIES) as ShadeCategoryCache

    override fun predefinedProjects(): PredefinedProjectQueries = getCache(CacheType.PREDEFINED_PROJECT) as PredefinedProjectCache

    override fun priceConfigurationLinks(): PriceQueries = getCache(CacheType.PRICE_CONFIGURATION_LINK) as PriceConfigurationLinkCache

    override fun accessoryCategories(): PartCategoryProvider = getCache(CacheType.ACCESSORY_CATEGORIES) as AccessoryCategoryCache

    override fun furnitures(): FurnitureQueries = getCache(CacheType.FURNITURES) as FurnitureCache

    override fun assemblyThemes(): AssemblyThemeQueries = getCache(CacheType.ASSEMBLY_THEMES) as AssemblyThemeCache

    override fun themes(): ShadeSearchQueries = getCache(CacheType.THEMES) as ThemeCache

    override fun langs(): IdQueries = getCache(CacheType.LANGS) as LangCache

    override fun userInfos(): ResultQueries = getCache(CacheType.USER_INFOS) as UserInfosCache

    override fun shadeTypes(): IdSetQueries = getCache(CacheType.SHADE_TYPES) as ShadeTypeCache

    override fun priceConfigurations(): PriceConfigurationStore = getCache(CacheType.PRICE_CONFIGURATION) as PriceConfigurationCache

    override fun productSheetFields(): GroupQueries = getCache(CacheType.PRODUCT_SHEET_FIELD) as ProductSheetFieldCache

    override fun videoVersions(): MediaVersionProvider = getCache(CacheType.VIDEO_VERSIONS) as VideoVersionCache

    override fun versions(): SimpleQueries = getCache(CacheType.VERSION) as VersionCache

    override fun dynamicFieldLinks(): FieldQueries = getCache(CacheType.DYNAMIC_FIELD_LINK) as DynamicFieldLinkCache

    override fun optionItems(): TranslationQueries = getCache(CacheType.OPTION_ITEM) as OptionItemCache

    override fun tags(): TaggedQueries = getCache(CacheType.TAGS) as TagCache

    override fun productTypes(): IdSetQueries = getCache(CacheType.PRODUCT_TYPES) as ProductTypesCache

    override fun assemblyLocations(): AssemblyLocationsQueries = getCache(CacheType.ASSEMBLY_LOCATIONS) as AssemblyLocationCache

    override fun zoneOverrides(): ZoneTable = getCache(CacheType.ZONE_OVERRIDES) as ZoneOverrideCache

    override fun accessories(): PartQueries = getCache(CacheType.ACCESSORIES) as AccessoryCache

    override fun zones(): MatchQueries = getCache(CacheType.ZONES) as ZoneCache

    /** Outside any transaction, as SQLite requires. */
    override fun vacuum() = database!!.execute("VACUUM")

    /**
     * Both values live in the companion, so every CacheDatabase instance in the process shares
     * them and they outlive the creation of a new instance. Both stay null until the first
     * getCacheStatus call fills them.
     */
    companion object {
        @JvmField
        var cachedServerKey: String? = null

        @JvmField
        var cachedLanguageCode: String? = null
    }
}
