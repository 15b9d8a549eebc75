/*
 * Answers the configuration engine's requests for configurations, parts, themes and their data by
 * forwarding each one to the loaders held in DataLayerRegistry, keeping no state of its own beyond
 * the fill options fixed at construction. Fill calls apply those options, while part lookups
 * choose between reference and config-choice matching from the part description. Registration and
 * diff hooks do nothing, and batched filling is always reported as supported. The companion builds
 * shared instances lazily from errorHandler, which must be assigned before the first instance is
 * read.
 */
package app.configuration.creation

import app.accessories.FurnitureDataSource
import app.data.row.DataLayerRegistry
import app.functional.Function
import app.util.Pair2

import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.interfaces.ConfigurationCreator
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Theme

/**
 * Implementation of [ConfigurationCreator]
 * Simply delegates to the loaders of [DataLayerRegistry].
 *
 * Shared instances are provided lazily by the companion object; [errorHandler] must be set before using them.
 */
class QuadenixConfigurationCreator
/**
 * The three fill options only shape the fill calls below, and errorCallback receives each error
 * passed to onNonFatalError.
 */
constructor(
    private val errorCallback: (Throwable) -> Unit,
    private val accessoryFillMode: FillMode = FillMode.ALL,
    private val shadeFillMode: FillMode = FillMode.ALL,
    private val fillAllShades: Boolean = false,
) : ConfigurationCreator {
    override fun onNonFatalError(error: Throwable) {
        errorCallback(error)
    }

    override fun createConfiguration(
        furnitureId: Long?,
        productReference: String,
        themeCreators: List<Function<Configuration, Theme>>?,
        asDefault: Boolean,
    ): Configuration {
        val loader = DataLayerRegistry.configurationData
        // Each Java-style Function is wrapped in a Kotlin lambda that calls it, so a null
        // themeCreators list stays null rather than becoming empty.
        val theme: List<(Configuration) -> Theme>? =
            themeCreators?.map {
                { configuration: Configuration -> it.call(configuration) }
            }
        val furnitureDataSource = loader.delegate.furnitureData
        // The query matches the optional id (a one-element list, or null when no id is given) and
        // the product reference, includes rooms and sorts by name ascending; use closes the cursor
        // even if reading throws.
        val furniture =
            furnitureDataSource
                .queryCursor(
                    ids = furnitureId?.let(::listOf),
                    references = listOf(productReference),
                    included = FurnitureDataSource.RoomInclusion.INCLUDE_ROOMS,
                    order = SortingOrder.NAME_ASC,
                ).use {
                    // Only the first matching row is read; when nothing matches, furniture stays
                    // null and is still passed on to buildConfiguration.
                    if (it.moveToNext()) {
                        furnitureDataSource.readFurniture(
                            Furniture.FurnitureTempData(),
                            it,
                            emptyMap(),
                        )
                    } else {
                        null
                    }
                }
        return loader.buildConfiguration(furniture, theme, null, false, asDefault)
    }

    // No diffing and no part tracking: the three registration hooks below ignore their input.
    override fun needsDiff() = false

    override fun clearRegisteredParts() {}

    override fun registerNewPart(newParts: Map<Pair2<ConfigurationPartType, Long>, BasePart<*, *>>) {}

    override fun registerRemovedParts(removedParts: Map<Pair2<ConfigurationPartType, Long>, BasePart<*, *>>) {}

    override fun createPart(
        target: Configuration,
        partToDisplay: PartToDisplay,
    ): BasePart<*, *>? {
        val id = partToDisplay.partId
        // usesConfigChoice decides how partAsText is read, so at most one of reference and
        // configReference is non-null; for example, usesConfigChoice true with text X gives
        // reference null and configReference X.
        val reference = if (partToDisplay.usesConfigChoice) null else partToDisplay.partAsText
        val configReference = if (partToDisplay.usesConfigChoice) partToDisplay.partAsText else null
        // type!! throws NullPointerException when the part has no type; as an expression, the when
        // must cover every ModifiableType value, so it has no else branch.
        return when (partToDisplay.type!!) {
            // Accessories are matched using the part instance's location and compatibility.
            Modifiable.ModifiableType.ACCESSORIES ->
                DataLayerRegistry.accessoryData.findAccessory(
                    target, id, reference, configReference,
                    partLocation = partToDisplay.partInstance.location(),
                    partCompatibility = partToDisplay.partInstance.compatibility(),
                )
            // Shades also receive the instance itself and the surface of its parent to fill.
            Modifiable.ModifiableType.SHADES ->
                DataLayerRegistry.shadeData.findShade(
                    target,
                    id,
                    reference = reference,
                    configChoice = configReference,
                    instance = partToDisplay.partInstance,
                    surfaceToFill = partToDisplay.parent.surface(),
                )
        }
    }

    override fun isPartAvailable(
        target: Configuration,
        partToDisplay: PartToDisplay,
    ): Boolean {
        val id = partToDisplay.partId
        val reference = if (partToDisplay.usesConfigChoice) null else partToDisplay.partAsText
        val configReference = if (partToDisplay.usesConfigChoice) partToDisplay.partAsText else null
        // Stays false unless the query returns a row whose first column is true.
        var result = false
        when (partToDisplay.type!!) {
            Modifiable.ModifiableType.ACCESSORIES -> {
                val accessoryLoader = DataLayerRegistry.accessoryData
                // Unlike createPart, a part with no id, reference or config choice is rejected
                // here with IllegalArgumentException before any query runs.
                require(id != null || reference != null || configReference != null) {
                    "Accessory should be identified at least by id, reference or config choice !"
                }
                // use closes the cursor; an empty result counts as unavailable.
                accessoryLoader.accessoryRepository
                    .findPart(id, reference, configReference, partToDisplay.partInstance)
                    .use { result = it.moveToNext() && it.getBoolean(0) }
            }
            Modifiable.ModifiableType.SHADES -> {
                val shadeLoader = DataLayerRegistry.shadeData
                require(id != null || reference != null || configReference != null) {
                    "Shade should be identified at least by id, reference or config choice !"
                }
                // Shades run the same check through shadeQueries with the same arguments.
                shadeLoader.shadeQueries()
                    .findPartConfig(id, reference, configReference, partToDisplay.partInstance)
                    .use { result = it.moveToNext() && it.getBoolean(0) }
            }
        }
        return result
    }

    override fun fillConfigurationData(configurations: List<Configuration>) {
        DataLayerRegistry.configurationData.fillConfigurationsData(configurations)
    }

    override fun fillAccessoryData(
        catalog: Catalog,
        accessories: List<Accessory>,
    ) {
        // Uses the accessory fill mode chosen at construction.
        DataLayerRegistry.accessoryData.fillAccessories(accessories, catalog, accessoryFillMode)
    }

    override fun fillConstructionData(
        catalog: Catalog,
        accessories: List<Accessory>,
    ) {
        // Always CONSTRUCTION_ONLY, whatever accessoryFillMode holds, so every instance fills
        // construction data the same way.
        DataLayerRegistry.accessoryData.fillAccessories(accessories, catalog, FillMode.CONSTRUCTION_ONLY)
    }

    override fun fillShadesData(
        catalog: Catalog,
        shades: List<Shade>,
    ) {
        // Passes fillAllShades alongside the shade fill mode chosen at construction.
        DataLayerRegistry.shadeData.fillShadeDetails(shades, shadeFillMode, fillAllShades)
    }

    override fun onConfigurationReady(configuration: Configuration) {
        // Refills only the ready configuration, through the same loader call as
        // fillConfigurationData.
        DataLayerRegistry.configurationData.fillConfigurationsData(listOf(configuration))
    }

    // Passes an empty search output in place of a real search.
    override fun getShadesForZoneNow(
        configuration: Configuration,
        partInstance: PartInstance,
        fillMode: FillMode,
    ): List<Shade> =
        DataLayerRegistry.shadeData
            .listShadesFor(
                configuration, ShadeSearch.ShadeSearchOutput.empty(), partInstance, fillMode,
            )

    override fun getAccessoriesForLocationNow(
        configuration: Configuration,
        partInstance: PartInstance,
        fillMode: FillMode,
    ): List<Accessory> =
        DataLayerRegistry.accessoryData
            .findAccessories(
                configuration,
                partInstance.location(),
                partInstance.compatibility(),
                fillMode,
            )

    override fun createTheme(
        configuration: Configuration,
        id: Long?,
        reference: String?,
    ): Theme? =
        DataLayerRegistry.dressingThemeData
            .findTheme(configuration, id, reference)

    // Lists themes with an empty search output and a null third argument.
    override fun dressingThemes(configuration: Configuration): List<Theme> =
        DataLayerRegistry.dressingThemeData
            .listDressingThemes(configuration, ShadeSearch.ShadeSearchOutput.empty(), null)

    // Always true for every instance, whatever its fill options.
    override fun useBatchedFill(): Boolean {
        return true
    }

    companion object {
        /**
         * Read by each lazy initializer below when its instance is first requested; reading one
         * before this is assigned throws UninitializedPropertyAccessException, and later
         * reassignment does not reach instances already built.
         */
        lateinit var errorHandler: (Throwable) -> Unit

        /**
         * allOptionsProvider returns the instance with fillAllShades set, and shadeOnlyProvider
         * returns the one built by noOptionsCreatorProviderAlt.
         */
        fun allOptionsProvider() = shadeCreatorProvider

        fun noOptionsProvider() = noOptionsCreatorProvider

        fun defaultProvider() = defaultCreatorProvider

        fun shadeOnlyProvider() = noOptionsCreatorProviderAlt

        /**
         * defaultInstance is the NO_OPTIONS creator and alternateInstance the one with default
         * settings; reading either creates it on first use.
         */
        fun defaultInstance() = noOptionsProvider().value

        fun alternateInstance() = defaultProvider().value

        /**
         * Uses the constructor defaults, FillMode.ALL for both fill options and fillAllShades
         * false; Kotlin's default lazy is synchronized, so each instance is built once even across
         * threads.
         */
        private val defaultCreatorProvider: Lazy<QuadenixConfigurationCreator> =
            lazy {
                QuadenixConfigurationCreator(
                    errorHandler,
                )
            }
        /**
         * Same as the default instance except that fillAllShades is true.
         */
        private val shadeCreatorProvider: Lazy<QuadenixConfigurationCreator> =
            lazy {
                QuadenixConfigurationCreator(
                    errorHandler,
                    fillAllShades = true,
                )
            }
        /**
         * NO_OPTIONS for both accessories and shades.
         */
        private val noOptionsCreatorProvider: Lazy<QuadenixConfigurationCreator> =
            lazy {
                QuadenixConfigurationCreator(
                    errorHandler,
                    accessoryFillMode = FillMode.NO_OPTIONS,
                    shadeFillMode = FillMode.NO_OPTIONS,
                )
            }
        /**
         * Same settings as noOptionsCreatorProvider but a separate Lazy, so it yields a distinct
         * instance.
         */
        private val noOptionsCreatorProviderAlt: Lazy<QuadenixConfigurationCreator> =
            lazy {
                QuadenixConfigurationCreator(
                    errorHandler,
                    accessoryFillMode = FillMode.NO_OPTIONS,
                    shadeFillMode = FillMode.NO_OPTIONS,
                )
            }
    }
}
