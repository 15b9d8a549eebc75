/*
 * Runs batch scripts over catalog configurations to take screenshots, export configurations or
 * write reports, and keeps the timing lines and non-fatal errors for a final execution report. A
 * script starts from a text message that showMessage parses into a ScriptRunner and maps to a
 * script type and driver scope; runScript then launches one job per script type on the registry
 * scope. configurations builds the Flow of configurations to process from a driver batch, from all
 * products or from the currently loaded configuration, and expands each one through the generator
 * that matches the scope flags. For screenshot and dimension scripts, processNextConfiguration
 * takes entries from remainingConfigurations one at a time, loads each and calls takeScreenshot,
 * until the list is empty. finishScript then either starts the next driver batch or writes the
 * report, zips the script folder and resets the shared fields (script, configuration, theme,
 * errors, reportStream).
 */
package scripts

import com.talrerel.quadenix.core.model.application.FileStream
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.Dimension
import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.Theme
import app.configurator3.ControllerHolder
import app.configurator3.ConfiguratorController as ControllerOp
import app.configurator3.PartChooser
import app.data.row.DataLayerRegistry as Repositories
import diagnostics2.ErrorReport
import files.FileUtils
import app.math.vector.Vector32
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.reactive.asFlow
import app.caldaro.ProjectEditState
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import app.accessories.FurnitureDataSource as ProductsRepository
import app.commands.SetFovFactorCommand
import app.commands.TypedCommand
import app.commands.CameraPoseCommand
import controllers.utils.toLineStyle
import app.scene.ObjectCollection
import io.reactivex.rxjava3.schedulers.Schedulers
import ecs.EngineRegistry
import state.StateManager
import tools.ConfigurationLoading
import app.configurator.DisposableRegistry
import app.configurator.JobRegistry as DriverJobRegistry
import configurator.scripts.ThemesReport
import configurator.scripts.ConfigurationIdsReport
import configurator.scripts.NoConfigurationMatchingReport
import configurator.scripts.DimensionCheckerReport
import configurator.scripts.ScreenshotsRunner
import configurator.scripts.StartScriptOp
import configurator.scripts.ProjectSaveTask
import configurator.scripts.exportConfig
import configurator.scripts.DimensionsCheckWriter
import configurator.scripts.ReportCollector
import configurator.scripts.loadNextConfiguration
import configurator.scripts.loadNextProduct
import configurator.scripts.DriverBatchProductFilterFlow
import configurator.scripts.FurnitureMapFlow
import configurator.scripts.ConfigurationFilterFlow
import configurator.scripts.finalConfigurationsOfConfiguration
import configurator.scripts.finalConfigurationsOfFurniture
import kotlinx.coroutines.flow.asFlow
import app.configurator.ScreenshotNamer as ScreenshotHelper
import app.configurator2.ConfiguratorSettings as UiProvider
import app.configurator2.AppController
import app.util.HtmlUtils
import app.util.Pair2
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import kotlin.math.abs
import com.talrerel.quadenix.core.model.objects.runtime.ConfigurationReport
import app.configuration.creation.QuadenixConfigurationCreator
import app.functional.BiFunction
import app.generator.ConfigurationGenerator
import configurator.scripts.ScriptRunner
import app.contract.GeneratorContract
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Runs the configurator scripts: screenshots, exports and reports over the catalog products.
 */
class ConfiguratorScriptsImpl : ControllerHolder(), ScriptCallbacks {

    /**
     * Job registry over a coroutine scope on the Default dispatcher; every report, screenshot and
     * export job is launched on it with JobType.SCRIPT.
     */
    private val scope = DriverJobRegistry(CoroutineScope(Dispatchers.Default))
    /**
     * Registry that receives the configuration loads from processNextConfiguration and the project
     * save task from runSaveProject.
     */
    private val queue = DisposableRegistry()
    /**
     * Configurations still to process for screenshot and dimension scripts.
     * processNextConfiguration always reads index 0 and removes it only once the driver has no
     * further camera position for it, so one entry can be processed several times.
     */
    internal val remainingConfigurations = ArrayList<Configuration>()

    /**
     * Count of configurations handed to processing, increased before each load or screenshot.
     * finishScript divides the elapsed time by it for the per-configuration average, and only when
     * it is above zero.
     */
    private var processedCount: Int = 0
    /**
     * Time in milliseconds when processNextConfiguration first ran in this run, taken from
     * appendLog's return value; null until then and after resetState.
     */
    private var firstConfigTime: Long? = null
    /**
     * Configuration currently loaded. processNextConfiguration compares the next queued
     * configuration with it to skip a reload, and describeItem names it in error messages.
     */
    internal var configuration: Configuration? = null
    /**
     * Theme applied for the current configuration under a themes driver, null otherwise; only
     * describeItem reads it.
     */
    private var theme: Theme? = null
    /**
     * Non-fatal errors recorded by logError as a message prefix paired with the throwable;
     * finishScript writes each one into the execution report.
     */
    private val errors = ArrayList<Pair2<String, Throwable>>()
    /**
     * Lines of the execution report, built by appendLog calls and by finishScript; cleared by
     * resetState.
     */
    internal val logLines = ArrayList<String>()
    /**
     * Absolute paths already registered by hasMissingScreenshots, so each expected screenshot file
     * is judged only once per script; setScriptType clears it on every script change.
     */
    private val writtenPaths = LinkedHashSet<String>()

    /**
     * Parsed script message set by showMessage. It holds the batches, the item names and the
     * per-batch options. finishScript clears it at the end, and the naming, camera and counting
     * code falls back to defaults when it is null.
     */
    internal var scriptRun: ScriptRunner? = null

    /**
     * When non-null, we are running a script and all the flow is detoured accordingly.
     */
    internal var script: ScriptType? = null
    /**
     * Scope handed back to runScript when finishScript finds another batch to run; finishScript
     * asserts it is non-null in that case.
     */
    internal var driver: DriverScope? = null
    /**
     * Script start time in milliseconds, used for the "Time from start" lines; null after
     * resetState.
     */
    internal var startTime: Long? = null
    /**
     * Report file stream created lazily by openReportStream; finishScript and reportError close it
     * and set it back to null.
     */
    internal var reportStream: FileStream? = null
    /**
     * Until this is true, showMessage keeps the incoming message in pendingScript instead of
     * parsing it.
     */
    internal var initialized = false
    /**
     * Last message received before initialization; a newer message replaces an older one.
     */
    internal var pendingScript: String? = null

    /**
     * Clears only per-run data: errors, log lines, queued configurations, counters, times, current
     * configuration and theme. script, scriptRun, reportStream and writtenPaths are left as they
     * are; finishScript calls this before clearing the script type and the runner.
     */
    internal fun resetState() {
        errors.clear()
        logLines.clear()
        remainingConfigurations.clear()
        processedCount = 0
        startTime = null
        firstConfigTime = null
        configuration = null
        theme = null
    }

    /**
     * Remove the script outputs available on the persistence store.
     * @param deleteZipFile Whether to delete the folder holding the zip files.
     * @param deleteResults Whether to delete the script main folder.
     */
    internal fun deleteOutputs(
        deleteZipFile: Boolean,
        deleteResults: Boolean,
    ) {
        // The two deletions are independent. finishScript passes false for the zip folder so the
        // zip it has just created survives, and deletes the script main folder unless the run asks
        // to keep outputs between runs.
        if (deleteZipFile) {
            Model.files().deleteIfExist(outputZipFolder)
        }
        if (deleteResults) {
            Model.files().deleteIfExist(scriptFolder)
        }
    }

    /**
     * Registers the screenshot files expected for a configuration.
     * @return true when one of the newly registered files does not exist yet.
     */
    internal fun hasMissingScreenshots(configuration: Configuration): Boolean {
        // Local copy of script so the null check holds for the whole method; with no script,
        // nothing is registered and false is returned.
        val workScript = script
        var missing = false
        if (workScript != null) {
            // One screenshot name is produced per item name. When the runner has no item names, or
            // an empty list, a single null item still yields one name; for example items ["a","b"]
            // give two names for the same configuration.
            val items: List<String?> = scriptRun?.itemNames?.takeIf { it.isNotEmpty() } ?: listOf(null)
            val outputs =
                items.map { item ->
                    val reference =
                        if (configuration.hasLoadedPredefinedProject()) {
                            configuration
                                .predefinedProject()
                                .loadedProject
                                .basicConfigurations()
                                .firstOrNull() ?: configuration
                        } else {
                            configuration
                        }
                    // Each call yields a (folder, file name) pair that the loop below
                    // destructures; the folder of the current batch is passed only while a script
                    // is active.
                    ScreenshotHelper.screenshotNames(
                        workScript.screenshot!!,
                        reference,
                        configuration,
                        namingPrefix,
                        if (isScriptActive) scriptRun?.current?.folder else null,
                        item,
                        false,
                    )
                }
            // Only a path seen for the first time can set missing. A path already registered by an
            // earlier call counts as done even if the file is still absent, so two configurations
            // that map to the same name report a missing file only once.
            for ((folder, fileName) in outputs) {
                val results = resultsFolder
                // A null folder puts the file directly in the results folder.
                val directory = if (folder != null) File(results, folder) else File(results)
                val file = File(directory, fileName)
                val absolutePath = file.absolutePath
                if (!writtenPaths.contains(absolutePath)) {
                    writtenPaths.add(absolutePath)
                    if (!file.exists()) {
                        missing = true
                    }
                }
            }
        }
        return missing
    }

    /**
     * Copies the driver search options into a possibilities request.
     */
    internal fun fillRequest(
        request: GeneratorContract,
        references: List<String>?,
        filterCompatible: Boolean,
        filterAvailable: Boolean,
        locations: List<String>?,
        materials: List<String>?,
        shades: List<String>?,
    ) {
        // Copies the options into the request: filterCompatible becomes structureOnly and
        // filterAvailable becomes stopOnModularAccessory. The four lists are appended to the
        // accessory whitelist, accessory blacklist, shade whitelist and shade blacklist in that
        // order, without replacing what is there, and a null list leaves its target unchanged.
        request.structureOnly = filterCompatible
        request.stopOnModularAccessory = filterAvailable
        if (references != null) {
            request.accessoryWhitelist.addAll(references)
        }
        if (locations != null) {
            request.accessoryBlacklist.addAll(locations)
        }
        if (materials != null) {
            request.shadeWhitelist.addAll(materials)
        }
        if (shades != null) {
            request.shadeBlacklist.addAll(shades)
        }
    }

    /**
     * Builds the flow of the configurations the script has to process.
     * @param configurator   The controller.
     * @param driverScope    Which products and configurations are processed.
     * @param filterExisting Whether configurations whose screenshots already exist are skipped.
     */
    internal fun configurations(
        configurator: ControllerOp,
        driverScope: DriverScope,
        filterExisting: Boolean = false,
    ): Flow<Configuration> {
        // Mutable copy, because the fallback to the single current configuration turns skipping
        // off.
        var skipExisting = filterExisting
        // Currently edited configuration, possibly null. It seeds the flow for the non-driver
        // scopes that are not over all products.
        val configuration = configurator.state.editState.getSingleConfiguration()
        // These defaults apply to non-driver scopes; the driver branch overwrites all of them from
        // the selected batch.
        var forPossibilities = false
        var combinatorics = false
        var detailed = false
        var references: List<String>? = null
        var locations: List<String>? = null
        var filterCompatible = true
        var filterAvailable = false
        var accessoryPossibilities = false
        var accessoryDetailed = false
        var materials: List<String>? = null
        var shades: List<String>? = null
        // Assigned on both branches; only the driver branch can give a non-null value.
        val limit: Int?
        var configurationsFlow: Flow<Configuration>?
        val furnituresFlow: Flow<Furniture>?
        if (driverScope.usesDriver) {
            // Driver scopes need a parsed runner; the assertion throws when none was set by
            // showMessage.
            val run = scriptRun!!
            val onError: (Throwable) -> Unit = { nonFatalError ->
                logError(nonFatalError, false, false)
            }
            // Callers must check for remaining batches before building the flow, otherwise this
            // throws.
            if (!run.hasMoreBatches()) {
                throw IllegalStateException("Make sure to check hasNextProducts before trying to load products")
            }
            // Loads batches until one has an explicit selection or no batches remain; if none has
            // one, the furniture flow below is empty.
            while (!run.current.hasExplicitSelection() && run.items.isNotEmpty()) {
                run.loadNextBatch()
            }
            val flows: Pair<Flow<Furniture>?, Flow<Configuration>?> =
                if (run.current.hasExplicitSelection()) {
                    val batchDriver = run.current
                    // A batch that already started and has drained both lists is treated as a
                    // caller error.
                    if (batchDriver.started && batchDriver.productsToInclude.isEmpty() && batchDriver.configurationIds.isEmpty()) {
                        throw IllegalStateException("Make sure to check hasNextBatch before trying to load a batch")
                    }
                    // Marking the batch as started makes a later call with both lists empty fail
                    // at the check above.
                    batchDriver.started = true
                    // Precedence is configuration ids, then products to include, then every
                    // product filtered by the batch. Each loop runs until its list is empty, so
                    // every loadNext call has to take entries from that list.
                    if (batchDriver.configurationIds.isNotEmpty()) {
                        null to flow<Configuration> { while (batchDriver.configurationIds.isNotEmpty()) loadNextConfiguration(batchDriver, onError) }.flowOn(Dispatchers.Default)
                    } else if (batchDriver.productsToInclude.isNotEmpty()) {
                        flow<Furniture> { while (batchDriver.productsToInclude.isNotEmpty()) loadNextProduct(batchDriver, onError) }.flowOn(Dispatchers.Default) to null
                    } else {
                        val productsRepository = Repositories.furnitureData
                        // Every furniture from the repository is pushed into an RxJava Flowable on
                        // the io scheduler, with an unbounded buffer, and completed after
                        // findByIds returns; asFlow then adapts it for the batch filter.
                        val products =
                            Flowable
                                .create<Furniture>(
                                    { emitter -> productsRepository.findByIds(null, emitter); emitter.onComplete() },
                                    BackpressureStrategy.BUFFER,
                                ).subscribeOn(Schedulers.io())
                                .asFlow()
                        DriverBatchProductFilterFlow(products, batchDriver) to null
                    }
                } else {
                    // With no batch holding an explicit selection, the furniture flow is empty and
                    // the script gets no configurations from this batch.
                    emptyFlow<Furniture>() to null
                }
            furnituresFlow = flows.first
            configurationsFlow = flows.second
            // Options come from run.current after the loop above, so they belong to the batch
            // chosen there.
            val batchDriver = run.current
            limit = batchDriver.productsLimit
            // combinatorics takes includeAccessorySimplest and detailed takes
            // includeAccessoriesCombinatorics; they reach the possibilities generator as its
            // simplest and combinatorics flags, in that order.
            forPossibilities = batchDriver.includeAccessoriesPossibilities
            combinatorics = batchDriver.includeAccessorySimplest
            detailed = batchDriver.includeAccessoriesCombinatorics
            references = batchDriver.accessoriesToInclude
            // These two booleans and the four lists reach fillRequest through the generators and
            // the level-1 expansion below.
            filterCompatible = batchDriver.accessoriesIncludeDefaults
            filterAvailable = batchDriver.accessoriesOnlyFirstModule
            locations = batchDriver.accessoriesToExclude
            accessoryPossibilities = batchDriver.includeShadePossibilities
            accessoryDetailed = batchDriver.includeShadeCombinatorics
            materials = batchDriver.shadesToInclude
            shades = batchDriver.shadesToExclude
        } else {
            // ALL_ scopes stream every furniture; the other non-driver scopes use only the current
            // configuration's furniture, or nothing when no configuration is loaded.
            furnituresFlow =
                if (driverScope.allProducts) {
                    val productsRepository = Repositories.furnitureData
                    Flowable
                        .create<Furniture>(
                            { emitter -> productsRepository.findByIds(null, emitter); emitter.onComplete() },
                            BackpressureStrategy.BUFFER,
                        ).subscribeOn(Schedulers.io())
                        .asFlow()
                } else if (configuration != null) {
                    flowOf(configuration.furniture())
                } else {
                    emptyFlow()
                }
            // Without a driver, the scope flags set both the accessory and the shade modes, there
            // are no include or exclude lists, and there is no limit.
            forPossibilities = driverScope.forPossibilities
            combinatorics = false
            detailed = driverScope.isDetailed
            accessoryPossibilities = driverScope.forPossibilities
            accessoryDetailed = driverScope.isDetailed
            configurationsFlow = null
            limit = null
        }
        // The first matching flag wins, in this order: accessories, modules pairing,
        // possibilities, themes. Each branch expands the explicit configurations when there are
        // some, else the furnitures. For example DRIVER_POSSIBILITIES takes the possibilities
        // branch, and CURRENT_FURNITURE falls through to the single current configuration.
        configurationsFlow =
            when {
                driverScope.forAccessories -> {
                    val mapper =
                        ConfigurationsGeneratorAccessories(
                            booleanRef(accessoryPossibilities),
                            this,
                            listRef(references),
                            booleanRef(filterCompatible),
                            booleanRef(filterAvailable),
                            listRef(locations),
                            listRef(materials),
                            listRef(shades),
                        )
                    // flatMapMerge collects several inner flows at once, so configurations of
                    // different inputs can be emitted interleaved rather than in input order.
                    configurationsFlow?.flatMapMerge(transform = finalConfigurationsOfConfiguration { c, f -> mapper(c, f).asFlow() })
                        ?: furnituresFlow?.flatMapMerge(transform = finalConfigurationsOfFurniture { c, f -> mapper(c, f).asFlow() })
                }
                driverScope.forModulesPairing -> {
                    val mapper =
                        ConfigurationsGeneratorModules(
                            booleanRef(accessoryPossibilities),
                            this,
                            listRef(references),
                            booleanRef(filterCompatible),
                            booleanRef(filterAvailable),
                            listRef(locations),
                            listRef(materials),
                            listRef(shades),
                        )
                    configurationsFlow?.flatMapMerge(transform = finalConfigurationsOfConfiguration { c, f -> mapper(c, f).asFlow() })
                        ?: furnituresFlow?.flatMapMerge(transform = finalConfigurationsOfFurniture { c, f -> mapper(c, f).asFlow() })
                }
                driverScope.forPossibilities -> {
                    val mapper =
                        ConfigurationsGeneratorPossibilities(
                            booleanRef(forPossibilities),
                            booleanRef(combinatorics),
                            booleanRef(detailed),
                            booleanRef(accessoryPossibilities),
                            booleanRef(accessoryDetailed),
                            this,
                            listRef(references),
                            booleanRef(filterCompatible),
                            booleanRef(filterAvailable),
                            listRef(locations),
                            listRef(materials),
                            listRef(shades),
                        )
                    configurationsFlow?.flatMapMerge(transform = finalConfigurationsOfConfiguration { c, f -> mapper(c, f).asFlow() })
                        ?: furnituresFlow?.flatMapMerge(transform = finalConfigurationsOfFurniture { c, f -> mapper(c, f).asFlow() })
                }
                driverScope.forThemes -> {
                    // The themes generator takes none of the captured options.
                    val mapper = ConfigurationsGeneratorThemes
                    configurationsFlow?.flatMapMerge(transform = finalConfigurationsOfConfiguration { c, f -> mapper(c, f).asFlow() })
                        ?: furnituresFlow?.flatMapMerge(transform = finalConfigurationsOfFurniture { c, f -> mapper(c, f).asFlow() })
                }
                // No generator flag but explicit configurations from the driver: they are used as
                // they are.
                configurationsFlow != null -> configurationsFlow
                // Non-driver scopes without all products and without a generator flag process only
                // the current configuration (or nothing), and it is never filtered out as
                // existing.
                furnituresFlow == null || !driverScope.usesDriver && !driverScope.allProducts -> {
                    skipExisting = false
                    if (configuration != null) flowOf(configuration) else emptyFlow()
                }
                else -> FurnitureMapFlow(furnituresFlow)
            }
        // A null here means a generator branch had neither configurations nor furnitures to
        // expand.
        var result =
            configurationsFlow
                ?: throw IllegalStateException(
                    "This should never happen: it means the driver has neither furnitures nor configurations",
                )
        // Level-1 accessory scopes expand each configuration into its possibilities with
        // accessories on all locations up to level 1, using the option lists captured above;
        // without a driver these are the defaults (structureOnly true, no lists).
        if (driverScope.forLevel1Accessories) {
            result =
                result.flatMapMerge { workConfiguration ->
                    val request =
                        GeneratorContract(
                            workConfiguration.requireCatalog().id,
                            workConfiguration.furniture().internalReference(),
                            workConfiguration,
                            GeneratorContract.Type.POSSIBILITIES,
                            QuadenixConfigurationCreator.alternateInstance(),
                            QuadenixConfigurationCreator.defaultInstance(),
                        )
                    request.applyAccessoryMode(GeneratorContract.AccessoryMode.ALL_LOCATIONS)
                    request.maxAccessoryLevel = 1L
                    fillRequest(request, references, filterCompatible, filterAvailable, locations, materials, shades)
                    ConfigurationGenerator(request).generate()
                }
        }
        // The limit counts final configurations, not products, and zero or a negative value means
        // no limit; with a limit of 5 and a product giving 12 configurations, the flow stops after
        // 5.
        if (limit != null && limit > 0) {
            result = result.take(limit)
        }
        // ConfigurationFilterFlow receives this instance, so it can ask about existing outputs; it
        // is used only when skipping was requested and not cancelled above.
        return if (skipExisting) ConfigurationFilterFlow(result, this) else result
    }

    /**
     * Naming key passed to screenshotNames: the current batch's screenshotNaming while a script is
     * active, "NAMING_DEFAULT" when the script is inactive or the batch sets none.
     */
    val namingPrefix: String
        get() =
            if (isScriptActive) {
                scriptRun
                    ?.current
                    ?.screenshotNaming ?: "NAMING_DEFAULT"
            } else {
                "NAMING_DEFAULT"
            }

    /**
     * @return A string that describes the current item in processing, for exception messages.
     */
    internal fun describeItem(): String {
        // The parts are joined with " ," and each starts with a space, so callers append the
        // result directly after words like "for". For example a configuration and a theme give "
        // configuration Desk (12) , theme Oak (3)".
        val stringBuilder = StringBuilder(50)
        val workConfiguration: Configuration? = configuration
        if (workConfiguration != null) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(" ,")
            }
            stringBuilder
                .append(" configuration ")
                .append(workConfiguration.furniture().name())
                .append(" (")
                .append(workConfiguration.furniture().id())
                .append(')')
        }
        val workTheme = theme
        if (workTheme != null) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(" ,")
            }
            stringBuilder
                .append(" theme ")
                .append(workTheme.name())
                .append(" (")
                .append(workTheme.id())
                .append(')')
        }

        // With neither a configuration nor a theme set, the phrase is " an unknown item".
        if (stringBuilder.isEmpty()) {
            stringBuilder.append(" an unknown item")
        }
        return stringBuilder.toString()
    }

    /**
     * Log the remaining configurations number.
     */
    internal fun logRemaining() {
        // Shows a non-persistent toast. For screenshot scripts the count is multiplied by the
        // number of item names, at least 1, since each configuration yields one screenshot per
        // item; 4 queued configurations with 3 item names show "Remaining : 12". Pending products,
        // ids and batches of the runner are appended after it.
        AppController.settings
            .setToast(
                scriptRun?.let { run ->
                    var text = "Remaining : "
                    var remaining = remainingConfigurations.size
                    if (script?.screenshot != null) {
                        remaining *= run.itemNames?.size?.coerceAtLeast(1) ?: 1
                    }
                    text += remaining
                    if (run.current.productsToInclude.isNotEmpty()) {
                        text += " ( + ${run.current.productsToInclude.size} products)"
                    }
                    if (run.current.configurationIds.isNotEmpty()) {
                        text += " ( + ${run.current.configurationIds.size} products)"
                    }
                    if (run.items.isNotEmpty()) {
                        text += " ( + ${run.items.size} batches)"
                    }
                    text
                } ?: "Remaining : " + remainingConfigurations.size,
                false,
            )
    }

    /**
     * Ends the script, or starts the next batch if the driver has one: writes the execution report, closes the report
     * stream and zips the outputs.
     * @param configurator The main controller for the app.
     */
    internal fun finishScript(configurator: ControllerOp) {
        // When batches remain, this call only starts the next batch with the same driver scope and
        // returns. Nothing is reset, so log lines, errors and counts carry over across batches.
        val run = scriptRun
        if (run != null && run.hasMoreBatches()) {
            runScript(configurator, driver!!)
            return
        }
        // Undoes the reference mode that runScript set before starting.
        Model.instance().resetReferenceMode()

        val workScript = script
        if (workScript != null) {
            // Adds the end time and the seconds since the first configuration.
            appendLog(logLines, "Script ended at", firstConfigTime, "Time from first configuration:")
            // Average in seconds per configuration, rounded to two decimals with trailing zeros
            // removed. For example 150000 ms over 60 configurations gives 150 / 60 = 2.50000,
            // scaled to 2.50 and printed as 2.5.
            if (processedCount > 0) {
                val builder = StringBuilder()
                builder.append("Processed $processedCount configurations")
                firstConfigTime?.also { start ->
                    builder
                        .append(" (")
                        .append(
                            BigDecimal(System.currentTimeMillis())
                                .subtract(BigDecimal(start))
                                .divide(BigDecimal(1000), 5, RoundingMode.HALF_EVEN)
                                .divide(BigDecimal(processedCount), 5, RoundingMode.HALF_EVEN)
                                .setScale(2, RoundingMode.HALF_EVEN)
                                .stripTrailingZeros()
                                .toPlainString(),
                        ).append(" seconds per configuration)")
                }
                builder.append('.')
                logLines.add(builder.toString())
            }
            appendLog(logLines, null, startTime, "Time from script start:")
            logLines.add("")
            // The old report is deleted first; when that deletion fails, the new report is not
            // written for this run and only a console line is printed.
            val logFile = File(scriptFolder, "Script execution report.txt")
            if (logFile.exists() && !logFile.delete()) {
                println("AppScripts : Could not delete the old error report file")
            } else {
                val buffer = StringBuilder(2000)
                for (logLine in logLines) {
                    buffer.append(logLine).append('\n')
                }
                // Each error gets its prefix line and then its localized message, or its full
                // stack trace when the message is null or blank.
                if (errors.isEmpty()) {
                    buffer
                        .append("No error occured during script : ")
                        .append(workScript.readableName)
                } else {
                    buffer.append(errors.size)
                    if (errors.size <= 1) {
                        buffer.append(" error")
                    } else {
                        buffer.append(" errors")
                    }
                    buffer
                        .append(" occured during script : ")
                        .append(workScript.readableName)
                    for (error in errors) {
                        buffer
                            .append('\n')
                            .append('\n')
                            .append(error.first)
                            .append('\n')
                            .append(
                                if (error.second.localizedMessage.isNullOrBlank()) {
                                    StringWriter()
                                        .also { writer ->
                                            error
                                                .second
                                                .printStackTrace(PrintWriter(writer))
                                        }.toString()
                                } else {
                                    error.second.localizedMessage
                                },
                            )
                    }
                }
                // A write failure goes to reportError, which clears the script type, but this
                // method still closes the stream and creates the zip afterwards because it works
                // on the local copy of the script.
                try {
                    Model.files().writeStringToFile(logFile.absolutePath, buffer.toString())
                } catch (e: Exception) {
                    this@ConfiguratorScriptsImpl.reportError(configurator, e)
                }
            }
            // The field is cleared before closing, so the stream is not reused even if close
            // throws.
            try {
                val workReportStream: Closeable? = reportStream
                if (workReportStream != null) {
                    reportStream = null
                    workReportStream.close()
                    AppController.settings.setToast("Report generated !", true)
                }
            } catch (e: Exception) {
                this.reportError(configurator, e)
            }
            // Zips the whole script main folder into zipPath, then deletes that folder unless the
            // runner asks to keep outputs between runs, and passes the zip to the UI's saveFile
            // with false.
            val zip = File(zipPath)
            Model.files().createZip(scriptFolder, zip.absolutePath)
            deleteOutputs(false, !(scriptRun?.keepOutputBetweenRuns ?: false))
            deleteZip(false)
        }
        // Per-run data is cleared first, then the script type is set to null with the idle state,
        // then the runner is dropped.
        resetState()
        setScriptType(configurator, null)
        scriptRun = null
    }

    /**
     * Open the report stream if needed.
     * @param onInitialized If non-null, will be called on stream creation.
     * @throws IOException When the old report file could not be deleted.
     */
    internal fun openReportStream(onInitialized: ((FileStream) -> Unit)? = null): FileStream {
        // An open stream is reused as it is. Otherwise the old "Script results.txt" in the results
        // folder is deleted, a new stream is created, and onInitialized runs once, only on this
        // creation.
        var stream: FileStream? = reportStream
        if (stream == null) {
            val reportFile = File(getResultsPath("Script results.txt"))
            if (reportFile.exists() && !reportFile.delete()) {
                throw IOException("AppScripts : Could not delete the old report file")
            }
            stream = Model.files().createFileStream(reportFile.absolutePath)
            onInitialized?.invoke(stream)
        }
        reportStream = stream
        // The assertion cannot fail, since both paths assign the stream.
        return stream!!
    }

    /**
     * True while outputs of a run still exist: a zip at zipPath or any file in the script main
     * folder.
     */
    override val isLoading: Boolean
        get() {
            if (File(zipPath).exists()) {
                return true
            }
            return FileUtils.containsFiles(File(scriptFolder))
        }

    override fun hasScriptZip(): Boolean = File(zipPath).exists()

    /**
     * Only for an active script whose type converts to empty models (export accessories, accessory
     * screenshots, module pairing screenshots). It prefers the first configured path, then the
     * second, and returns null when both are blank.
     */
    fun getEmptyModelPath(): String? =
        if (isScriptActive && script?.convertToEmptyModels == true) {
            if (!ModelConfiguration.screenshotatorEmptyI3db.isBlank()) {
                ModelConfiguration.screenshotatorEmptyI3db
            } else if (!ModelConfiguration.screenshotatorEmptyG3dj.isBlank()) {
                ModelConfiguration.screenshotatorEmptyG3dj
            } else {
                null
            }
        } else {
            null
        }

    /**
     * Messages are ignored outside screenshot generator mode.
     */
    override fun showMessage(message: String) {
        if (!ModelConfiguration.isScreenshotGenerator) {
            return
        }
        // Before initialization the message is only stored; it is not parsed here.
        if (!initialized) {
            pendingScript = message
            return
        }
        try {
            // The parsed script name selects a script type and a driver scope; every mapped scope
            // is a DRIVER_ one, so runs started from a message always go through the batch driver.
            // An unknown name throws and is reported below.
            val parser = ScriptRunner(message)
            val (workScript, workScope) =
                when (parser.script) {
                    "export_furnitures" -> {
                        ScriptType.EXPORT_CONFIFURATION to DriverScope.DRIVER_FURNITURE
                    }
                    "report_possibilities" -> {
                        ScriptType.REPORT_POSSIBILITIES to DriverScope.DRIVER_FURNITURE
                    }
                    "report_config_choices" -> {
                        ScriptType.REPORT_CONFIG_CHOICES to DriverScope.DRIVER_FURNITURE_DETAILED
                    }
                    "report_themes" -> {
                        ScriptType.REPORT_THEMES to DriverScope.DRIVER_THEMES
                    }
                    "screenshot_themes" -> {
                        ScriptType.SCREENSHOT_THEMES to DriverScope.DRIVER_THEMES
                    }
                    "report_themes_configuration_ids" -> {
                        ScriptType.REPORT_CONFIGURATION_IDS to DriverScope.DRIVER_THEMES
                    }
                    "screenshot_modules_pairing" -> {
                        ScriptType.SCREENSHOT_MODULES_PAIRING to DriverScope.DRIVER_MODULES_PAIRING
                    }
                    "export_possibilities" -> {
                        ScriptType.EXPORT_CONFIFURATION to DriverScope.DRIVER_POSSIBILITIES
                    }
                    "report_configuration_ids" -> {
                        ScriptType.REPORT_CONFIGURATION_IDS to DriverScope.DRIVER_POSSIBILITIES
                    }
                    "report_possibilities_detailed" -> {
                        ScriptType.REPORT_POSSIBILITIES to DriverScope.DRIVER_FURNITURE_DETAILED
                    }
                    "screenshot_furnitures" -> {
                        ScriptType.SCREENSHOT_FURNITURES to DriverScope.DRIVER_FURNITURE
                    }
                    "screenshot_accessories" -> {
                        ScriptType.SCREENSHOT_ACCESSORIES to DriverScope.DRIVER_ACCESSORIES
                    }
                    "screenshot_possibilities" -> {
                        ScriptType.SCREENSHOT_POSSIBILITIES to DriverScope.DRIVER_POSSIBILITIES
                    }
                    "export_accessories" -> {
                        ScriptType.EXPORT_ACCESSORIES to DriverScope.DRIVER_ACCESSORIES
                    }
                    else ->
                        throw IllegalArgumentException(
                            "Unsupported script ${parser.script}",
                        )
                }
            // The runner is stored before StartScriptOp is posted, because the driver path of
            // configurations asserts scriptRun is non-null.
            scriptRun = parser
            controllerOp(StartScriptOp(this, workScript, workScope))
        } catch (throwable: Throwable) {
            // Parse errors and unknown names become fatal script errors, reported on the
            // controller.
            controllerOp { reportError(this, throwable) }
        }
    }

    /**
     * Takes the screenshot of the loaded configuration, or checks its dimensions for the dimension report.
     */
    internal fun takeScreenshot(f: ControllerOp) {
        // With no script set, nothing happens.
        val workScript = this.script ?: return
        val screenshot = workScript.screenshot
        // Screenshot scripts take their camera from the runner's current item when there is a
        // runner, and otherwise from the configured FOV and the project controller's camera.
        if (screenshot != null) {
            val run = scriptRun
            val cameraSettings =
                if (run != null) {
                    val project = f.state.editState.project
                    val settings = run.currentItem()
                    // Both ids start at -1, so they stay -1 when the item has no label or no
                    // configuration resolves it.
                    settings.source.modelId = -1L
                    settings.source.accessoryId = -1L
                    val location = settings.label
                    if (location != null) {
                        // The first project configuration whose raw accessory location resolves
                        // gives the model and accessory ids; configurations where the conversion
                        // throws are skipped.
                        for (projectConfiguration in project.allConfigurations()) {
                            try {
                                val instance =
                                    projectConfiguration.convert.rawLocationToPartInstance(
                                        Modifiable.ModifiableType.ACCESSORIES,
                                        location,
                                    )
                                settings.source.modelId = projectConfiguration.instanceId()
                                settings.source.accessoryId = instance.id()
                                break
                            } catch (e: Throwable) {
                                // The location does not exist in this configuration, try the next one.
                            }
                        }
                    }
                    settings.source to settings.index
                } else {
                    null
                }
            val fieldOfView = cameraSettings?.second ?: ModelConfiguration.cameraFOV
            SetFovFactorCommand().fovFactor = fieldOfView
            val camera = cameraSettings?.first ?: f.projectController.buildCameraSettings()
            val dimensionMode =
                scriptRun?.current?.dimensionsMode ?: AppController.settings.getDimensionDisplayMode()
            // The dimension style and the camera pose go to the engine before the screenshot request.
            TypedCommand(0).payload = dimensionMode.toLineStyle()
            CameraPoseCommand().cameraPose = camera
            f.mScreenshot.takeScreenshot(screenshot, null)
        } else if (workScript == ScriptType.REPORT_DIMENSION_CHECKER) {
            val workConfiguration = configuration!!
            val id = workConfiguration.instanceId()
            val sceneObject =
                (EngineRegistry.findEngine(ObjectCollection.componentId) as ObjectCollection).findById(id)
            val objectDimensions =
                if (sceneObject != null) {
                    sceneObject.worldBoundingBox.extents
                } else {
                    // A configuration with no scene object is measured as zero, so every positive
                    // database dimension differs by 100 % and gets reported.
                    Vector32(0f, 0f, 0f)
                }
            objectDimensions.scale(0.1f)
            val furniture = workConfiguration.furniture()
            val databaseDimensions =
                Vector32(
                    furniture.getDimension(Dimension.X, MeasurementSystem.METRIC_CM).toFloat(),
                    furniture.getDimension(Dimension.Z, MeasurementSystem.METRIC_CM).toFloat(),
                    furniture.getDimension(Dimension.Y, MeasurementSystem.METRIC_CM).toFloat(),
                )
            val delta =
                Vector32(
                    abs(objectDimensions.x - databaseDimensions.x),
                    abs(objectDimensions.y - databaseDimensions.y),
                    abs(objectDimensions.z - databaseDimensions.z),
                )
            // The report stream is opened on the first check even when nothing is written, and
            // DimensionsCheckWriter runs only when the stream is created.
            val stream = openReportStream(DimensionsCheckWriter(workConfiguration))
            // An entry is written when any axis differs by more than 10 % of its database value; a
            // database x of 80 against a 3D x of 90 gives a delta of 10 above 8 and is reported,
            // while a 3D x of 86 is not.
            if (delta.x > databaseDimensions.x * 0.1f ||
                delta.y > databaseDimensions.y * 0.1f ||
                delta.z > databaseDimensions.z * 0.1f
            ) {
                val message =
                    buildString {
                        append(workConfiguration.furniture().toString()).append(" :\n")
                        append("dimension server : ")
                            .append(databaseDimensions.toString())
                            .append("\n")
                        append("dimension 3D     : ")
                            .append(objectDimensions.toString())
                            .append("\n")
                        append("error            : ")
                            .append(delta.toString())
                            .append("\n")
                        // A blank separator line is added only when more configurations follow.
                        if (remainingConfigurations.isNotEmpty()) {
                            append("\n")
                        }
                    }
                stream.append(message)
            }
            // The check is synchronous, so processing moves straight on to the next configuration
            // without waiting for a screenshot.
            processNextConfiguration(f)
        }
    }

    /**
     * Fatal exception for the script. Stops the script and reports the exception.
     * @param e      The exception.
     */
    internal fun reportError(
        f: ControllerOp,
        e: Throwable,
    ) {
        // Fatal path: the script is cleared and the state set to idle, the report stream is closed
        // with any failure ignored, and the error is shown through settings.report. scriptRun and
        // the queued configurations are left as they are.
        setScriptType(f, null)
        val workReportStream: Closeable? = reportStream
        reportStream = null
        runCatching { workReportStream?.close() }
        AppController.settings.report(ErrorReport.fromThrowable(e).report)
    }

    /**
     * Records a non-fatal error only while a script is active; otherwise the call has no effect.
     * logToOuput decides whether the message names the current item, and proceedToNext advances
     * the runner a step and posts processNextConfiguration. configurations passes false for both,
     * so generator errors are only recorded.
     */
    fun logError(
        exception: Throwable,
        logToOuput: Boolean = true,
        proceedToNext: Boolean = true,
    ) {
        if (isScriptActive) {
            if (logToOuput) {
                println("AppScripts : Non fatal error for${describeItem()}")
            } else {
                println("AppScripts : Non fatal error")
            }
            if (logToOuput) {
                errors.add(Pair2("An error occured for${describeItem()}: ", exception))
            } else {
                errors.add(Pair2("An error occured: ", exception))
            }
            if (proceedToNext) {
                scriptRun?.advanceStep()
                controllerOp { processNextConfiguration(this) }
            }
        }
    }

    /**
     * Sets the running script and the processing state accordingly.
     */
    internal fun setScriptType(
        f: ControllerOp,
        newScriptType: ScriptType?,
    ) {
        // writtenPaths is cleared on every change. script is nulled before the state update and
        // set afterwards, so isScriptActive reads false while the state is being changed.
        writtenPaths.clear()
        script = null
        if (newScriptType == null) {
            f.state.set(StateManager.ProcessingState.IDLE)
        } else {
            f.state.setProcessing(StateManager.ProcessingState.PROCESSING, null)
        }
        script = newScriptType
    }

    /**
     * Passes the output zip, if it exists, to the UI.
     * @param deleteZipFile Forwarded to the UI along with the zip.
     */
    fun deleteZip(deleteZipFile: Boolean = false) {
        // Does nothing when no zip exists; the flag is passed to saveFile unchanged.
        val zip = File(zipPath)
        if (zip.exists()) {
            AppController.settings.saveFile(zip, deleteZipFile)
        }
    }

    /**
     * Starts the possibilities report over the configurations of the driver scope.
     */
    internal fun startAllPossibilitiesReport(
        f: ControllerOp,
        driverScope: DriverScope,
        configChoices: Boolean = false,
    ) {
        // Collects every configuration into ReportCollector and then calls finishScript. Any
        // throwable, including one from finishScript, goes to reportError. configChoices is true
        // only for the config choices report.
        scope.launch(JobType.SCRIPT, Dispatchers.Default) {
            try {
                configurations(f, driverScope).collect(
                    ReportCollector<Configuration>(driverScope, this@ConfiguratorScriptsImpl, configChoices),
                )
                finishScript(f)
            } catch (throwable: Throwable) {
                reportError(f, throwable)
            }
        }
    }

    fun runScript(
        f: ControllerOp,
        scope: DriverScope,
    ) {
        // Scripts run only in screenshot generator mode.
        if (!ModelConfiguration.isScreenshotGenerator) {
            return
        }
        try {
            val action: () -> Unit
            // A missing script throws here and is reported by the catch below.
            when (script ?: throw IllegalStateException("No script to launch")) {
                ScriptType.EXPORT_ACCESSORIES,
                ScriptType.EXPORT_CONFIFURATION,
                -> {
                    action = { runExport(f, scope) }
                }
                ScriptType.REPORT_CONFIG_CHOICES -> {
                    action = { startAllPossibilitiesReport(f, scope, true) }
                }
                ScriptType.REPORT_CONFIGURATION_IDS -> {
                    action = { runConfigurationIdsReport(f, scope) }
                }
                ScriptType.REPORT_THEMES -> {
                    action = { runThemesReport(f, scope) }
                }
                ScriptType.REPORT_DIMENSION_CHECKER -> {
                    action = { runDimensionsCheck(f) }
                }
                ScriptType.REPORT_NO_CONFIGURATION -> {
                    action = { runNoConfigurationPossible(f) }
                }
                ScriptType.REPORT_POSSIBILITIES -> {
                    action = { startAllPossibilitiesReport(f, scope) }
                }
                ScriptType.SAVE_PROJECT -> {
                    action = { runSaveProject(f) }
                }
                ScriptType.SCREENSHOT_ACCESSORIES,
                ScriptType.SCREENSHOT_POSSIBILITIES,
                ScriptType.SCREENSHOT_FURNITURES,
                ScriptType.SCREENSHOT_MODULES_PAIRING,
                ScriptType.SCREENSHOT_THEMES,
                -> {
                    action = { runScreenshots(f, scope) }
                }
            }
            // The reference mode comes from the current batch, DEFAULT when there is none, and is
            // set before the action starts; finishScript resets it.
            Model.instance().setReferenceMode(scriptRun?.current?.referencesMode ?: ReferencesMode.DEFAULT)
            action()
        } catch (throwable: Throwable) {
            reportError(f, throwable)
        }
    }

    /**
     * Takes the next configuration to process, loads it and then takes a screenshot on it, until the list is empty.
     * @param configurator The main controller for the app.
     */
    internal fun processNextConfiguration(configurator: ControllerOp) {
        // Calls made with no active script, including late callbacks after the script ended, are
        // ignored.
        if (!isScriptActive) {
            return
        }
        // The first call of a run records the time it was received and the seconds elapsed since
        // the script started.
        if (firstConfigTime == null) {
            firstConfigTime =
                appendLog(
                    logLines,
                    "First configuration received at",
                    startTime,
                    "Time from start:",
                )
        }
        // The job-based script types do nothing here because their jobs drive themselves; only
        // screenshot and dimension types use the queue.
        when (script) {
            ScriptType.EXPORT_CONFIFURATION,
            ScriptType.REPORT_CONFIG_CHOICES,
            ScriptType.REPORT_CONFIGURATION_IDS,
            ScriptType.REPORT_THEMES,
            ScriptType.REPORT_NO_CONFIGURATION,
            ScriptType.REPORT_POSSIBILITIES,
            ScriptType.SAVE_PROJECT,
            -> Unit
            ScriptType.REPORT_DIMENSION_CHECKER,
            ScriptType.SCREENSHOT_ACCESSORIES,
            ScriptType.SCREENSHOT_POSSIBILITIES,
            ScriptType.SCREENSHOT_FURNITURES,
            ScriptType.SCREENSHOT_MODULES_PAIRING,
            ScriptType.SCREENSHOT_THEMES,
            -> {
                // An empty queue ends the script, or starts the next batch through finishScript.
                if (remainingConfigurations.isEmpty()) {
                    finishScript(configurator)
                } else {
                    // The count rises for every pass, including repeated passes over the same
                    // configuration for further camera positions.
                    ++processedCount
                    logRemaining()
                    val loadedConfiguration = remainingConfigurations[0]
                    val run = scriptRun
                    if (run != null) {
                        // For example with 3 camera positions, counters 0 and 1 keep the entry
                        // queued, and counter 2 gives 2 + 1 >= 3 and removes it.
                        val runDriver = run.current
                        // The configuration stays in the list while the driver has further steps for it.
                        if (runDriver.counter + 1 >= runDriver.cameraPositions.size) {
                            remainingConfigurations.removeAt(0)
                        }
                    } else {
                        remainingConfigurations.removeAt(0)
                    }
                    // Same configuration as the one loaded (by equality): the screenshot is taken
                    // without reloading.
                    if (configuration == loadedConfiguration) {
                        takeScreenshot(configurator)
                    } else {
                        configuration = loadedConfiguration
                        println("AppScripts : Will load${describeItem()}")
                        val config = configurator.state.editState.getSingleConfiguration()
                        var load = true
                        // Under a themes driver, when the edited configuration has the same
                        // furniture id, the theme is applied as a part choice instead of doing a
                        // full reload; no load callback runs on that path.
                        if (driver?.forThemes == true) {
                            val workTheme = loadedConfiguration.themeInstance().theme()
                            theme = workTheme
                            if (workTheme != null &&
                                config != null &&
                                config.furniture()?.id() == loadedConfiguration.furniture().id()
                            ) {
                                configurator.applyPartChoice(
                                    config.instanceId(),
                                    PartChooserItem(workTheme),
                                    emptyList(),
                                    null,
                                    AutoApplyMode.DEFAULT,
                                )
                                load = false
                            }
                        } else {
                            theme = null
                        }
                        if (load) {
                            // Full clean load; when loading completes, the callback posts
                            // takeScreenshot onto the controller.
                            ConfigurationLoading.load(
                                queue,
                                loadedConfiguration,
                                ProjectEditState.ProjectOperation.CLEAN_LOAD_CONFIG,
                            ) {
                                controllerOp { takeScreenshot(this) }
                            }
                        }
                    }
                }
            }
            else -> throw IllegalArgumentException("Unsupported script type : $script")
        }
    }

    /**
     * Starts the themes report job.
     */
    private fun runThemesReport(
        f: ControllerOp,
        scope: DriverScope,
    ) {
        // The report runs in its own job, and this method returns at once.
        this.scope.launch(JobType.SCRIPT, Dispatchers.Default) { ThemesReport(this@ConfiguratorScriptsImpl, f, scope).run() }
    }

    /**
     * Starts the configuration ids report job.
     */
    private fun runConfigurationIdsReport(
        f: ControllerOp,
        scope: DriverScope,
    ) {
        // The report runs in its own job, and this method returns at once.
        this.scope.launch(JobType.SCRIPT, Dispatchers.Default) { ConfigurationIdsReport(this@ConfiguratorScriptsImpl, f, scope).run() }
    }

    /**
     * Starts the report about configuration problems.
     */
    private fun runNoConfigurationPossible(f: ControllerOp) {
        // This report takes no driver scope.
        scope.launch(JobType.SCRIPT, Dispatchers.Default) { NoConfigurationMatchingReport(this@ConfiguratorScriptsImpl, f).run() }
    }

    /**
     * Starts the report about dimensions problems.
     */
    private fun runDimensionsCheck(f: ControllerOp) {
        // This report takes no driver scope.
        scope.launch(JobType.SCRIPT, Dispatchers.Default) { DimensionCheckerReport(this@ConfiguratorScriptsImpl, f).run() }
    }

    /**
     * Starts the screenshots job.
     */
    private fun runScreenshots(
        f: ControllerOp,
        scope: DriverScope,
    ) {
        // The runner receives this instance and the scope, and this method returns at once.
        this.scope.launch(JobType.SCRIPT, Dispatchers.Default) { ScreenshotsRunner(this@ConfiguratorScriptsImpl, f, scope).run() }
    }

    /**
     * Starts the export job.
     */
    private fun runExport(
        f: ControllerOp,
        scope: DriverScope,
    ) {
        // Runs exportConfig on the script job with the controller and scope.
        this.scope.launch(JobType.SCRIPT, Dispatchers.Default) { exportConfig(f, scope) }
    }

    /**
     * Saves a copy of the current project.
     */
    private fun runSaveProject(f: ControllerOp) {
        // The save task receives the result of copy(), not the live project, and is registered on
        // the queue instead of the coroutine registry.
        val project = f.state.editState.project.copy()
        queue.register(JobType.SCRIPT, ProjectSaveTask(project, this, f))
    }

    /**
     * True only in screenshot generator mode with a script set.
     */
    internal val isScriptActive: Boolean get() = ModelConfiguration.isScreenshotGenerator && script != null

    /**
     * readableName appears in the execution report. A non-null screenshot type marks scripts that
     * take screenshots (hasMissingScreenshots asserts it, takeScreenshot branches on it).
     * convertToEmptyModels is read by getEmptyModelPath.
     */
    enum class ScriptType(
        val readableName: String,
        val screenshot: ScreenshotHelper.ScreenshotType? = null,
        val loadsIn3D: Boolean = false,
        val convertToEmptyModels: Boolean = false,
    ) {
        EXPORT_ACCESSORIES("Export accessories", convertToEmptyModels = true),
        EXPORT_CONFIFURATION("Export configurations"),
        REPORT_CONFIGURATION_IDS("Create a report containing configuration ids"),
        REPORT_THEMES("Create a report containing themes"),
        REPORT_DIMENSION_CHECKER("Create a report about dimensions problems", loadsIn3D = true),
        REPORT_CONFIG_CHOICES("Create a report about config targets and config choices"),
        REPORT_NO_CONFIGURATION("Create a report about configuration problems"),
        REPORT_POSSIBILITIES("Create a report about possibilities"),
        SAVE_PROJECT("Save the current project"),
        /**
         * The two positional true values set loadsIn3D and convertToEmptyModels.
         */
        SCREENSHOT_ACCESSORIES(
            "Take a screenshot of accessories with an empty structure",
            ScreenshotHelper.ScreenshotType.AUTOMATIC_ACCESSORY,
            true,
            true,
        ),
        SCREENSHOT_FURNITURES("Take a screenshot of furnitures", ScreenshotHelper.ScreenshotType.AUTOMATIC_FURNITURE, true),
        SCREENSHOT_MODULES_PAIRING(
            "Take a screenshot of modules two by two",
            ScreenshotHelper.ScreenshotType.AUTOMATIC_MODULE_PAIRING,
            true,
            true,
        ),
        SCREENSHOT_POSSIBILITIES(
            "Take a screenshot of all the possibilities",
            ScreenshotHelper.ScreenshotType.AUTOMATIC_CONFIGURATION,
            true,
        ),
        SCREENSHOT_THEMES("Take a screenshot themes", ScreenshotHelper.ScreenshotType.AUTOMATIC_THEME, true),
    }

    /**
     * Job keys for the registries; every launch here uses SCRIPT.
     */
    enum class JobType {
        ASYNCH_SCREENSHOT,
        SCRIPT,
    }

    /**
     * Flags read by configurations: allProducts streams every furniture and usesDriver reads the
     * runner's batches; with neither, only the current configuration is used. The generator flags
     * are checked in the order accessories, modules pairing, possibilities, themes, and isDetailed
     * also selects the detailed report data.
     */
    enum class DriverScope(
        val allProducts: Boolean = false,
        val forAccessories: Boolean = false,
        val forLevel1Accessories: Boolean = false,
        val forModulesPairing: Boolean = false,
        val forPossibilities: Boolean = false,
        val forThemes: Boolean = false,
        val isDetailed: Boolean = false,
        val usesDriver: Boolean = false,
    ) {
        ALL_ACCESSORIES(allProducts = true, forAccessories = true),
        ALL_LEVEL_1_ACCESSORIES(allProducts = true, forLevel1Accessories = true),
        ALL_FURNITURES(allProducts = true),
        ALL_FURNITURES_DETAILED(allProducts = true, isDetailed = true),
        ALL_FURNITURE_THEMES(allProducts = true, forThemes = true),
        ALL_POSSIBILITIES(allProducts = true, forPossibilities = true),
        ALL_POSSIBILITIES_COMBINATORICS(allProducts = true, forPossibilities = true, isDetailed = true),
        CURRENT_ACCESSORIES(forAccessories = true),
        CURRENT_FURNITURE(),
        CURRENT_FURNITURE_DETAILED(isDetailed = true),
        CURRENT_FURNITURE_THEMES(forThemes = true),
        CURRENT_LEVEL_1_ACCESSORIES(forLevel1Accessories = true),
        CURRENT_POSSIBILITIES(forPossibilities = true),
        CURRENT_POSSIBILITIES_COMBINATORICS(forPossibilities = true, isDetailed = true),
        DRIVER_ACCESSORIES(forAccessories = true, usesDriver = true),
        DRIVER_FURNITURE(usesDriver = true),
        DRIVER_FURNITURE_DETAILED(isDetailed = true, usesDriver = true),
        DRIVER_MODULES_PAIRING(forModulesPairing = true, usesDriver = true),
        /**
         * Unlike the other possibility scopes, this driver scope is also detailed.
         */
        DRIVER_POSSIBILITIES(forPossibilities = true, isDetailed = true, usesDriver = true),
        DRIVER_THEMES(forThemes = true, usesDriver = true),
    }

    companion object {
        /**
         * Time-of-day format with the English locale, used for the timestamps in log lines.
         */
        private val timeFormat: SimpleDateFormat =
            SimpleDateFormat(
                "HH:mm:ss",
                Locale.ENGLISH,
            )

        /** A generator's flag cell holding [value]. */
        internal fun booleanRef(value: Boolean) = Ref.BooleanRef().also { it.element = value }

        /** A generator's list cell holding [value] (none: an empty list). */
        internal fun listRef(value: List<String>?) = Ref.ObjectRef<List<String>>().also { it.element = value ?: emptyList() }

        /**
         * Compatible accessories for the part instance's location and compatibility, with
         * FillMode.NOTHING; AccessoriesReportCombiner returns this for detailed reports.
         */
        internal fun compatibleParts(
            configuration: Configuration,
            partInstance: PartInstance,
        ) = Repositories.accessoryData.findAccessories(
            configuration,
            partInstance.location(),
            partInstance.compatibility(),
            FillMode.NOTHING,
        )

        /**
         * Appends a furniture line, linked to its administration page when its catalog is known.
         */
        internal fun appendFurnitureLink(
            builder: StringBuilder,
            furniture: ProductsRepository.FurnitureEntry,
        ) {
            // Writes "id - name ( Ref : reference)". Only when the catalog id is positive are the
            // name and reference wrapped in a link to the catalog's furniture page. Two breaks
            // follow, so a furniture with id 7, catalog 0 and reference R1 gives "7 - Desk ( Ref :
            // R1)".
            builder.append(furniture.id)
            builder.append(" - ")
            if (furniture.catalogId > 0L) {
                builder.append("<a target=\"_blank\" href=\"https://backoffice.example/admin/catalogs/")
                builder.append(furniture.catalogId)
                builder.append("/furnitures/")
                builder.append(furniture.id)
                builder.append("\">")
            }
            builder.append(furniture.name)
            builder.append(" ( Ref : ")
            builder.append(furniture.reference)
            builder.append(")")
            if (furniture.catalogId > 0L) {
                builder.append("</a>")
            }
            HtmlUtils.appendBreak(builder, true)
            HtmlUtils.appendBreak(builder, true)
        }

        /**
         * Appends a theme line, linked to its administration pages when its catalog is known.
         */
        internal fun appendThemeLink(
            builder: StringBuilder,
            theme: ProductsRepository.ThemeEntry,
        ) {
            // Writes "id - name -- Habillage du theme (dressingId)". Only with a positive catalog
            // id is the name linked to the theme page under its dressing and the second part
            // linked to the dressing page under its catalog. Two breaks follow.
            builder.append(theme.id)
            builder.append(" - ")
            if (theme.catalogId > 0L) {
                builder.append("<a target=\"_blank\" href=\"https://backoffice.example/admin/dressings/")
                builder.append(theme.dressingId)
                builder.append("/themes/")
                builder.append(theme.id)
                builder.append("\">")
            }
            builder.append(theme.name)
            if (theme.catalogId > 0L) {
                builder.append("</a>")
            }
            builder.append(" -- ")
            if (theme.catalogId > 0L) {
                builder.append("<a target=\"_blank\" href=\"https://backoffice.example/admin/catalogs/")
                builder.append(theme.catalogId)
                builder.append("/dressings/")
                builder.append(theme.dressingId)
                builder.append("\">")
            }
            builder.append(" Habillage du theme (")
            builder.append(theme.dressingId)
            builder.append(")")
            if (theme.catalogId > 0L) {
                builder.append("</a>")
            }
            HtmlUtils.appendBreak(builder, true)
            HtmlUtils.appendBreak(builder, true)
        }

        /**
         * Main script folder; finishScript zips it and may delete it afterwards.
         */
        internal val scriptFolder: String
            get() = Model.files().directoryFor(DirectoryType.SCRIPT_MAIN_FOLDER)

        /**
         * @return The zip path.
         */
        internal val zipPath: String
            get() {
                // The zip is named after the primary catalog when there is one, "Script result -
                // Name.zip", otherwise "Script result.zip", and lives in the temporary zips
                // folder.
                val catalog = Repositories.catalogData.findPrimaryCatalog(true)
                val fileName = (if (catalog != null) "Script result - ${catalog.name}" else "Script result") + ".zip"
                return File(outputZipFolder, fileName).absolutePath
            }

        /**
         * @param fileName The name of the file.
         * @return The path of the file in the script results folder.
         */
        internal fun getResultsPath(fileName: String): String {
            // Resolves the name inside the script results folder; it does not check that the file
            // exists.
            val directory = Model.files().directoryFor(DirectoryType.SCRIPT_RESULTS)
            return File(directory, fileName).absolutePath
        }

        /**
         * @return The script results folder, as a directory location.
         */
        internal val resultsFolder: String
            get() = Model.files().directoryFor(DirectoryType.SCRIPT_RESULTS)

        /**
         * Shades available for the part instance, with an empty search output and
         * FillMode.NOTHING; ShadesReportCombiner returns this for detailed reports.
         */
        internal fun shadesFor(
            configuration: Configuration,
            partInstance: PartInstance,
        ) = Repositories.shadeData.listShadesFor(
            configuration,
            ShadeSearch.ShadeSearchOutput.empty(),
            partInstance,
            FillMode.NOTHING,
        )

        /**
         * Append a log line.
         * @param logLines The log lines.
         * @param prefix   Text logged with the current time.
         * @param start    Start time, to log the elapsed seconds.
         * @param pattern  Text logged with the elapsed seconds.
         * @return The current time.
         */
        internal fun appendLog(
            logLines: MutableList<String>,
            prefix: String? = null,
            start: Long? = null,
            pattern: String? = null,
        ): Long {
            // With both parts the line reads "Script ended at 10:00:05. Time from start: 42
            // seconds."; the seconds come from integer division, so 42999 ms prints 42.
            val line = StringBuilder()
            if (prefix != null) {
                val date = Date()
                line.append("$prefix ${timeFormat.format(date)}.")
            }
            val now = System.currentTimeMillis()
            if (start != null && pattern != null) {
                if (line.isNotEmpty()) {
                    line.append(' ')
                }
                line.append("$pattern ${(now - start) / 1000} seconds.")
            }
            // When neither part applies nothing is added, but the current time is still returned,
            // which is how processNextConfiguration sets firstConfigTime.
            if (line.isNotEmpty()) {
                logLines.add(line.toString())
            }
            return now
        }

        /**
         * @return The path of the folder holding the zip files.
         */
        private val outputZipFolder: String
            get() {
                // Creates the "Script_zips" folder under the temporary directory on first use,
                // ignoring the result of mkdirs.
                val directoryLocation = Model.files().directoryFor(DirectoryType.TEMP)
                val savedZipsFolder = File(directoryLocation, "Script_zips")
                if (!savedZipsFolder.exists()) {
                    savedZipsFolder.mkdirs()
                }
                return savedZipsFolder.absolutePath
            }
    }


    // Generates possibilities; the filter level and shade level follow the captured flags.
    class ConfigurationsGeneratorPossibilities(
        filtersEnabled: Ref.BooleanRef,
        simplestFilter: Ref.BooleanRef,
        combinatoricsFilter: Ref.BooleanRef,
        shadesEnabled: Ref.BooleanRef,
        shadeCombinatoric: Ref.BooleanRef,
        val owner: ConfiguratorScriptsImpl,
        val subjects: Ref.ObjectRef<List<String>>,
        val updateImages: Ref.BooleanRef,
        val updateContents: Ref.BooleanRef,
        val secondFilter: Ref.ObjectRef<List<String>>,
        val thirdFilter: Ref.ObjectRef<List<String>>,
        val fourthFilter: Ref.ObjectRef<List<String>>
    ) {
        /**
         * Set from the constructor parameters in the init block. Being refs, they are read on
         * every call, so each call uses the values they hold at that moment.
         */
        val filtersEnabled: Ref.BooleanRef
        val simplestFilter: Ref.BooleanRef
        val combinatoricsFilter: Ref.BooleanRef
        val shadesEnabled: Ref.BooleanRef
        val shadeCombinatoric: Ref.BooleanRef

        /**
         * Accessory mode: NONE with filters off, SIMPLEST when the simplest flag is set, else
         * COMBINATORICS when the combinatorics flag is set, else ALL_LOCATIONS. Shade mode: NONE
         * when shades are off, else COMBINATORICS or SIMPLEST by its flag. A batch with
         * accessories on, simplest off and combinatorics on gets COMBINATORICS.
         */
        suspend operator fun invoke(configuration: Configuration?, furniture: Furniture): List<Configuration> {
            val generationRequest: GeneratorContract = GeneratorContract(
                `furniture`.catalog().id, `furniture`.internalReference(), `configuration`,
                GeneratorContract.Type.POSSIBILITIES,
                QuadenixConfigurationCreator.Companion.alternateInstance(),
                QuadenixConfigurationCreator.Companion.defaultInstance()
            )
            generationRequest.applyAccessoryMode(
                if (filtersEnabled.element && this.simplestFilter.element) GeneratorContract.AccessoryMode.SIMPLEST else if (filtersEnabled.element && this.combinatoricsFilter.element) GeneratorContract.AccessoryMode.COMBINATORICS else if (filtersEnabled.element && !this.combinatoricsFilter.element) GeneratorContract.AccessoryMode.ALL_LOCATIONS else GeneratorContract.AccessoryMode.NONE
            )
            generationRequest.applyShadeMode(
                if (shadesEnabled.element && this.shadeCombinatoric.element) GeneratorContract.ShadeMode.COMBINATORICS else if (shadesEnabled.element && !this.shadeCombinatoric.element) GeneratorContract.ShadeMode.SIMPLEST else GeneratorContract.ShadeMode.NONE
            )
            // The refs map onto fillRequest in order: subjects to references, updateImages to
            // filterCompatible, updateContents to filterAvailable, then the three filters to
            // locations, materials and shades.
            this.owner.fillRequest(
                generationRequest,
                subjects.element,
                updateImages.element,
                updateContents.element,
                this.secondFilter.element,
                this.thirdFilter.element,
                this.fourthFilter.element
            )
            // The whole generated flow is gathered into a list before returning, and the caller
            // turns it back into a flow, so all configurations of one furniture are held in memory
            // at once.
            return ConfigurationGenerator(generationRequest).generate().toList()
        }

        /**
         * Copies the five mode refs into the properties declared above.
         */
        init {
            this.filtersEnabled = filtersEnabled
            this.simplestFilter = simplestFilter
            this.combinatoricsFilter = combinatoricsFilter
            this.shadesEnabled = shadesEnabled
            this.shadeCombinatoric = shadeCombinatoric
        }
    }

    // Generates accessories with the simplest filter level.
    class ConfigurationsGeneratorAccessories(
        simplestShades: Ref.BooleanRef,
        val owner: ConfiguratorScriptsImpl,
        val subjects: Ref.ObjectRef<List<String>>,
        val updateImages: Ref.BooleanRef,
        val updateContents: Ref.BooleanRef,
        val secondFilter: Ref.ObjectRef<List<String>>,
        val thirdFilter: Ref.ObjectRef<List<String>>,
        val fourthFilter: Ref.ObjectRef<List<String>>
    ) {
        val simplestShades: Ref.BooleanRef

        /**
         * Accessories are always generated in SIMPLEST mode. Shades are SIMPLEST when the captured
         * flag is set and NONE otherwise; the flag is the driver's shade-possibilities option, or
         * the scope's possibilities flag without a driver.
         */
        suspend operator fun invoke(configuration: Configuration?, furniture: Furniture): List<Configuration> {
            val generationRequest: GeneratorContract = GeneratorContract(
                `furniture`.catalog().id, `furniture`.internalReference(), `configuration`,
                GeneratorContract.Type.ACCESSORIES,
                QuadenixConfigurationCreator.Companion.alternateInstance(),
                QuadenixConfigurationCreator.Companion.defaultInstance()
            )
            generationRequest.applyAccessoryMode(GeneratorContract.AccessoryMode.SIMPLEST)
            generationRequest.applyShadeMode(
                if (simplestShades.element) GeneratorContract.ShadeMode.SIMPLEST else GeneratorContract.ShadeMode.NONE
            )
            this.owner.fillRequest(
                generationRequest,
                subjects.element,
                updateImages.element,
                updateContents.element,
                this.secondFilter.element,
                this.thirdFilter.element,
                this.fourthFilter.element
            )
            // Like the possibilities generator, it gathers everything into a list before the
            // caller flattens it again.
            return ConfigurationGenerator(generationRequest).generate().toList()
        }

        /**
         * Keeps the shade ref.
         */
        init {
            this.simplestShades = simplestShades
        }
    }

    // Generates module pairings with the simplest filter level.
    class ConfigurationsGeneratorModules(
        simplestShades: Ref.BooleanRef,
        val owner: ConfiguratorScriptsImpl,
        val subjects: Ref.ObjectRef<List<String>>,
        val updateImages: Ref.BooleanRef,
        val updateContents: Ref.BooleanRef,
        val secondFilter: Ref.ObjectRef<List<String>>,
        val thirdFilter: Ref.ObjectRef<List<String>>,
        val fourthFilter: Ref.ObjectRef<List<String>>
    ) {
        val simplestShades: Ref.BooleanRef

        /**
         * Same request as the accessories generator, except for the MODULES_PAIRING type.
         */
        suspend operator fun invoke(configuration: Configuration?, furniture: Furniture): List<Configuration> {
            val generationRequest: GeneratorContract = GeneratorContract(
                `furniture`.catalog().id,
                `furniture`.internalReference(),
                `configuration`,
                GeneratorContract.Type.MODULES_PAIRING,
                QuadenixConfigurationCreator.Companion.alternateInstance(),
                QuadenixConfigurationCreator.Companion.defaultInstance()
            )
            generationRequest.applyAccessoryMode(GeneratorContract.AccessoryMode.SIMPLEST)
            generationRequest.applyShadeMode(
                if (simplestShades.element) GeneratorContract.ShadeMode.SIMPLEST else GeneratorContract.ShadeMode.NONE
            )
            this.owner.fillRequest(
                generationRequest,
                subjects.element,
                updateImages.element,
                updateContents.element,
                this.secondFilter.element,
                this.thirdFilter.element,
                this.fourthFilter.element
            )
            return ConfigurationGenerator(generationRequest).generate().toList()
        }

        /**
         * Keeps the shade ref.
         */
        init {
            this.simplestShades = simplestShades
        }
    }

    // Generates themes without any filter or shade level.
    object ConfigurationsGeneratorThemes {
        /**
         * THEMES request with no accessory or shade mode and no fillRequest lists, gathered into a
         * list.
         */
        suspend operator fun invoke(configuration: Configuration?, furniture: Furniture): List<Configuration> {
            return ConfigurationGenerator(
                GeneratorContract(
                    `furniture`.catalog().id, `furniture`.internalReference(), `configuration`,
                    GeneratorContract.Type.THEMES,
                    QuadenixConfigurationCreator.Companion.alternateInstance(),
                    QuadenixConfigurationCreator.Companion.defaultInstance()
                )
            ).generate().toList()
        }
    }

    // Maps each configuration of the source flow to its report.
    class MappedReportFlow(
        val source: Flow<Configuration>,
        val options: DriverScope,
        val skipDeltas: Boolean
    ) :
        Flow<ConfigurationReport> {
        /**
         * Each collection collects the source again and passes every configuration through
         * ReportMappingCollector to the given collector.
         */
        @InternalCoroutinesApi
        override suspend fun collect(collector: FlowCollector<ConfigurationReport>) {
            source.collect(ReportMappingCollector(collector, options, skipDeltas))
        }
    }

    /**
     * Turns each configuration into a ConfigurationReport and forwards it, one at a time and in
     * source order.
     */
    class ReportMappingCollector(
        val downstream: FlowCollector<ConfigurationReport>,
        val options: DriverScope,
        val skipDeltas: Boolean
    ) :
        FlowCollector<Configuration> {

        /**
         * Detailed scopes generate the report data with the accessory and shade combiners, the
         * others pass null for both; skipDeltas is forwarded unchanged.
         */
        override suspend fun emit(value: Configuration) {
            val configuration: Configuration = value
            val report = ConfigurationReport(configuration)
            if (options.isDetailed) {
                report.generateData(AccessoriesReportCombiner, ShadesReportCombiner, skipDeltas)
            } else {
                report.generateData(null, null, skipDeltas)
            }
            downstream.emit(report)
        }
    }

    /**
     * Supplies compatible accessories per part instance to detailed report generation.
     */
    object AccessoriesReportCombiner : BiFunction<Configuration, PartInstance, Any?> {
        override fun apply(configuration: Configuration, instance: PartInstance): Any? {
            return compatibleParts(configuration, instance)
        }
    }

    /**
     * Supplies shades per part instance to detailed report generation.
     */
    object ShadesReportCombiner : BiFunction<Configuration, PartInstance, Any?> {
        override fun apply(configuration: Configuration, instance: PartInstance): Any? {
            return shadesFor(configuration, instance)
        }
    }

    object ReportMergeFunction {
        /**
         * Merges the second report into the first and returns the first, which is therefore
         * modified in place.
         */
        suspend operator fun invoke(report: ConfigurationReport, possibilitiesReport: ConfigurationReport): ConfigurationReport {
            report.merge(possibilitiesReport)
            return report
        }
    }
}
