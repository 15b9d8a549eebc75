/*
 * Builds runtime Configuration objects, either new from a furniture record or rebuilt from a
 * stored configuration row, and fills in their catalog, document and part details.
 * buildConfigurationFromFurnitureId and buildConfiguration create a new configuration. It gets a
 * predefined project, or a prepared structure with its themes and default parts, unless a stored
 * default configuration is returned instead. readConfiguration reads one stored row and passes its
 * ids to loadConfigurationParts, which rebuilds the accessories and shades from child rows.
 * buildConfiguration ends in fillConfigurationsData unless it returns early; that method gathers
 * the parts of many configurations so each kind is filled in one batch call. hashAccessoryKey
 * derives relationship keys for child rows stored with a zero key.
 */
package analytics

import app.accessories.OptionDataAccess
import app.accessories.ZoneThemeMapper
import app.configuration.creation.QuadenixConfigurationCreator.Companion as ConfigurationCreator
import app.configuration.creation.TargetLoader
import app.data.row.Command
import app.data.row.DataLayerRegistry
import errors.DisplayableException
import app.persistence.ConfigurationStore
import coroutines.ExceptionUtils
import geometry.Rotation
import geometry.Transformations
import geometry.Translation
import diagnostics.DiagnosticEvent
import diagnostics.Diagnostics
import util.DateFormatter
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.InstanceState
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.PredefinedProject
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Structure
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import java.sql.SQLDataException
import java.text.ParseException
import kotlin.math.abs

/**
 * Handles loading and constructing a [Configuration] object from database related data.
 */
class ConfigurationLoader(instance: DataLayerRegistry) : Command(instance) {

    /**
     * Looks up the configuration store through the delegate's database storage on every call;
     * nothing is cached in this class.
     */
    fun configurationDao(): ConfigurationStore = delegate.database.getStorage().configuration()

    /**
     * Returns whatever id the store's getConfigurationId gives for this configuration; the
     * configuration object itself is not changed here.
     */
    fun saveConfiguration(config: Configuration): Long {
        return configurationDao().getConfigurationId(config)
    }

    /**
     * When timing is enabled, resets the recorder and brackets the load with start and end marks.
     * If buildConfiguration throws, for example because the furniture id is unknown, the end mark
     * is never recorded. The call passes no dressing retrievers and sets both displayId and
     * isBase. A furniture with a default configuration id therefore yields the stored default
     * configuration rather than a new one.
     */
    fun buildConfigurationFromFurnitureId(
        furnitureId: Long,
        parametricInformation: ParametricInformation?
    ): Configuration {
        val tracker = Diagnostics.recorder
        if (ExceptionUtils.timingEnabled) {
            tracker.reset()
            tracker.mark(DiagnosticEvent.DB_LOAD_START)
        }
        val configuration = buildConfiguration(
            delegate.furnitureData.findById(furnitureId),
            null,
            parametricInformation,
            true,
            true
        )
        if (ExceptionUtils.timingEnabled) {
            tracker.mark(DiagnosticEvent.DB_LOAD_END)
        }
        return configuration
    }

    /**
     * Picks one of three paths. With a predefined project id, it attaches the project read from
     * the cache. With a structure id, and either isBase false or no default configuration id, it
     * loads the structure, themes and default parts. With isBase true and a default configuration
     * id, it returns the converted stored configuration at once. A furniture with neither a
     * project nor a structure id gets only its furniture before the final fill.
     */
    fun buildConfiguration(
        tempFurniture: Furniture?,
        dressingRetrievers: List<(Configuration) -> Theme?>?,
        parametricInformation: ParametricInformation?,
        displayId: Boolean,
        isBase: Boolean
    ): Configuration {
        // A null furniture is rejected before any configuration is built; the 4 is passed to
        // DisplayableException as it stands.
        val furniture = tempFurniture ?: throw DisplayableException(
            "Cannot find furniture",
            4
        )

        val configuration = Configuration()
        configuration.setParametricInformation(parametricInformation)
        configuration.setFurniture(furniture)

        val predefinedProjectId = configuration.furniture().predefinedProjectId
        if (predefinedProjectId != null) {
            val projectAccess =
                delegate.getOrCreate(DataLayerRegistry.DataLayerType.PREDEFINED_PROJECT) as OptionDataAccess
            // Only the first cursor row is used (column 0 id, column 1 reference), and use closes
            // the cursor even if reading fails.
            val tempProject = projectAccess.delegate.database.getCache().predefinedProjects()
                .findLocation(predefinedProjectId).use { cursor ->
                    if (cursor.moveToNext()) {
                        val data = PredefinedProject.PredefinedProjectTempData()
                        data.id = cursor.getLong(0)
                        data.reference = cursor.getString(1)
                        PredefinedProject(data)
                    } else {
                        null
                    }
                }
            // An id with no matching cache row leaves the configuration with a null predefined
            // project, not an error.
            configuration.setPredefinedProject(tempProject)
        } else {
            val structureId = configuration.furniture().structureId
            if (structureId != null) {
                // Example: isBase true with defaultConfigId 7 goes to the else branch and returns
                // the stored configuration 7; isBase false always takes this branch, even when a
                // default exists.
                if (!isBase || furniture.defaultConfigId == null) {
                    configuration.setStructure(
                        delegate.structureData.loadStructure(structureId)
                    )
                    // The structure is prepared against the configuration's catalog before its
                    // shade styles are read in the next steps.
                    delegate.structureData.prepareStructures(
                        listOf(configuration.structure()),
                        configuration.requireCatalog()
                    )
                    val structure = configuration.structure()
                    // Copies the structure's shade opacity and rotation styles into the instance
                    // state stored under id -1L.
                    PartsUtils.applyInstanceState(
                        configuration.instanceState(-1L),
                        structure.shadeOpacityStyle(),
                        structure.shadeRotationStyle()
                    )

                    val hasConfigurableAccessories =
                        configuration.furniture().accessoryConfig().isConfigurable
                    val hasConfigurableShades = configuration.furniture().shadeConfig().isConfigurable

                    // Themes are loaded only for parts the furniture allows to be configured;
                    // accessories and shades are checked separately.
                    if (hasConfigurableAccessories) {
                        val assemblyTheme: AssemblyTheme? =
                            delegate.assemblyThemeData.findAssemblyTheme(configuration)
                        if (assemblyTheme != null) {
                            configuration.assemblyThemeInstance().loadAtInitialization(assemblyTheme)
                        }
                    }
                    if (hasConfigurableShades) {
                        val dressingTheme =
                            delegate.dressingThemeData.findDressingTheme(configuration)
                        if (dressingTheme != null) {
                            configuration.themeInstance().loadAtInitialization(dressingTheme)
                        }
                        // Each retriever is called with the configuration and null results are
                        // dropped. The remaining themes are loaded in list order, after the theme
                        // from findDressingTheme.
                        dressingRetrievers?.mapNotNull { it(configuration) }
                            ?.forEach { theme ->
                                configuration.themeInstance().loadAtInitialization(theme)
                            }
                    }

                    // Default parts are stored with the flag false here; the stored-row paths in
                    // loadConfigurationParts pass true.
                    if (displayId) {
                        // Displays the default parts of the empty configuration.
                        val partRetrieve = PartsUtils.defaultPartsOfEmptyConfiguration(
                            configuration,
                            ConfigurationCreator.allOptionsProvider().value
                        )
                        partRetrieve.forEach { part ->
                            configuration.storeDisplayedPart(
                                part,
                                false
                            )
                        }
                    }
                } else {
                    // Default configuration handling
                    val tempThemes: List<ZoneThemeMapper>? = dressingRetrievers?.map {
                        // Each retriever is wrapped with the value 1 for the converter.
                        ZoneThemeMapper(it, 1)
                    }
                    // This early return skips fillConfigurationsData, and the configuration
                    // created above is dropped in favour of the converter's result.
                    return ConfigurationConverter.readConfigurationId(
                        furniture.defaultConfigId,
                        ConfigurationCreator.noOptionsProvider(),
                        tempThemes,
                        true
                    )
                }
            }
        }

        // Reached by the project path, the structure path and the furniture-only path.
        this.fillConfigurationsData(listOf(configuration))
        return configuration
    }

    /**
     * Expects the row columns in a fixed order: 1 furniture id, 2 project id, 3 creation date, 4
     * to 10 transformations, 11 theme, 12 assembly theme, 13 variant, 14 to 19 parametric data. No
     * row raises SQLDataException, and so does an unparseable date. A ConfigurationException from
     * the part loading deletes the row and returns null.
     */
    @Throws(SQLDataException::class)
    fun readConfiguration(id: Long): Configuration? {
        return configurationDao().observeItem(id).use { cursor ->
            try {
                if (cursor.moveToNext()) {
                    val furnitureId = cursor.getLong(1)
                    val predefinedProjectId = cursor.getLongOrNull(2)
                    val configuration = Configuration(
                        id,
                        DateFormatter.parseDate(cursor.getString(3))
                    )
                    configuration.setTransformations(
                        Transformations(
                            Translation(cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(6)),
                            Rotation(
                                cursor.getFloat(7),
                                cursor.getFloat(8),
                                cursor.getFloat(9),
                                cursor.getFloat(10)
                            )
                        )
                    )
                    val themeId = cursor.getLongOrNull(11)
                    val assemblyThemeId = cursor.getLongOrNull(12)
                    val variantId = cursor.getLongOrNull(13)
                    val parametricRawType = cursor.getStringOrNull(14)
                    // Built only when column 14 is not null. OPTIMUM_CLASSIC needs columns 15, 17,
                    // 18 and 19; OPTIMUM_OPTISSIME also needs 16. A missing value fails its !!
                    // with NullPointerException, and any other type raises
                    // IllegalArgumentException. Neither is caught by the ParseException handler,
                    // so both leave this method.
                    val parametricInformation: ParametricInformation? =
                        parametricRawType?.let { rawType ->
                            val parametricType = ParametricType.safeFromValue(rawType)
                            val hEaves = cursor.getIntegerOrNull(15)
                            val glassCount = cursor.getIntegerOrNull(16)

                            val maxHeaterConsumption = cursor.getFloatOrNull(17)
                            val maxHeaterPower = cursor.getFloatOrNull(18)
                            val maxHeaterHeight = cursor.getFloatOrNull(19)

                            when (parametricType) {
                                ParametricType.OPTIMUM_CLASSIC -> ParametricInformation.optimumClassic(
                                    maxHeaterConsumption!!,
                                    maxHeaterPower!!,
                                    maxHeaterHeight!!,
                                    hEaves!!
                                )

                                ParametricType.OPTIMUM_OPTISSIME -> ParametricInformation.optimumOptissime(
                                    maxHeaterConsumption!!,
                                    maxHeaterPower!!,
                                    maxHeaterHeight!!,
                                    hEaves!!,
                                    glassCount!!
                                )

                                else -> throw IllegalArgumentException(
                                    "Unsupported parametric information type $parametricType"
                                )
                            }
                        }
                    // Set before loadConfigurationParts runs, so the part loading sees the stored
                    // parametric data.
                    configuration.setParametricInformation(parametricInformation)

                    try {
                        this.loadConfigurationParts(
                            configuration,
                            furnitureId,
                            predefinedProjectId,
                            themeId,
                            assemblyThemeId,
                            variantId
                        )
                    } catch (e: ConfigurationException) {
                        e.printStackTrace()
                        // The stored row is deleted before null is returned, so the next read of
                        // this id finds no row and raises SQLDataException.
                        configurationDao().delete(configuration.id)
                        return null
                    }

                    configuration
                } else {
                    throw SQLDataException(
                        "No configuration matching the id : $id"
                    )
                }
            } catch (e: ParseException) {
                throw SQLDataException("Cannot retrieve the creation date for configuration $id")
            }
        }
    }

    /**
     * Fills a configuration whose row fields are already set. The order is furniture, project
     * origin, variant, then structure, then the assembly theme and accessories, and last the
     * dressing theme and shades. Structure, accessories and shades are loaded only when the
     * furniture has a structure id; shades also need configurable shades. ConfigurationException
     * is thrown only when the furniture id finds nothing.
     */
    @Throws(ConfigurationException::class)
    fun loadConfigurationParts(
        configuration: Configuration,
        furnitureId: Long,
        projectId: Long?,
        themeId: Long?,
        assemblyThemeId: Long?,
        variantId: Long?
    ) {
        configuration.setFurniture(delegate.furnitureData.findById(furnitureId))
        if (projectId != null) {
            // The project id is looked up as furniture, and this happens before the furniture null
            // check.
            configuration.predefinedProjectOrigin =
                delegate.furnitureData.findById(projectId)
        }
        if (configuration.furniture() == null) {
            throw ConfigurationException(
                "Cannot find furniture of configuration : " + configuration.id
            )
        }
        // The variant id is only recorded as pending on the furniture here.
        configuration.furniture().setPendingVariantId(variantId)
        val structureId = configuration.furniture().structureId ?: return
        configuration.setStructure(delegate.structureData.loadStructure(structureId))
        delegate.structureData.prepareStructures(
            listOf(configuration.structure()),
            configuration.requireCatalog()
        )
        // A stored assembly theme id is kept only when accessories are configurable. Example: id 5
        // with non-configurable accessories becomes null, and the default lookup below is used.
        val configuredAssemblyThemeId = if (assemblyThemeId == null ||
            configuration.furniture().accessoryConfig().isConfigurable
        ) {
            assemblyThemeId
        } else {
            null // accessories are not configurable.
        }
        var assemblyTheme: AssemblyTheme? = null
        if (configuredAssemblyThemeId != null) {
            val assemblyThemeData = delegate.assemblyThemeData
            val assemblyId = configuration.furniture().assemblyId()
            if (assemblyId != null) {
                val themeDao = assemblyThemeData.themeDao()
                val assemblyThemes: SortingOrder = configuration.requireCatalog().sorting().assemblyThemes
                // Searches by theme id and the furniture's assembly id, ordered by the catalog's
                // assembly-theme sorting, and reads only the first row.
                assemblyTheme = themeDao.searchEntries(
                    configuredAssemblyThemeId,
                    assemblyId.toLong(),
                    false,
                    assemblyThemes
                ).use { cursor ->
                    if (cursor.moveToNext()) {
                        assemblyThemeData.readAssemblyTheme(
                            cursor,
                            configuration,
                            AssemblyTheme.AssemblyThemeTempData()
                        )
                    } else {
                        null
                    }
                }
            }
        }

        // Fallback when no id was stored, the id was dropped, the furniture has no assembly id, or
        // the search found no row.
        if (assemblyTheme == null) {
            assemblyTheme = delegate.assemblyThemeData.findAssemblyTheme(configuration)
        }
        if (assemblyTheme != null) {
            configuration.assemblyThemeInstance().loadAtInitialization(assemblyTheme)
        }
        // Child rows: 0 key, 1 accessory id, 2 parent instance id, 3 target id, 4 part type label,
        // 5 part information type, 6 level, 7 to 13 transformations.
        configurationDao().observeByParent(configuration.id).use { cursor ->
            val accessoriesParts = ArrayList<Accessory>()
            while (cursor.moveToNext()) {
                var key = cursor.getLong(0)
                val id = cursor.getLong(1)
                val parentId = cursor.getLong(2)

                val targetId = cursor.getLong(3)
                val partTypeLabel = cursor.getStringOrNull(4)
                val partInformationType = cursor.getStringOrNull(5)
                val level = cursor.getLong(6)

                // Without an assembly id on the furniture every row is skipped, so no stored
                // accessory is loaded.
                val assemblyId = configuration.furniture().assemblyId() ?: continue
                // A zero key means none was stored. The key is derived from parent id, type label,
                // level, assembly id and target id, passed in that order to hashAccessoryKey's
                // parameters.
                if (key == 0L) {
                    key = hashAccessoryKey(
                        parentId,
                        partTypeLabel,
                        level,
                        assemblyId.toLong(),
                        targetId
                    )
                }
                val accessory = delegate.accessoryData.findAccessory(
                    configuration,
                    id,
                    relationshipId = key,
                    partLocation = PartInstance.PartLocation(
                        level,
                        parentId,
                        PartInstance.PartTarget.fromAsList(partTypeLabel, partInformationType)
                    ),
                    partCompatibility = PartInstance.PartCompatibility(
                        assemblyId.toLong(),
                        targetId
                    )
                )
                // Rows for which findAccessory returns null are dropped without an error.
                if (accessory != null) {
                    accessory.setTransformations(
                        Transformations(
                            Translation(cursor.getFloat(7), cursor.getFloat(8), cursor.getFloat(9)),
                            Rotation(
                                cursor.getFloat(10),
                                cursor.getFloat(11),
                                cursor.getFloat(12),
                                cursor.getFloat(13)
                            )
                        )
                    )
                    accessoriesParts.add(accessory)
                }
            }

            // Construction data is filled for the whole batch before sorting; the display loop
            // below then stores the accessories in sorted order.
            delegate.accessoryData.fillConstructionData(
                accessoriesParts,
                configuration.requireCatalog()
            )
            PartsUtils.sortAccessories(accessoriesParts)

            // Displays only the accessories whose target exists on their parent.
            accessoriesParts.forEach { accessory: Accessory ->
                val modifiable = configuration.modifiableForInstanceId(
                    accessory.relationship().location().parentId,
                    false
                )
                if (modifiable != null) {
                    // The parent's accessory targets are keyed by target id. An accessory whose
                    // parent instance or target no longer exists is loaded but not displayed.
                    val targets: Map<Long, *> = modifiable.targets<com.talrerel.quadenix.core.model.objects.server.BaseTarget>(Modifiable.ModifiableType.ACCESSORIES)
                    if (targets.containsKey(accessory.relationship().compatibility().targetId)) {
                        configuration.storeDisplayedPart(accessory, true)
                    }
                }
            }
            // Displays the accessories that are not stored yet.
            PartsUtils.missingAccessories(configuration, ConfigurationCreator.noOptionsProvider().value)
                .forEach { missingAccessory ->
                    configuration.storeDisplayedPart(missingAccessory, true)
                }
        }

        // Skip if no configurable shades.
        if (!configuration.furniture().shadeConfig().isConfigurable) {
            // Without configurable shades, neither stored shades nor missing shades are added.
            return
        }

        var dressingTheme: Theme? = null

        // A stored theme id is tried first; a null id, or an id findTheme cannot resolve, falls
        // back to findDressingTheme.
        if (themeId != null) {
            dressingTheme = delegate.dressingThemeData.findTheme(
                configuration,
                themeId
            )
        }

        if (dressingTheme == null) {
            dressingTheme =
                delegate.dressingThemeData.findDressingTheme(configuration)
        }
        if (dressingTheme != null) {
            configuration.themeInstance().loadAtInitialization(dressingTheme)
        }

        // Looking for shades matching.
        configurationDao().observeById(configuration.id).use { cursor ->
            while (cursor.moveToNext()) {
                var shade: Shade? = null
                val shadeId = cursor.getLong(1)
                if (shadeId != 0L) {
                    val parentId = cursor.getLong(4)
                    val modifiable = configuration.modifiableForInstanceId(parentId, false)

                    if (modifiable != null) {
                        val zoneId = cursor.getLong(2)
                        val dressingId: Long? = configuration.furniture().dressingId()
                        // The zone must be a shade target of the parent instance, and the
                        // furniture must have a dressing id; otherwise the row adds nothing.
                        if (modifiable.targets<Zone>(Modifiable.ModifiableType.SHADES)
                                .containsKey(zoneId) && dressingId != null
                        ) {
                            var partKey = cursor.getLong(0)
                            val level = modifiable.level()
                            if (partKey == 0L) {
                                // Same derivation as for accessories, with no type label, the
                                // parent instance's level and the dressing id and zone id as
                                // compatibility.
                                partKey = hashAccessoryKey(
                                    parentId,
                                    null,
                                    level,
                                    dressingId,
                                    zoneId
                                )
                            }
                            val partInstance = PartInstance.from(
                                partKey,
                                PartInstance.PartLocation(
                                    level,
                                    parentId,
                                    PartInstance.PartTarget.from(
                                        Zone.materialIdsFromString(cursor.getString(3))
                                    )
                                ),
                                PartInstance.PartCompatibility(
                                    dressingId,
                                    zoneId
                                )
                            )
                            // The shade is sized against the surface of the parent instance it
                            // fills.
                            shade = delegate.shadeData.findShade(
                                configuration,
                                shadeId,
                                instance = partInstance,
                                surfaceToFill = modifiable.surface()
                            )
                        }
                    }
                }
                if (shade != null) {
                    configuration.storeDisplayedPart(shade, true)
                    // The opaque and rotated flags go on the instance state for the shade's parent
                    // id, not on the shade; the rotation offset goes on the shade and may be null.
                    val state: InstanceState = configuration.instanceState(
                        shade.relationship().location().parentId
                    )
                    state.setOpaque(cursor.getBoolean(5))
                    state.setRotated(cursor.getBoolean(6))
                    shade.rotationOffset = cursor.getFloatOrNull(7)
                }
            }
        }

        // Runs after all stored shades are placed, so only shades still missing are added.
        PartsUtils.missingShades(configuration, ConfigurationCreator.noOptionsProvider().value).forEach { missingShade ->
            configuration.storeDisplayedPart(missingShade, true)
        }
    }

    /**
     * Gathers the accessories, shades, furniture, structures and projects of all given
     * configurations so each is filled in one batch call. Example catalogs: ids 3 and 3 keep
     * catalog 3; ids 3 and 4 use the primary catalog. Projects whose file cannot be resolved are
     * removed from every configuration that uses them.
     */
    fun fillConfigurationsData(configurations: Collection<Configuration>) {
        val accessories = mutableListOf<Accessory>()
        val shades = mutableListOf<Shade>()
        val furnitures = mutableListOf<Furniture>()
        val structures = mutableListOf<Structure>()
        val projects = mutableListOf<PredefinedProject>()

        val configToProject: MutableMap<Long, MutableList<Configuration>> = mutableMapOf()
        var loadFullCatalog = false
        var catalog: Catalog? = null
        for (configuration: Configuration in configurations) {
            accessories.addAll(configuration.accessories().values)
            shades.addAll(configuration.shades().values)

            // The project origin is also furniture, so it is filled with the configuration's own
            // furniture.
            configuration.furniture()?.let { furnitures.add(it) }
            configuration.predefinedProjectOrigin?.let { furnitures.add(it) }
            configuration.predefinedProject()?.let { project: PredefinedProject ->
                projects.add(project)

                val id = project.id()
                // Groups configurations by project id; the project list gets one entry per
                // configuration, so a shared project can appear more than once.
                var list: MutableList<Configuration>? = configToProject[id]
                if (list == null) {
                    list = ArrayList()
                    configToProject[id] = list
                }
                list.add(configuration)
            }
            configuration.structure()?.let { structures.add(it) }

            // Only configurations with furniture take part in the catalog comparison; once two
            // catalog ids differ, no further catalogs are compared.
            if (!loadFullCatalog && configuration.hasFurniture()) {
                if (catalog == null) {
                    catalog = configuration.requireCatalog()
                } else if (catalog.id != configuration.requireCatalog().id) {
                    // Many catalogs. We need to load them all.
                    loadFullCatalog = true
                }
            }
        }

        // Also taken when no configuration had furniture, which leaves catalog null.
        if (loadFullCatalog || catalog == null) {
            catalog = delegate.catalogData.findPrimaryCatalog(false)
        }

        delegate.furnitureData.fillDetails(furnitures, FillMode.ALL)
        val projectAccess: OptionDataAccess =
            delegate.getOrCreate(DataLayerRegistry.DataLayerType.PREDEFINED_PROJECT) as OptionDataAccess

        val invalidProjects: MutableSet<Long> = mutableSetOf()
        // Documents are attached before projectFile is read below.
        DataLayerRegistry.documentData.attachDocuments(projects)
        projects.forEach { project ->
            runCatching {
                // Any failure in reading the project file or resolving it through Model.files()
                // marks the project id invalid.
                val document: Document = project.projectFile()
                Model.files().file(document)
            }
                .onFailure { invalidProjects.add(project.id()) }
        }
        // Cancel all configurations referencing to a missing project.
        invalidProjects
            .mapNotNull { configToProject[it] }
            .forEach { projectConfigurations ->
                projectConfigurations.forEach { configuration -> configuration.setPredefinedProject(null) }
            }

        val structureData = delegate.structureData
        // Throws NullPointerException if findPrimaryCatalog returned null.
        val requiredCatalog: Catalog = catalog!!
        val fillMode = FillMode.ALL
        // fillMode is fixed to ALL here, so these flags take the values ALL defines. Structure
        // documents are attached before the structures are prepared, and target documents after.
        if (fillMode.fillOther) {
            DataLayerRegistry.documentData.attachDocuments(structures)
        }
        if (fillMode.fillConstructionData) {
            structureData.prepareStructures(structures, requiredCatalog)
        }
        if (fillMode.fillOther) {
            TargetLoader.attachTargetDocuments(structureData.delegate, structures)
        }
        // Accessories and shades of all configurations are filled after the structures, with the
        // same catalog and fill mode.
        delegate.accessoryData.fillAccessories(
            accessories,
            requiredCatalog,
            fillMode
        )
        delegate.shadeData.fillShadeDetails(
            shades,
            fillMode,
            true
        )
    }

    /**
     * Combines the values like a hash code in Int arithmetic, which wraps on overflow. Example: 1,
     * null, 2, 3, 4 gives partHash (1*31+0)*31+2 = 963 and compatibilityHash 3*31+4 = 97. The
     * result is abs(963*31+97) = 29950. compatibilityId keeps only its low 32 bits, and different
     * inputs can give the same key.
     */
    fun hashAccessoryKey(
        accessoryId: Long,
        partType: String?,
        relationshipId: Long?,
        configurationId: Long,
        compatibilityId: Long
    ): Long {
        val partHash = ((accessoryId xor (accessoryId ushr 32)).toInt() * 31 +
            (partType?.hashCode() ?: 0)) * 31 +
            (relationshipId?.hashCode() ?: 0)
        val compatibilityHash =
            ((configurationId ushr 32) xor configurationId).toInt() * 31 + compatibilityId.toInt()
        return abs(partHash * 31L + compatibilityHash.hashCode())
    }

    /**
     * Thrown by loadConfigurationParts when the furniture is missing; readConfiguration catches
     * it, deletes the row and returns null.
     */
    class ConfigurationException(detailMessage: String) : Exception(
        detailMessage
    )
}
