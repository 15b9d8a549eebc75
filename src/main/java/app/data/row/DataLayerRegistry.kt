/*
 * Lazily builds and keeps one data-layer Command per DataLayerType for a registry that carries a
 * LocalDatabase and a configurator controller. Each enum constant holds a creator object that
 * constructs its Command from the registry. getOrCreate runs that creator on the first request for
 * a type, stores the result in a HashMap, and returns the stored object on later requests. Typed
 * instance properties and the companion's static shortcuts both go through getOrCreate and cast to
 * the class the matching creator builds. The companion reads a single static instance, which must
 * be assigned before any shortcut is used, and clear asks every Command created so far to finish.
 */
package app.data.row

import analytics.AnalyticsRecorder
import analytics.ConfigurationLoader
import analytics.LocalTagDao
import analytics.PreferencesStore
import analytics.ProjectRepository
import app.accessories.AccessoriesFiller
import app.accessories.AccessoryLoader
import app.accessories.AssemblyThemeLinkData
import app.accessories.AssemblyThemeLoader
import app.accessories.CatalogCache
import app.accessories.CategoryCache
import app.accessories.CollectionLoader
import app.accessories.DocumentLoader
import app.accessories.FurnitureDataSource
import app.accessories.FurnitureDynamicFieldLoader
import app.accessories.FurnitureVariantMapper
import app.accessories.IndexLoader
import app.accessories.LangData
import app.accessories.OptionCandidateLoader
import app.accessories.OptionDataAccess
import app.accessories.OptionLinkLoader
import app.accessories.PartDataAccess
import app.accessories.PriceConfigurationCache
import app.accessories.PriceConfigurationLinkData
import app.accessories.ProductSheetFieldLoader
import app.accessories.ServerCaptureLoader
import app.accessories.ShadeDataLoader
import app.accessories.ShadeDataStub
import app.accessories.ShadeLoader
import app.accessories.StructureLoader
import app.accessories.TagLoader
import app.accessories.TargetOverrideLoader
import app.accessories.ThemeLoader
import app.accessories.UserInfoLoader
import app.accessories.VersionLoader
import app.accessories.VideoMapper
import app.cache.types.ProductTypeCache
import app.cache.types.ShadeTypeCache
import app.configurator2.AppController as ConfiguratorScripts
import app.localdb.LocalDatabase
import app.sorting.AccessoryCategoryCache
import app.sorting.ShadeCategoryCache
import capture.CaptureSavingModes

/**
 * Each Command is constructed with this registry as its sole argument, and database and config are
 * public, so code that holds the registry can read both.
 */
class DataLayerRegistry(val database: LocalDatabase, val config: ConfiguratorScripts) {

    /**
     * Each typed property calls getOrCreate on every read. The first read constructs the loader,
     * and later reads return the same cached object. The cast to AccessoryLoader succeeds because
     * AccessoryDataCreator builds an AccessoryLoader. If a creator's class changes without the
     * matching property type, reading the property throws ClassCastException.
     */
    val accessoryData: AccessoryLoader
        get() = getOrCreate(DataLayerType.ACCESSORIES) as AccessoryLoader

    val assemblyLocationData: AccessoriesFiller
        get() = getOrCreate(DataLayerType.ASSEMBLY_LOCATIONS) as AccessoriesFiller

    val assemblyThemeData: AssemblyThemeLoader
        get() = getOrCreate(DataLayerType.ASSEMBLY_THEMES) as AssemblyThemeLoader

    val catalogData: CatalogCache
        get() = getOrCreate(DataLayerType.CATALOGS) as CatalogCache

    internal val collectionData: CollectionLoader
        get() = getOrCreate(DataLayerType.COLLECTIONS) as CollectionLoader

    val configurationData: ConfigurationLoader
        get() = getOrCreate(DataLayerType.CONFIGURATIONS) as ConfigurationLoader

    val documentData: DocumentLoader
        get() = getOrCreate(DataLayerType.DOCUMENTS) as DocumentLoader

    /**
     * Property names, enum names and built classes do not always match. DRESSING_THEME_LINKS
     * yields a PartDataAccess, ENVIRONMENTS a CaptureSavingModes and ZONES a ShadeDataLoader, so
     * check the creator in DataLayerType before changing a type here.
     */
    val dressingThemeLinkData: PartDataAccess
        get() = getOrCreate(DataLayerType.DRESSING_THEME_LINKS) as PartDataAccess

    val dressingThemeData: ThemeLoader
        get() = getOrCreate(DataLayerType.DRESSING_THEMES) as ThemeLoader

    val environmentData: CaptureSavingModes
        get() = getOrCreate(DataLayerType.ENVIRONMENTS) as CaptureSavingModes

    val furnitureData: FurnitureDataSource
        get() = getOrCreate(DataLayerType.FURNITURES) as FurnitureDataSource

    val localTagData: LocalTagDao
        get() = getOrCreate(DataLayerType.LOCAL_TAGS) as LocalTagDao

    val optionItemData: OptionLinkLoader
        get() = getOrCreate(DataLayerType.OPTION_ITEMS) as OptionLinkLoader

    internal val optionData: OptionCandidateLoader
        get() = getOrCreate(DataLayerType.OPTIONS) as OptionCandidateLoader

    val shadeData: ShadeLoader
        get() = getOrCreate(DataLayerType.SHADES) as ShadeLoader

    internal val structureData: StructureLoader
        get() = getOrCreate(DataLayerType.STRUCTURES) as StructureLoader

    val tagData: TagLoader
        get() = getOrCreate(DataLayerType.TAGS) as TagLoader

    val zoneData: ShadeDataLoader
        get() = getOrCreate(DataLayerType.ZONES) as ShadeDataLoader

    // Το cache για τα commands που έχουν αρχικοποιηθεί.
    private val cache = HashMap<DataLayerType, Command>()

    /**
     * Built during construction with this registry. Kotlin runs property initializers in
     * declaration order, so cache already exists if Holder's construction reaches getOrCreate.
     * Moving cache below this line would leave it null at that moment.
     */
    val accessories = Holder(this)

    // Shortcuts to the data layers of the current instance.
    companion object {

        // Every companion shortcut reads this with !!, so reading any of them while it is null
        // throws NullPointerException; clear reads it with ?. and does nothing when it is null.
        // Assigning another registry points every shortcut at that registry's own cache, so
        // Commands built by the previous one are not reused.
        internal var instance: DataLayerRegistry? = null

        /** The version data of the current registry (what the flavor's menus and features read). */
        fun current(): VersionLoader = versionData

        // Types without a typed instance property, such as ANALYTICS here, are fetched from the
        // static instance with getOrCreate directly. The result is the same cached object that an
        // instance-level getOrCreate on that registry returns.
        val analyticsData: AnalyticsRecorder
            get() = instance!!.getOrCreate(DataLayerType.ANALYTICS) as AnalyticsRecorder

        val categoryData: CategoryCache
            get() = instance!!.getOrCreate(DataLayerType.CATEGORIES) as CategoryCache

        val langData: LangData
            get() = instance!!.getOrCreate(DataLayerType.LANGS) as LangData

        val preferencesData: PreferencesStore
            get() = instance!!.getOrCreate(DataLayerType.PREFERENCES) as PreferencesStore

        val projectData: ProjectRepository
            get() = instance!!.getOrCreate(DataLayerType.PROJECTS) as ProjectRepository

        val serverCaptureData: ServerCaptureLoader
            get() = instance!!.getOrCreate(DataLayerType.SERVER_CAPTURES) as ServerCaptureLoader

        val shadeCategoryData: ShadeCategoryCache
            get() = instance!!.getOrCreate(DataLayerType.SHADE_CATEGORIES) as ShadeCategoryCache

        // Shortcuts that forward to an instance property share its cast and its cache, so
        // DataLayerRegistry.accessoryData and instance.accessoryData yield the same
        // AccessoryLoader.
        val accessoryData: AccessoryLoader
            get() = instance!!.accessoryData

        val catalogData: CatalogCache
            get() = instance!!.catalogData

        val configurationData: ConfigurationLoader
            get() = instance!!.configurationData

        // Pins the JVM getter name of this companion property to getDocumentData. Without
        // @JvmStatic, Java reaches it through DataLayerRegistry.Companion rather than as a static
        // method of the class.
        @get:JvmName("getDocumentData")
        val documentData: DocumentLoader
            get() = instance!!.documentData

        val dressingThemeData: ThemeLoader
            get() = instance!!.dressingThemeData

        val environmentData: CaptureSavingModes
            get() = instance!!.environmentData

        val furnitureData: FurnitureDataSource
            get() = instance!!.furnitureData

        internal val optionData: OptionCandidateLoader
            get() = instance!!.optionData

        val shadeData: ShadeLoader
            get() = instance!!.shadeData

        /** Ends every Command of the registry, so each drops what it cached (see Command.onFinish). */
        @JvmStatic
        fun clear() {
            // The map keeps its entries after this loop, so a later getOrCreate returns the same
            // Command objects that received onFinish instead of building new ones. Types never
            // requested have no entry and are untouched. If an onFinish call adds a new type
            // through getOrCreate while the loop runs, the HashMap iterator throws
            // ConcurrentModificationException.
            instance?.cache?.values?.forEach { it.onFinish() }
        }

        val userInfosData: UserInfoLoader
            get() = instance!!.getOrCreate(DataLayerType.USER_INFOS) as UserInfoLoader

        // current() returns this property, so both read the same VersionLoader from the static
        // instance.
        val versionData: VersionLoader
            get() = instance!!.getOrCreate(DataLayerType.VERSION) as VersionLoader
    }

    /**
     * A creator maps the registry to a new Command. getOrCreate calls it at most once per constant
     * for a given registry. The creator objects shown hold no fields and build a fresh object on
     * every call.
     */
    enum class DataLayerType(val creator: (DataLayerRegistry) -> Command) {
        ACCESSORIES(AccessoryDataCreator),
        /**
         * Constants such as ACCESSORY_CATEGORIES, PRODUCT_TYPES or ZONE_LINKS have no typed
         * property in this class. Callers get them by passing the constant to getOrCreate and
         * casting the Command themselves.
         */
        ACCESSORY_CATEGORIES(AccessoryCategoryDataCreator),
        ANALYTICS(AnalyticsDataCreator),
        ASSEMBLY_THEMES(AssemblyThemeDataCreator),
        ASSEMBLY_THEME_LINKS(AssemblyThemeLinkDataCreator),
        ASSEMBLY_LOCATIONS(AssemblyLocationDataCreator),
        CATALOGS(CatalogDataCreator),
        CATEGORIES(CategoryDataCreator),
        COLLECTIONS(CollectionDataCreator),
        CONFIGURATIONS(ConfigurationDataCreator),
        DOCUMENTS(DocumentDataCreator),
        DRESSING_THEMES(DressingThemeDataCreator),
        DRESSING_THEME_LINKS(DressingThemeLinkDataCreator),
        DYNAMIC_FIELD_LINKS(DynamicFieldLinkDataCreator),
        ENVIRONMENTS(EnvironmentDataCreator),
        FURNITURES(FurnitureDataCreator),
        FURNITURE_VARIANT_LINKS(FurnitureVariantLinkDataCreator),
        FURNITURE_VIDEO_LINKS(FurnitureVideoLinkDataCreator),
        ITEM_VERSIONS(ItemVersionDataCreator),
        LANGS(LangDataCreator),
        LOCAL_TAGS(LocalTagDataCreator),
        OPTIONS(OptionDataCreator),
        OPTION_ITEMS(OptionItemDataCreator),
        PREDEFINED_PROJECT(PredefinedProjectDataCreator),
        PREFERENCES(PreferencesDataCreator),
        PRICE_CONFIGURATIONS(PriceConfigurationDataCreator),
        PRICE_CONFIGURATION_LINKS(PriceConfigurationLinkDataCreator),
        PRODUCT_SHEET_FIELDS(ProductSheetFieldDataCreator),
        PRODUCT_TYPES(ProductTypeDataCreator),
        PROJECTS(ProjectDataCreator),
        SERVER_CAPTURES(ServerCaptureDataCreator),
        SHADES(ShadeDataCreator),
        SHADE_CATEGORIES(ShadeCategoryDataCreator),
        SHADE_TYPES(ShadeTypeDataCreator),
        STRUCTURES(StructureDataCreator),
        TAGS(TagDataCreator),
        TARGET_OVERRIDES(TargetOverrideDataCreator),
        USER_INFOS(UserInfosDataCreator),
        VERSION(VersionDataCreator),
        ZONE_LINKS(ZoneLinkDataCreator),
        ZONES(ZoneDataCreator);

        // Internal creator objects for the DataLayerType enum.
        // Each one is responsible for instantiating a specific DAO or LoaderCommand.
        object ConfigurationDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = ConfigurationLoader(registry) }
        /**
         * Overrides that leave out the return type, like this one, return the concrete class,
         * which Kotlin accepts as a subtype of Command. Those declaring Command return the wider
         * type, which makes no difference here because the registry casts stored values anyway.
         */
        object ShadeTypeDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = ShadeTypeCache(registry) }
        object DocumentDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry): Command = DocumentLoader(registry) }

        object StructureDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry): Command = StructureLoader(registry) }
        object DressingThemeDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = ThemeLoader(registry) }
        object TagDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = TagLoader(registry) }
        object DressingThemeLinkDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = PartDataAccess(registry) }
        object TargetOverrideDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = TargetOverrideLoader(registry) }
        object DynamicFieldLinkDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry): Command = FurnitureDynamicFieldLoader(registry) }
        object UserInfosDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = UserInfoLoader(registry) }
        object EnvironmentDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = CaptureSavingModes(registry) }
        object VersionDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = VersionLoader(registry) }
        object FurnitureDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = FurnitureDataSource(registry) }
        object AnalyticsDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = AnalyticsRecorder(registry) }
        object FurnitureVariantLinkDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = FurnitureVariantMapper(registry) }
        /**
         * ZONE_LINKS builds a ShadeDataStub while ZONES builds a ShadeDataLoader. The two
         * constants keep separate cache entries and separate objects.
         */
        object ZoneLinkDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = ShadeDataStub(registry) }
        object FurnitureVideoLinkDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = VideoMapper(registry) }
        object ZoneDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = ShadeDataLoader(registry) }
        /**
         * ITEM_VERSIONS builds an IndexLoader, a different object from the VersionLoader stored
         * under VERSION.
         */
        object ItemVersionDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = IndexLoader(registry) }
        object AssemblyThemeDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = AssemblyThemeLoader(registry) }
        object AccessoryDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = AccessoryLoader(registry) }
        object AssemblyThemeLinkDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = AssemblyThemeLinkData(registry) }
        object LangDataCreator : (DataLayerRegistry) -> Command { override fun invoke(registry: DataLayerRegistry) = LangData(registry) }

        object AssemblyLocationDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = AccessoriesFiller(registry)
        }

        object LocalTagDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = LocalTagDao(registry)
        }

        object CatalogDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = CatalogCache(registry)
        }

        object OptionDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry): Command = OptionCandidateLoader(registry)
        }

        object CategoryDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = CategoryCache(registry)
        }

        object OptionItemDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = OptionLinkLoader(registry)
        }

        object CollectionDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry): Command = CollectionLoader(registry)
        }

        /**
         * PREDEFINED_PROJECT is served by an OptionDataAccess, so code fetching it through
         * getOrCreate must cast to OptionDataAccess, not to a project class.
         */
        object PredefinedProjectDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = OptionDataAccess(registry)
        }

        object PreferencesDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = PreferencesStore(registry)
        }

        object PriceConfigurationDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = PriceConfigurationCache(registry)
        }

        object PriceConfigurationLinkDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = PriceConfigurationLinkData(registry)
        }

        object ProductSheetFieldDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry): Command = ProductSheetFieldLoader(registry)
        }

        object ProductTypeDataCreator : (DataLayerRegistry) -> Command {
            /**
             * PRODUCT_TYPES and SHADE_TYPES build caches from app.cache.types, while
             * ACCESSORY_CATEGORIES and SHADE_CATEGORIES build caches from app.sorting. All of them
             * are created and cached by the same getOrCreate path.
             */
            override fun invoke(registry: DataLayerRegistry) = ProductTypeCache(registry)
        }

        object AccessoryCategoryDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = AccessoryCategoryCache(registry)
        }

        object ProjectDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = ProjectRepository(registry)
        }

        object ServerCaptureDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = ServerCaptureLoader(registry)
        }

        object ShadeDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = ShadeLoader(registry)
        }

        object ShadeCategoryDataCreator : (DataLayerRegistry) -> Command {
            override fun invoke(registry: DataLayerRegistry) = ShadeCategoryCache(registry)
        }
    }

    /**
     * Example: on an empty cache, getOrCreate(SHADES) finds no entry, calls ShadeDataCreator with
     * this registry, stores the new ShadeLoader under SHADES and returns it. A second call finds
     * the entry and returns that same object without calling the creator. The HashMap is read and
     * written without any locking.
     */
    fun getOrCreate(dataLayerType: DataLayerType): Command {
        // Creators return a non-null Command, so null here only means this type has not been
        // requested on this registry yet.
        var command = cache[dataLayerType]
        if (command == null) {
            command = dataLayerType.creator(this)
            // The store happens after the creator returns. If a Command's constructor requested
            // its own type through getOrCreate, no entry would exist yet and another creator call
            // would start.
            cache[dataLayerType] = command
        }
        // Returns the stored object as a plain Command. Typed properties and callers cast it to
        // the class the constant's creator builds.
        return command
    }
}
