package app.generator

import app.contract.GeneratorContract
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.Modifiable.ModifiableType.ACCESSORIES
import com.talrerel.quadenix.core.model.interfaces.Modifiable.ModifiableType.SHADES
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import util.ChoiceUtils
import app.util.Pair2

/**
 * Generates configuration possibilities as described by a [GeneratorContract].
 *
 * @param contract The contract for the current generation execution.
 */
class ConfigurationGenerator(val contract: GeneratorContract) {

    /**
     * Emits one configuration for each accessory available at [location] of [target].
     *
     * @return true when at least one configuration has been emitted.
     */
    suspend fun emitAccessoryConfigurations(
        contract: GeneratorContract,
        collector: FlowCollector<Configuration>,
        configuration: Configuration,
        target: Modifiable?,
        location: AssemblyLocation,
    ): Boolean {
        val accessories = contract.creator.getAccessoriesForLocationNow(
            configuration,
            PartInstance.from(configuration, target, location),
            FillMode.CONSTRUCTION_ONLY,
        )

        // Stays false when the location has no accessory, so nothing is emitted.
        var emitted = false
        accessories.forEach { accessoryEntity ->

            // Construct candidate configuration
            val configurationTemp = configuration.copy()
            // Each accessory gets its own copy, so candidates never share parts.
            configurationTemp.storeDisplayedPart(accessoryEntity, true)

            if (contract.structureOnly) {
                // Fill accessories and shades
                PartsUtils.defaultPartsOnAccessoryLoad(
                    configurationTemp,
                    contract.creator,
                    accessoryEntity,
                    null,
                    emptyList(),
                    false,
                    ModelConfiguration.isApproximativeAccessoryMatchingEnabled,
                ).forEach { part ->
                    if (contract.structureOnly && (part.partType() == ConfigurationPartType.accessory)) configurationTemp.storeDisplayedPart(part as Accessory, true)
                    // Shades are stored here only when the shade level will not generate them, and
                    // only if their parent instance exists in this candidate.
                    if (!contract.shadeMode.includeShades && part.partType() == ConfigurationPartType.shade) {
                        if (configurationTemp.modifiableForInstanceId(part.relationship().location().parentId, false) != null) {
                            configurationTemp.storeDisplayedPart(part as Shade, true)
                        }
                    }
                }
            }
            // Set before emit, so it is true even if the collector throws after receiving the
            // configuration.
            emitted = true
            collector.emit(configurationTemp)
        }
        return emitted
    }

    /**
     * Return the [shades] list filtered with [GeneratorContract] constraints.
     */
    fun filterShades(shades: Collection<Shade>): List<Shade> =
        shades.filter { shade: Shade ->
            val internalReference = shade.internalReference()

            // whitelist does not include the current shade -> exclude
            if ((contract.shadeWhitelist.isNotEmpty() && internalReference !in contract.shadeWhitelist) ||
                // blacklist includes the current shade -> exclude
                internalReference in contract.shadeBlacklist
            ) return@filter false
            // Kept: no whitelist or listed in it, and not blacklisted.
            true
        }

    fun GeneratorContract.configurationsFromAccessories(
        initial: Configuration,
        parent: Configuration,
        accessoryIdsToProcess: MutableSet<Long>,
        accessoryFilter: ((Accessory) -> Boolean)? = null,
    ): Flow<Configuration> {
        // The id is added to accessoryIdsToProcess before the filter runs, so an accessory
        // rejected by accessoryFilter is still marked processed and is skipped by later calls that
        // share the same set.
        val accessories = parent.accessories().values.filterAccessories().mapNotNull { accessory ->
            if (accessoryIdsToProcess.contains(accessory.id())) {
                // we already processed this accessory, we need to ignore it
                return@mapNotNull null
            }
            accessoryIdsToProcess.add(accessory.id())
            if (accessoryFilter != null && !accessoryFilter(accessory)) {
                // ignore accessory rejected by the filter
                return@mapNotNull null
            }
            accessory
        }

        val accessoriesAndTheirParent = accessories
            .map { accessory ->
                val modifiable = parent.modifiableForInstanceId(accessory.relationship().location().parentId, false)!!
                Pair(modifiable, accessory)
            }
        val flow = ConfigurationsFromAccessoriesFlow(
            source = accessoriesAndTheirParent.asFlow(),
            baseConfiguration = initial,
            generationParams = this,
        )
        // When shades are included, each accessory configuration is expanded into its shade
        // possibilities, flagged as nested.
        return if (shadeMode.includeShades) {
            flow.flatMapMerge { configuration: Configuration ->
                shadeLevel(configuration, nested = true)
            }
        } else flow
    }

    fun emptyConfiguration(contract: GeneratorContract): Configuration {
        var configuration = contract.initialConfiguration
        if (configuration == null) {
            configuration = contract.creator.createConfiguration(
                /*sku*/
                contract.sku,
                /*user*/
                contract.user,
                /*config*/
                null,
                /*saveImmediately*/ true,
            )
        }
        // Not null here: either the contract's own initialConfiguration, returned as the same
        // object rather than a copy, or a newly created one.
        configuration!!.clearConfig()
        return configuration
    }

    fun Collection<Accessory>.filterAccessories(
        accessory: Accessory? = null,
    ): List<Accessory> =
        filter {
            val internalReference = it.internalReference()

            // whitelist does not include the current accessory -> exclude
            if (contract.accessoryWhitelist.isNotEmpty() && internalReference !in contract.accessoryWhitelist) false
            // the current accessory is blacklisted -> exclude
            else if (internalReference in contract.accessoryBlacklist) false
            else if (accessory != null) { // the accessory came from a parent, starting with the patriarch
                // locations -> (accessory id, location)[] in the configuration tree,
                // e.g all instances of the given accessory in the tree
                val locations: LinkedHashSet<Pair2<Long, AssemblyLocation>> = linkedSetOf()
                // Fills locations with (id, location) pairs along the parent chain. The linked set
                // keeps chain order and drops repeated pairs.
                accessory.parentLocationChain(locations)
                // complicated filtering, we check to which instance of the given accessory it's compatible
                val compatibilities: MutableList<Pair2<Long, AssemblyLocation>> = mutableListOf()

                locations.forEach allParentLocations@{ allParentLocations: Pair2<Long, AssemblyLocation> ->
                    val accessoryCompatibleLocationsRelativeToParentLocation = it.allCompatibleLocations(listOf(allParentLocations.second))

                    // Parent locations the candidate cannot attach to are ignored.
                    if (accessoryCompatibleLocationsRelativeToParentLocation.isEmpty()) return@allParentLocations

                    compatibilities.add(allParentLocations)
                }
                // the current accessory is not compatible with any given accessory instance -> keep.
                if (compatibilities.isEmpty()) return@filter true

                for (allParentLocations in compatibilities) {
                    val parentId = allParentLocations.first
                    val parentLocation = allParentLocations.second
                    // A null configuration() or an unknown parent id skips that instance instead
                    // of excluding the accessory.
                    val modifiable = it.configuration()?.modifiableForInstanceId(parentId, false)
                    // the current accessory is available on a compatible instance -> exclude
                    if (modifiable != null && contract.creator.isPartAvailable(
                            it.configuration(),
                            PartToDisplay.fromId(
                                ACCESSORIES,
                                PartInstance.from(it.configuration(), modifiable, parentLocation),
                                modifiable,
                                it.id(),
                            ),
                        )
                    ) {
                        // Available on at least one compatible instance is enough to exclude it.
                        return@filter false
                    }
                }

                true
            } else {
                true
            }
        }

    suspend fun generate(): Flow<Configuration> {
        // Exhaustive over Type, so a new type needs its own branch here.
        return when (contract.type) {
            GeneratorContract.Type.ACCESSORIES -> generateAccessoryPossibilities(contract)
            GeneratorContract.Type.MODULES_PAIRING -> generateModulesPairing(contract)
            GeneratorContract.Type.POSSIBILITIES -> generatePossibilities(contract)
            // Theme possibilities are produced only when the flow is collected.
            GeneratorContract.Type.THEMES -> flow(GenerateThemePossibilitiesLambda(contract))
        }
    }

    /**
     * Generation implementation used for the {@link Type#ACCESSORIES} generation type.
     *
     * @param contract The generation execution parameters.
     * @return A stream of generated possibilities.
     */
    suspend fun generateAccessoryPossibilities(contract: GeneratorContract): Flow<Configuration> {
        // Built as POSSIBILITIES so the nested generator lists models. The caller's contract stays
        // with the transform.
        val alternativeContract = GeneratorContract(
            contract.sku,
            contract.user,
            contract.initialConfiguration,
            GeneratorContract.Type.POSSIBILITIES,
            contract.creator,
            contract.partsUtil,
        )

        alternativeContract.applyAccessoryMode(GeneratorContract.AccessoryMode.SIMPLEST)
        alternativeContract.structureOnly = true
        // Emptied so the whitelist and blacklist do not restrict the nested generation.
        alternativeContract.accessoryWhitelist.clear()
        alternativeContract.accessoryBlacklist.clear()

        val parent = emptyConfiguration(contract)
        // One set for the whole stream, shared by every transform instance.
        val accessorySet: MutableSet<Long> = mutableSetOf()
        val configurationsFromModels = ConfigurationGenerator(alternativeContract).generate()

        return configurationsFromModels.flatMapMerge(
            transform = GenerateAccessoryPossibilitiesSuspend(this, contract, parent, accessorySet),
        )
    }

    /**
     * Generation implementation used for the {@link Type#MODULES_PAIRING} generation type.
     *
     * @param contract The generation execution parameters.
     * @return A stream of generated possibilities.
     */
    suspend fun generateModulesPairing(contract: GeneratorContract): Flow<Configuration> {
        val alternativeContract = GeneratorContract(
            contract.sku, contract.user, contract.initialConfiguration,
            type = GeneratorContract.Type.POSSIBILITIES,
            creator = contract.creator,
            partsUtil = contract.partsUtil,
        ).apply {
            // Modules pairing needs structure only: no shades, the simplest accessories, and
            // recursion stops at the first modular accessory.
            applyShadeMode(GeneratorContract.ShadeMode.NONE)
            applyAccessoryMode(GeneratorContract.AccessoryMode.SIMPLEST)
            stopOnModularAccessory = true
            structureOnly = true
        }

        val parent = emptyConfiguration(contract)
        val accessorySet: MutableSet<Long> = mutableSetOf()
        val configurationsFromModels = ConfigurationGenerator(alternativeContract).generate()

        val stream = configurationsFromModels
            .flatMapMerge(transform = GenerateModulesPairingSuspend(this, contract, parent, accessorySet))
            .flatMapMerge(transform = ModulesPairingConfigurationSuspend(this, contract))

        return if (!contract.creator.useBatchedFill()) {
            stream
        } else {
            // Batched fill collects the whole stream into memory, fills all configurations in one
            // call, then re-emits them; nothing is emitted before the source completes.
            stream.toList().also {
                contract.creator.fillConfigurationData(it)
            }.asFlow()
        }
    }

    /**
     * Generation implementation used for the {@link Type#POSSIBILITIES} generation type.
     *
     * @param contract The generation execution parameters.
     * @return A stream of generated possibilities.
     */
    suspend fun generatePossibilities(contract: GeneratorContract): Flow<Configuration> {
        val parent = contract.initialConfiguration
            ?: if (!contract.accessoryMode.includeAccessories && contract.structureOnly) {
                contract.creator.createConfiguration(
                    contract.sku,
                    contract.user,
                    // config
                    null,
                    true,
                ).also {
                    for (part in PartsUtils.defaultPartsOfEmptyConfiguration(it, contract.partsUtil)) {
                        it.storeDisplayedPart(part, true)
                    }
                }
            } else {
                contract.creator.createConfiguration(
                    contract.sku,
                    contract.user,
                    // config
                    null,
                    // Do not save the configuration
                    false,
                )
            }
        // The parent is filled before its structure is checked.
        if (contract.creator.useBatchedFill()) {
            contract.creator.fillConfigurationData(mutableListOf(parent))
        }
        // no structure -> no configurations
        if (parent.structure() == null) return emptyFlow()
        // coroutine is inactive -> no configurations
        if (!currentCoroutineContext().isActive) return emptyFlow()

        val stream = contract.processAccessoryLevel(parent)

        return if (!contract.creator.useBatchedFill()) {
            stream
        } else {
            // Same batching as in generateModulesPairing: all results are held in memory before
            // the single fill.
            stream.toList().also {
                contract.creator.fillConfigurationData(it)
            }.asFlow()
        }
    }

    /**
     * Combine the parts available for the target at [listIndex] with the following targets,
     * then call [next] on each of the results.
     *
     * @param parent The configuration used to generate this call result
     * @param level The current accessory level
     * @param targets The targets and their available parts
     * @param previous The part chosen for each previous target
     * @param combinatorics Tell if every combination must be generated
     * @param listIndex Index of the current target in [targets]
     * @param next Generates the configurations of the next level
     */
    suspend fun <T : BaseTarget, P : BasePart<*, *>> combinePartPossibilities(
        parent: Configuration,
        level: Long,
        targets: List<Pair2<T, List<P>>>,
        previous: MutableMap<T, P> = LinkedHashMap(),
        combinatorics: Boolean,
        listIndex: Int = 0,
        next: suspend (Configuration, Long) -> Flow<Configuration>,
    ): Flow<Configuration> {
        // Without combinatorics the targets are handled by PartPossibilitiesFlow instead of the
        // recursive fork below.
        if (!combinatorics) {
            return flow(PartPossibilitiesLevelFlowSuspend(targets, parent, next, level))
        }
        // Requires listIndex < targets.size, so targets must not be empty here; both callers check
        // that before calling.
        val current = targets[listIndex]
        val target = current.first
        val partList = current.second
        // One target with no part yields no configuration for the whole combination, not just for
        // that target.
        if (partList.isEmpty()) {
            return emptyFlow()
        }
        // an auto applied target reuses the part chosen for a linked previous target
        val unique = if (target.autoApplyEverywhere()) {
            // An auto-applied target follows the first earlier target linked to it. It takes the
            // part with the same id, or else one with the same config choices. If neither exists,
            // unique stays null and every part is forked.
            previous.keys.firstOrNull { key ->
                key.shouldLinkAutoApplyTo(target).first
            }?.let {
                previous[it]?.let { original ->
                    partList.firstOrNull { it.id() == original.id() }
                        ?: partList.firstOrNull { ChoiceUtils.sameChoices(it.configChoices, original.configChoices) }
                }
            }
        } else null

        val nextLevel = NextTargetLambda(listIndex, targets, this, level, combinatorics, next)

        if (unique != null) {
            // Add last available part and go to next level
            parent.storeDisplayedPart(unique, true)
            return nextLevel(parent, previous)
        }
        // Each part is forked on Dispatchers.Default; all branches are awaited, then their flows
        // are merged, so output order across parts is not fixed.
        return withContext(
            Dispatchers.Default,
            PartPossibilitiesCombinateSuspend(partList, parent, previous, target, nextLevel),
        ).awaitAll().merge()
    }

    /**
     * Process the accessory level [level] of [configuration].
     *
     * @param configuration The configuration to process
     * @param accessoryLocations The accessory locations found so far
     * @param processedAccessoryIds The ids of the accessories already processed
     * @param selectedAccessories The accessory chosen for each location
     * @param nested Tell if this call comes from a previous accessory level
     * @param level The accessory level to process
     * @return a stream of configurations
     */
    suspend fun GeneratorContract.processAccessoryLevel(
        configuration: Configuration,
        accessoryLocations: MutableMap<PartInstance, Pair2<AssemblyLocation, List<Accessory>>> = LinkedHashMap(),
        processedAccessoryIds: MutableSet<Long> = LinkedHashSet(),
        selectedAccessories: MutableMap<AssemblyLocation, Accessory> = LinkedHashMap(),
        nested: Boolean = false,
        level: Long = 0L,
    ): Flow<Configuration> {
        // With stopOnModularAccessory set, any modular accessory already in the configuration ends
        // the accessory recursion at this level, whatever the level number.
        val lastLevel = if (stopOnModularAccessory && configuration.accessories().values.any { it.isModular() }) {
            // avoid accessory loops:
            // do not compute accessories further if there is one or more modular accessory in this config
            true
        } else {
            // Last level when maxAccessoryLevel lies in 0..level, so a negative maxAccessoryLevel
            // never ends the recursion. With maxAccessoryLevel 2, level 2 is last and level 1 is
            // not.
            maxAccessoryLevel in 0L..level
        }

        val availableConfigurationsForNextLevel: Flow<Configuration> = when {
            lastLevel -> {
                // Last level reached, no more necessary to compute accessories possibilities
                val configurationCopy: Configuration = configuration.copy()

                // Missing accessories should be included.
                if (structureOnly) {
                    // Missing accessories are computed from the input configuration but stored on
                    // the copy, so the input is left unchanged.
                    PartsUtils.missingAccessories(configuration, creator)
                        .forEach {
                            configurationCopy.storeDisplayedPart(it, true)
                        }
                }

                flowOf(configurationCopy)
            }
            accessoryMode.includeAccessories -> {
                val accessoryRelationships = ArrayList<Pair2<AssemblyLocation, List<Accessory>>>()
                val assemblyId = configuration.furniture().assemblyId()
                if (assemblyId != null) {
                    val collectLocation = AccessoryLocationLambda(
                        configuration,
                        level,
                        assemblyId,
                        accessoryLocations,
                        this,
                        this@ConfigurationGenerator,
                        processedAccessoryIds,
                        accessoryRelationships,
                    )

                    // Level 0 takes locations from the structure with parent id -1. Deeper levels
                    // take the locations of accessories whose relationship level equals level,
                    // keyed by that relationship id.
                    if (level == 0L) {
                        configuration.structure().allTargets<AssemblyLocation>(ACCESSORIES).forEach { location: AssemblyLocation ->
                            collectLocation(location, -1L)
                        }
                    } else {
                        configuration.accessories().values.forEach { accessory: Accessory ->
                            if (accessory.relationship().location().level == level) {
                                accessory.allTargets<AssemblyLocation>(ACCESSORIES).forEach { location: AssemblyLocation ->
                                    collectLocation(location, accessory.relationship().id())
                                }
                            }
                        }
                    }
                }

                // No location found at this level: the configuration passes on unchanged, and the
                // combination step is never called with an empty list.
                if (accessoryRelationships.isNotEmpty()) {
                    val combinatorics = accessoryMode == GeneratorContract.AccessoryMode.COMBINATORICS
                    combinePartPossibilities(
                        configuration,
                        level,
                        accessoryRelationships,
                        selectedAccessories,
                        combinatorics,
                    ) { nextConfiguration: Configuration, nextLevel: Long ->
                        processAccessoryLevel(
                            nextConfiguration,
                            accessoryLocations,
                            processedAccessoryIds,
                            selectedAccessories,
                            true,
                            nextLevel,
                        )
                    }
                } else {
                    flowOf(configuration.copy())
                }
            }
            // Do not compute accessories further
            else -> flowOf(configuration.copy())
        }

        // Every result of this level, including the last one, goes through the shade level.
        return availableConfigurationsForNextLevel.flatMapMerge(
            transform = AccessoryLevelLambda(nested, this, this@ConfigurationGenerator),
        )
    }

    /**
     * Computes the shade possibilities of [configuration].
     *
     * @param configuration The configuration to process
     * @param shadeLocations The shade locations found so far
     * @param processedShadeIds The ids of the shades already processed
     * @param selectedShades The shade chosen for each zone
     * @param nested Tell if this call comes from an accessory level
     * @param level The current accessory level, shades are only computed at level 0
     */
    suspend fun GeneratorContract.shadeLevel(
        configuration: Configuration,
        shadeLocations: MutableMap<PartInstance, Pair2<Zone, List<Shade>>> = LinkedHashMap(),
        processedShadeIds: MutableSet<Long> = LinkedHashSet(),
        selectedShades: MutableMap<Zone, Shade> = LinkedHashMap(),
        nested: Boolean = false,
        level: Long = 0L,
    ): Flow<Configuration> {
        // Stop recursion past the first level.
        if (level > 0L) return flowOf(configuration.copy())
        // Shades were not activated in the contract, output the configuration as-is.
        if (!shadeMode.includeShades) return flowOf(configuration.copy())

        // Look for shades at the current configuration level.
        val shadeRelationships = ArrayList<Pair2<Zone, List<Shade>>>()
        // Without a dressing id no zone is matched, so the configuration is output as-is.
        val dressingId = configuration.furniture().dressingId()
        if (dressingId != null) {
            val tryMatch = ZoneShadeLambda(
                dressingId,
                shadeLocations,
                shadeRelationships,
                this,
                configuration,
                nested,
                this@ConfigurationGenerator,
            )

            // Iterate through the configuration modifiable list, retrieving each zone and its associated possible shades.
            configuration.allModifiables().forEach { modifiable ->
                modifiable.allTargets<Zone>(SHADES).forEach { zone: Zone ->
                    tryMatch(zone, modifiable)
                }
            }
        }
        // This check keeps an empty target list away from combinePartPossibilities.
        if (shadeRelationships.isEmpty()) return flowOf(configuration.copy())

        // Map each shade location and possible shade value into its own configuration
        return combinePartPossibilities(
            configuration,
            level,
            shadeRelationships,
            selectedShades,
            shadeMode == GeneratorContract.ShadeMode.COMBINATORICS,
        ) { nextConfiguration: Configuration, nextLevel: Long ->
            shadeLevel(
                nextConfiguration,
                shadeLocations,
                processedShadeIds,
                selectedShades,
                nested,
                nextLevel,
            )
        }
    }
}
