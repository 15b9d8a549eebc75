/*
 * Backs the part chooser for the shades, accessories and themes of a project's configurations. It
 * builds chooser configurations with one section per zone or assembly location, and loads search
 * results and counts as RxJava streams on the io scheduler. It also writes the user's choices back
 * into every configuration named by the loading info. Most methods run inside controllerOp and
 * read configurations from projectController.projectState; when a block returns null, the public
 * method falls back, depending on the method, to an empty list, Maybe.empty, 0, a failed Single or
 * a thrown exception. Selections are matched to sections through indexSectionsByNumber, and
 * category trees are built by createChooserGroupFor and resolveCategory, then collapsed by
 * simplifyCategories.
 */
package app.configurator3

import touch.ObjectTouchHandler
import coroutines.ExceptionUtils
import app.configurator2.AppController
import diagnostics.DiagnosticEvent
import diagnostics.Diagnostics
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.enums.FillMode
import app.dbcache.LongSum as LongSumFunction
import app.shades.ShadeSearchTask
import app.configurator4.InAppConfiguration as ChooserTarget
import analytics2.PartEventAction
import analytics2.ThemeEventAction
import analytics2.AnalyticsHub
import analytics2.AnalyticsDelegate.AnalyticsEvent
import app.util.Pair2
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemSeparator
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemString
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.ServerTag
import com.talrerel.quadenix.core.model.objects.server.ServerTagBase
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.core.model.objects.server.parts.categories.AccessoryCategory
import com.talrerel.quadenix.core.model.objects.server.parts.categories.PartCategory
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import com.talrerel.quadenix.core.model.utils.parts.ShadeRotationData
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet

/**
 * Controller of the part chooser: it loads search results, applies selections
 * and creates the configurations used by the chooser itself.
 *
 * @property controller3 the chooser holding the launch and loading information
 */
class PartChooserController(val controller3: ConfigPointChooser) :
    ControllerHolder(), PartChooser, PartChooserSource {

    /**
     * @see PartChooserSource.getItemsForSelection
     */
    override fun getItemsForSelection(chooserConfiguration: PartChooser.ChooserConfiguration, chooserSections: List<PartChooser.ChooserSelection>): List<PartChooserItem> {
        // The list is filled as a side effect of the controllerOp block and returned whatever the
        // block yields, so a missing configuration or any early return leaves it empty.
        val selectedItems = ArrayList<PartChooserItem>()
        controllerOp {
            // Looks up the configuration by the loading info's single instanceId; when none is
            // found the block returns null and no items are added.
            val config = projectController.projectState.findConfiguration(chooserConfiguration.loadingInfo.instanceId)
                ?: return@controllerOp null
            // Selections keyed by section id, so each chooser section below can find the selection
            // made in it.
            val map = indexSectionsByNumber(chooserSections)
            for (section in chooserConfiguration.sections) {
                for (instance in section.instances) {
                    // For every instance of every section, asks for the shade part currently
                    // displayed there; instances with nothing displayed add no item.
                    val basePart = projectController.findDisplayedPart(
                        config.instanceId(), instance, ConfigurationPartType.shade, true
                    ) ?: continue
                    val selection = map[section.id]
                    // With no selection for this section, the displayed part itself becomes the
                    // item, tagged with the section id.
                    if (selection == null) {
                        selectedItems.add(PartChooserItem(section.id, basePart))
                        continue
                    }
                    // With a selection, only its items matching the displayed part are kept: for a
                    // displayed part with id 40 on target 7, a selected part item with id 40 on
                    // target 7 is kept, and one with id 40 on target 8 is dropped.
                    selectedItems.addAll(
                        filterItemsByPartOrTheme(
                            selection,
                            basePart.id(),
                            basePart.relationship().compatibility().targetId
                        )
                    )
                }
            }
            // Gives the block a non-null Unit result; only the side effect on selectedItems
            // matters to the caller.
            Unit
        }
        return selectedItems
    }

    /**
     * Get the default launch for the current chooser
     *
     * @return the launch of the chooser
     */
    override fun getDefaultLaunch(): PartChooser.ChooserLaunch =
        controller3.controllerOp(DefaultLaunchOp)
            ?: throw IllegalStateException("Controller is not ready")

    /**
     * Select again the default category of the given section
     *
     * @param s the current section
     */
    override fun removeSelection(s: PartChooser.ChooserSelection) {
        // Only has an effect for a SHADES chooser when the default shade category flag is set in
        // the version data; otherwise selectDefaultCategories returns at once.
        selectDefaultCategories(s.chooserConfiguration, listOf(s))
    }

    /**
     * @see PartChooserSource.getCategories
     */
    override fun buildCategories(all: List<PartChooserItem>, selection: PartChooser.ChooserSelection?): List<PartChooser.ChooserCategory> {
        // A null selection yields no categories.
        val s = selection ?: return emptyList()
        // Because all is a non-null list, createSelection filters it directly; the lambda is only
        // its fallback for a null list.
        return createSelection(s, all) {
            getItemsForSelection(s.chooserConfiguration, listOf(s))
        }
    }

    /**
     * @see PartChooserSource.getCategoriesFor
     */
    override fun flattenCategories(accessories: List<PartChooserItem>, selection: PartChooser.ChooserSelection?): List<PartChooser.ChooserCategory> {
        // Same pattern as buildCategories, with getSelectedItems as the fallback source; that
        // method looks at accessories and stops after the first displayed part.
        val s = selection ?: return emptyList()
        return createSelection(s, accessories) {
            getSelectedItems(s.chooserConfiguration, listOf(s))
        }
    }

    /**
     * @see PartChooserSource.deselectItem
     */
    override fun deselectItem(item: PartChooserItem) {
        // Only refreshUi runs inside controllerOp; the trailing Unit makes the block result
        // non-null.
        controllerOp {
            refreshUi()
            Unit
        }
    }

    /**
     * Create the configuration used at launch time
     *
     * @return the configuration used to launch the chooser
     */
    override fun launchFor(target: ChooserTarget): PartChooser.ChooserLaunch? {
        // Delegates to a ChooserPreloadOp built from the target and controller3; the nullable
        // launch is returned as is.
        return controller3.controllerOp(ChooserPreloadOp(target, controller3))
    }

    /**
     * @return the configuration of the theme chooser
     */
    override fun observeConfiguration(info: PartChooser.PartLoadingInfo): Maybe<PartChooser.ChooserConfiguration> {
        // Builds the theme chooser without touching the controller: one section with id 0, no
        // instances and an empty title, searchable when theme search is enabled in
        // ModelConfiguration. Id 0 is the key getItemsFromSelections reads back.
        val defaultConfig = PartChooser.ChooserConfiguration.buildConfiguration(
            PartChooser.ChooserType.THEMES,
            info,
            mutableListOf(
                PartChooser.ChooserSection(
                    0L,
                    emptyList(),
                    "",
                    null,
                    ModelConfiguration.isThemeSearchEnabled,
                    false,
                    false
                )
            )
        )
        // The configuration is already built; subscribeOn only moves its emission onto the io
        // scheduler.
        return Maybe.just(defaultConfig).subscribeOn(Schedulers.io())
    }

    /**
     * @return the configuration of the shade chooser for the dressing of the loaded configuration
     */
    override fun observeDefaultConfiguration(info: PartChooser.PartLoadingInfo): Maybe<PartChooser.ChooserConfiguration> {
        // A missing configuration or a furniture without dressing id makes the block null, and the
        // elvis at the end turns that into Maybe.empty.
        return controllerOp {
            val configuration = projectController.projectState.findConfiguration(info.instanceId) ?: return@controllerOp null
            val dressingId = configuration.furniture().dressingId()?.toLong() ?: return@controllerOp null
            // Only accessory and structure targets are served; any other target throws
            // IllegalArgumentException when the method is called, not through the Maybe.
            when (info.target) {
                PartChooser.PartLoadingInfo.PartLoadingTarget.ACCESSORY,
                PartChooser.PartLoadingInfo.PartLoadingTarget.STRUCTURE -> {
                    // In SHADE touch mode the zones are restricted to the loading info's target
                    // compatibility names; in any other mode no names are passed to
                    // overridableTargets.
                    val targetsToUse = if (info.mode == ObjectTouchHandler.TouchAction.SHADE) {
                        info.getTargetCompatibilityNames().toTypedArray()
                    } else {
                        arrayOf()
                    }
                    // The zones are copied into an ArrayList; that same list goes both to the
                    // filter below and to the emitter.
                    val zones = ArrayList<Zone>()
                    zones.addAll(
                        (info.modifiable as Modifiable).overridableTargets<Zone>(
                            Modifiable.ModifiableType.SHADES,
                            *targetsToUse
                        )
                    )
                    // Narrows the zones to those matching info.partTargets; the emitter receives
                    // both the full list and the filtered one.
                    val filteredTargets = Zone.filterOverridableTargets(zones, info.partTargets)
                    // Null when the modifiable has no parent location or that location gives no
                    // guidance; it is passed on to the built configuration.
                    val zonesGuidance = (info.modifiable as Modifiable).parentLocation()?.zonesGuidance()
                    // PartInstanceEmitter produces the sections on the io scheduler; they are
                    // collected in emission order and wrapped into a SHADES configuration together
                    // with the zones guidance.
                    Observable.create(
                        PartInstanceEmitter(zones, info, filteredTargets, dressingId, configuration)
                    )
                        .subscribeOn(Schedulers.io())
                        .toList()
                        .map { sections ->
                            PartChooser.ChooserConfiguration.buildConfiguration(
                                PartChooser.ChooserType.SHADES, info, sections.toMutableList() as MutableList<PartChooser.ChooserSection>, zonesGuidance
                            )
                        }
                        .toMaybe()
                }
                else -> throw IllegalArgumentException("Cannot load shades for the given target : ${info.target}")
            }
        } ?: Maybe.empty()
    }

    /**
     * Load the search result of the default launch
     *
     * @param configuration the current chooser configuration
     * @return the search result
     */
    override fun loadSearch(configuration: PartChooser.ChooserConfiguration): Single<PartChooser.ChooserSearchResult> {
        // When timing is enabled, the diagnostics recorder is reset and DB_LOAD_START is marked
        // before any loading; the DbLoadTracer mapping at the end then runs on the finished
        // result.
        return controllerOp {
            val tracer = Diagnostics.recorder
            if (ExceptionUtils.timingEnabled) {
                tracer.reset()
                tracer.mark(DiagnosticEvent.DB_LOAD_START)
            }
            // A missing configuration makes the block null, and the elvis below turns that into an
            // IllegalStateException thrown to the caller rather than a failed Single.
            val config = projectController.projectState.findConfiguration(configuration.loadingInfo.instanceId)
                ?: return@controllerOp null
            // Each chooser section is mapped through AccessoryReducer with the configuration, the
            // results are gathered into one list, and AccessoryListMapper turns that list into the
            // publisher handed on.
            val sections = Flowable.fromIterable(configuration.sections)
                .map(AccessoryReducer(config))
                .toList()
                .flatMapPublisher(AccessoryListMapper(config, this@PartChooserController))
            // EmptyListProvider is the transform here, whereas the shade loaders pass a
            // ShadeIdsMapper.
            chainControllerCall(configuration, sections, EmptyListProvider)
                .map(DbLoadTracer)
        } ?: throw IllegalStateException("Controller is not ready")
    }

    /**
     * @return the configuration of the accessory chooser for the assembly of the loaded configuration
     */
    override fun observeAccessoryConfiguration(info: PartChooser.PartLoadingInfo): Maybe<PartChooser.ChooserConfiguration> {
        return controllerOp {
            val configuration = projectController.projectState.findConfiguration(info.instanceId) ?: return@controllerOp null
            // Without an assembly id on the furniture no section can carry a compatibility, so the
            // method yields Maybe.empty.
            val assemblyId = configuration.furniture().assemblyId()?.toLong() ?: return@controllerOp null

            // One section per assembly location of the loaded modifiable, numbered from 0 in location order.
            Flowable.create<PartChooser.ChooserSection>({ emitter ->
                val modifiable = info.modifiable as Modifiable
                // Locations are sorted by their natural order before numbering, so section ids
                // follow that order.
                val locations = modifiable.overridableTargets<AssemblyLocation>(
                    Modifiable.ModifiableType.ACCESSORIES, *info.getTargetCompatibilityNames().toTypedArray()
                ).sorted()
                for ((index, location) in locations.withIndex()) {
                    // A cancelled subscription stops emitting at once, and onComplete is then not
                    // called.
                    if (emitter.isCancelled) return@create
                    // The instance has no configuration, sits one level below the modifiable under
                    // its parent id, targets the location's internal id, and is compatible with
                    // the assembly id and the location id.
                    val instance = PartInstance.from(
                        null,
                        PartInstance.PartLocation(modifiable.level() + 1, modifiable.idAsParent(), PartInstance.PartTarget.fromAsList(location.internalId(), null)),
                        PartInstance.PartCompatibility(assemblyId, location.id())
                    )
                    // The section id is the location's index, so the third sorted location becomes
                    // section 2; the name, guidance and the filterable, auto-apply and rotatable
                    // flags come from the location.
                    emitter.onNext(
                        PartChooser.ChooserSection(
                            index.toLong(), listOf(instance), location.name(), location.guidance(),
                            location.filterable(), location.autoApplyEverywhere(), location.isRotatable()
                        )
                    )
                }
                // Completing after the last location lets toList emit; BUFFER holds the sections
                // until they are requested.
                emitter.onComplete()
            }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .toList()
                .map { sections ->
                    PartChooser.ChooserConfiguration.buildConfiguration(PartChooser.ChooserType.ACCESSORIES, info, sections)
                }
                .toMaybe()
        } ?: Maybe.empty()
    }

    /**
     * @return the number of parts of all sections
     * @see PartChooserSource.countParts
     */
    override fun countParts(configuration: PartChooser.ChooserConfiguration): Single<Long> {
        return controllerOp {
            // No sections means nothing to count; the block returns null and the elvis yields
            // Single.just(0L).
            if (configuration.sections.isEmpty()) {
                return@controllerOp null
            }
            val configData = projectController.projectState.findConfiguration(configuration.loadingInfo.instanceId)
                ?: return@controllerOp null
            // The saved shade search for this loading info, in simplified form, is used both to
            // filter the sections and to count per section.
            val previousSearch = projectController.getShadeSearch(
                configuration.loadingInfo
            ).simplifiedOutput()
            // Sections rejected by SectionMatchAction are skipped, each remaining one is counted
            // by ShadeSearchFunction, and the counts are folded with LongSumFunction from a seed
            // of 0; when every section is filtered out, the seed 0 is emitted.
            Flowable.fromIterable(configuration.sections)
                .filter(SectionMatchAction(previousSearch))
                .flatMapSingle(
                    ShadeSearchFunction(
                        configData,
                        previousSearch
                    )
                )
                .reduce(0L) { sum, count -> LongSumFunction(sum, count as Long) }
        } ?: Single.just(0L)
    }

    /**
     * Get the selected theme items when every configuration uses the same theme
     *
     * @param chooserSections the list of currently selected sections
     * @return the selected items
     */
    override fun getItemsFromSelections(chooserSections: List<PartChooser.ChooserSelection>): List<PartChooserItem> {
        // Filled as a side effect; it stays empty when there are no configurations or they do not
        // share one theme.
        val selectedItems = ArrayList<PartChooserItem>()
        controllerOp {
            // Reads every configuration of the project, not only those named by a loading info.
            val configurations = projectController.projectState.project.allConfigurations()
            val map = indexSectionsByNumber(chooserSections)
            if (configurations.isNotEmpty()) {
                val first = configurations.first().themeInstance().theme()
                // Requires a non-null theme on the first configuration that equals the theme of
                // every other one: themes A, A, A pass, while A, A, B fail and yield no item.
                if (first != null && configurations.all { c -> c.themeInstance().theme() == first }) {
                    // The selection stored under key 0 (the theme section, or a selection without
                    // section) is filtered to items with that theme id; with no such selection,
                    // the shared theme itself becomes the only item.
                    map[0L]?.let { s ->
                        selectedItems += filterItemsByPartOrTheme(s, first.id(), null)
                    } ?: kotlin.run {
                        selectedItems += PartChooserItem(first)
                    }
                }
            }
            Unit
        }
        return selectedItems
    }

    /**
     * @param selections the current selections
     * @return the selections indexed by section number, 0 for a selection without section
     */
    private fun indexSectionsByNumber(selections: List<PartChooser.ChooserSelection>): LinkedHashMap<Long, PartChooser.ChooserSelection> {
        // Folds into a LinkedHashMap keyed by section id; a later selection with the same key
        // replaces the earlier one, and selections without a section share key 0 with a section
        // whose id is 0.
        return selections.fold(LinkedHashMap()) { map, item ->
            item.section?.let {
                map[it.id] = item
            } ?: kotlin.run {
                map[0L] = item
            }
            map
        }
    }

    /**
     * @param selection a selection made for a given section
     * @param partId    the part or theme id to match
     * @param targetId  the target id the part must be compatible with
     * @return the items of the selection matching the part or theme
     */
    private fun filterItemsByPartOrTheme(
        selection: PartChooser.ChooserSelection, partId: Long, targetId: Long? = null
    ): List<PartChooserItem> {
        // mapNotNull keeps only the items the block returns; the trailing null drops every other
        // item.
        return selection.items.mapNotNull {
            when (it.type()) {
                PartChooserItem.PartChooserItemType.PART_ITEM -> {
                    // Part items must match both the part id and the compatibility target id; with
                    // targetId null, only parts whose own target id is null match.
                    if (it.part().id() == partId && it.part().relationship().compatibility().targetId == targetId) {
                        return@mapNotNull it
                    }
                }
                PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                    // Theme items are matched on theme id alone, and targetId plays no part.
                    if (it.theme().id() == partId) {
                        return@mapNotNull it
                    }
                }
                else -> {}
            }
            null
        }
    }

    /**
     * @return the accessory items selected in the first section having one
     * @see PartChooserSource.getSelectedItems
     */
    override fun getSelectedItems(chooserConfiguration: PartChooser.ChooserConfiguration, chooserSections: List<PartChooser.ChooserSelection>): List<PartChooserItem> {
        // Filled as a side effect and returned even when the block exits early.
        val selectedItems = ArrayList<PartChooserItem>()
        controllerOp {
            val config = projectController.projectState.findConfiguration(chooserConfiguration.loadingInfo.instanceId)
                ?: return@controllerOp null
            val map = indexSectionsByNumber(chooserSections)
            // The label lets the inner loop leave both loops at once.
            sections@ for (selection in chooserConfiguration.sections) {
                for (instance in selection.instances) {
                    // Looks for a displayed accessory; instances without one are skipped, and the
                    // search goes on to the next instance or section.
                    val basePart = projectController.findDisplayedPart(
                        config.instanceId(), instance, ConfigurationPartType.accessory, true
                    ) ?: continue
                    // Same matching as getItemsForSelection: the selection's matching items, or
                    // the displayed accessory itself when the section has no selection.
                    map[selection.id]?.let { s ->
                        selectedItems += filterItemsByPartOrTheme(
                            s,
                            basePart.id(),
                            basePart.relationship().compatibility().targetId
                        )
                    } ?: kotlin.run {
                        selectedItems += PartChooserItem(
                            selection.id,
                            basePart
                        )
                    }
                    // Stops after the first instance that has a displayed accessory, so at most
                    // one section contributes to the result.
                    break@sections
                }
            }
            Unit
        }
        return selectedItems
    }

    /**
     * @return the categories of the items of the section of the selection
     */
    fun createSelection(selection: PartChooser.ChooserSelection, accessories: List<PartChooserItem>?, items: () -> List<PartChooserItem>): List<PartChooser.ChooserCategory> {
        // A selection without a section yields no categories.
        val cachedSection = selection.section ?: return emptyList()
        // The explicit list is used when given, and the items lambda is called only when it is
        // null; items of other sections are dropped by section number.
        val filteredItems = (accessories ?: items()).filter { it.sectionNumber() == cachedSection.id }
        val categories = ArrayList<PartChooser.ChooserCategory>()
        // Parents are included, so a part in category 12 whose parent is 3 makes both 12 and 3
        // candidates, in that order.
        val section = groupCategoryIdsBySection(filteredItems, true)
        // Ids not found under the selection's root category are skipped, so the result holds only
        // categories the tree knows.
        section[cachedSection.id]?.forEach {
            selection.rootCategory.findCategory(it)?.also { category ->
                categories += category
            }
        }
        return categories
    }

    /**
     * Select the first available category of each shade section, falling back
     * to the default shade category of the furniture
     *
     * @param configuration the chooser configuration
     * @param sections the current configuration sections
     */
    fun selectDefaultCategories(configuration: PartChooser.ChooserConfiguration, sections: List<PartChooser.ChooserSelection>) {
        // Only SHADES choosers with the default shade category flag set in the version data are
        // handled.
        if (!DataLayerRegistry.versionData.getVersion().enableDefaultShadeCategory || configuration.configurationType != PartChooser.ChooserType.SHADES) {
            return
        }

        // Read through the AppController singleton rather than projectController, and allowed to
        // be null, since it only supplies the fallback category.
        val configurationById = AppController.getInstance().data().projectState.findConfiguration(configuration.loadingInfo.instanceId)
        // Uses the current items per section (selection matches or displayed parts) to find which
        // categories are in use.
        val items = getItemsForSelection(configuration, sections)
        // Parents are left out, so the first id that resolves belongs to a category holding a part
        // directly.
        val indexedCategories = groupCategoryIdsBySection(items, false)
        sections.forEach { selection ->
            var category: PartChooser.ChooserCategory? = null
            selection.section?.let { section ->
                val selectedCategories = indexedCategories[section.id] ?: run {
                    configurationById?.furniture()?.defaultShadeCategoryId()?.let {
                        setOf(it)
                    }
                }
                if (selectedCategories != null) {
                    // Ids are tried in insertion order, and the first one found under the
                    // selection's root category wins.
                    for (id in selectedCategories) {
                        category = selection.rootCategory.findCategory(id)
                        if (category != null) {
                            break
                        }
                    }
                }
            }
            // Assigned even when null, so a selection whose section or categories resolve to
            // nothing loses its previous category.
            selection.selectedCategory = category
        }
    }

    /**
     * Rotate the shades of the selected section in every configuration
     *
     * @param sectionData the selected section
     * @param reverseRotation reverse the rotation when active
     * @param autoApplyMode how the rotation is applied to the other targets
     */
    override fun applySelection(
        sectionData: PartChooser.ChooserSelection, reverseRotation: Boolean,
        autoApplyMode: AutoApplyMode?
    ) {
        // Rotation only applies to shade choosers; other types return without touching the
        // controller.
        if (sectionData.chooserConfiguration.configurationType != PartChooser.ChooserType.SHADES) {
            return
        }
        controllerOp {
            // Nothing happens for a selection without a section.
            sectionData.section?.also { item ->
                val t = sectionData.chooserConfiguration.loadingInfo
                val targetInstance = t.instanceId
                // Configurations that can no longer be found are dropped, and each instance of the
                // section is applied to each remaining one.
                val updatedConfigs = t.instanceIds.mapNotNull { id -> projectController.projectState.findConfiguration(id) }
                // Each instance is mapped to the matching instance of every configuration;
                // findOverridableInstance throws when a configuration has no matching target,
                // which ends the whole loop.
                item.instances.forEach { theme ->
                    updatedConfigs.forEach { config ->
                        // Find the instance for the given configuration
                        val instance = findOverridableInstance(
                            targetInstance,
                            config,
                            Modifiable.ModifiableType.SHADES,
                            theme
                        )
                        val projectController = projectController
                        // The configuration is fetched again by its instance id, and a null result
                        // skips both branches for it.
                        val configuration = projectController.projectState.findConfiguration(config.instanceId())
                        // The section's auto-apply flag chooses between rotating every target of
                        // the shade and toggling only the parent location.
                        if (item.autoApplyEverywhere) {
                            // Rotate every target of the shade
                            if (configuration != null) {
                                // PartsUtils derives the rotation from the instance,
                                // reverseRotation and the auto-apply mode; a null result sends no
                                // notification.
                                val data = PartsUtils.shadeRotationData(configuration, instance, reverseRotation, autoApplyMode)
                                if (data != null) {
                                    // Listeners first hear the rotation, then a content change
                                    // naming only this configuration as updated.
                                    projectController.listener.onShadeRotationChanged(configuration, data)
                                    projectController.listener.onProjectContentChanged(
                                        projectController.projectState.project,
                                        false,
                                        emptyList(),
                                        listOf(configuration),
                                        emptyList(),
                                        configurationUpdated = true
                                    )
                                }
                            }
                        } else {
                            // Toggle the rotation of the parent location only
                            if (configuration != null) {
                                // reverseRotation and autoApplyMode play no part in this branch;
                                // only the parent location's stored state decides the outcome.
                                val parentId = instance.location().parentId
                                val state = configuration.instanceState(parentId)
                                // Flips the stored rotation of the parent location's instance
                                // state.
                                state.setRotated(!state.isRotated())
                                val data = ShadeRotationData()
                                // Rotated gives an offset of 90 and not rotated gives 0, so a
                                // location that was not rotated becomes rotated with offset 90.
                                data.newRotationOffset = if (state.isRotated()) 90.0f else 0.0f
                                // A single rotation target with no part and the parent id, so only
                                // that location turns.
                                data.rotations.add(ShadeRotationData.ShadeRotationTarget(null, parentId))
                                projectController.listener.onShadeRotationChanged(configuration, data)
                                projectController.listener.onProjectContentChanged(
                                    projectController.projectState.project,
                                    false,
                                    emptyList(),
                                    listOf(configuration),
                                    emptyList(),
                                    configurationUpdated = true
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Find the instance of the destination configuration matching the target of the source instance
     */
    private fun findOverridableInstance(
        targetInstance: Long,
        destinationConfiguration: Configuration,
        modifiableType: Modifiable.ModifiableType,
        source: PartInstance
    ): PartInstance {
        // When the destination is the configuration the instance came from, the source instance is
        // returned unchanged.
        if (targetInstance == destinationConfiguration.instanceId()) {
            return source
        }
        // The match key is the source's compatibility target id, such as a zone or assembly
        // location id.
        val targetId = source.compatibility().targetId
        var instance: PartInstance? = null
        // Modifiables are scanned in order, and the first one exposing an overridable target of
        // that type with that id wins.
        for (modifiable in destinationConfiguration.allModifiables()) {
            val target = modifiable.overridableTargets<BaseTarget>(modifiableType)
                .firstOrNull { it.id() == targetId } ?: continue
            // Only zones and assembly locations can become an instance; any other target type
            // throws.
            instance = when (target) {
                is Zone -> PartInstance.from(destinationConfiguration, modifiable, target)
                is AssemblyLocation -> PartInstance.from(destinationConfiguration, modifiable, target)
                else -> throw IllegalArgumentException("Unsupported target type")
            }
            break
        }
        // When no modifiable has a matching target, this throws and names the destination
        // configuration.
        return instance ?: throw IllegalArgumentException("Cannot find a matching target for $destinationConfiguration")
    }

    /**
     * Shade parts chosen in loadItem are applied to the configuration's theme instance.
     */
    private fun applyPartToTheme(item: PartChooserItem, config: Configuration) {
        config.themeInstance().applyPart(item.part())
    }

    /**
     * Applies an accessory to the assembly theme and gathers every section instance that differs
     * from the part's own relationship, returning their target ids and the instances for
     * applyPartChoice.
     */
    private fun collectIncompatibleInstances(
        sections: List<PartChooser.ChooserSection>,
        item: PartChooserItem,
        config: Configuration
    ): Pair2<List<Long>, List<PartInstance>> {
        // Whether the part is applied to the assembly theme
        val isCategorized = config.assemblyThemeInstance().applyPart(item.part())
        val toRemove = ArrayList<PartInstance>()
        val idsToRemove = ArrayList<Long>()
        sections.forEach { section ->
            section.instances.forEach { instance ->
                val partRelationship = item.part().relationship()
                // Instances equal to the part's relationship are kept: with instances A, B and C
                // where B equals it, the result holds the target ids of A and C and the instances
                // A and C.
                if (partRelationship != instance) {
                    // Targets are cleared from the assembly theme only when the part was applied
                    // to it.
                    if (isCategorized) {
                        config.assemblyThemeInstance()
                            .clearTarget(Modifiable.ModifiableType.ACCESSORIES, instance)
                    }
                    idsToRemove += instance.compatibility().targetId
                    toRemove += instance
                }
            }
        }
        // The first list holds target ids and the second the instances, in the same order.
        return Pair2(idsToRemove, toRemove)
    }

    /**
     * Apply the chosen item to every configuration of the chooser
     *
     * @see PartChooserSource.applyPartChoice
     */
    override fun loadItem(item: PartChooserItem, chooserConfiguration: PartChooser.ChooserConfiguration, mode: AutoApplyMode?) {
        // A null mode is treated as AutoApplyMode.DEFAULT.
        val autoApplyMode = mode ?: AutoApplyMode.DEFAULT
        controllerOp {
            val configIds = chooserConfiguration.loadingInfo.instanceIds
            // Configurations no longer found are dropped; their count decides the mode below, and
            // with zero configurations the loop does nothing.
            val configurations = configIds.mapNotNull { id -> projectController.projectState.findConfiguration(id) }
            val categoryCount = configurations.size
            val selectedAutoApplyMode = when {
                // applying to multiple destinations always auto-applies
                categoryCount > 1 -> AutoApplyMode.FORCE_AUTOAPPLY
                // With one configuration, a FORCE_NO_AUTOAPPLY request on a modular configuration
                // becomes FORCE_AUTOAPPLY_ON_MODULE when the part's parent target auto-applies
                // everywhere, and stays FORCE_NO_AUTOAPPLY otherwise; any other request passes
                // through.
                categoryCount == 1 -> configurations.firstOrNull().let { config ->
                    if (autoApplyMode == AutoApplyMode.FORCE_NO_AUTOAPPLY && config != null && config.isModular()) {
                        if (item.part().parentTarget<BaseTarget>()?.autoApplyEverywhere() == true) {
                            AutoApplyMode.FORCE_AUTOAPPLY_ON_MODULE
                        } else {
                            AutoApplyMode.FORCE_NO_AUTOAPPLY
                        }
                    } else autoApplyMode
                }
                else -> autoApplyMode
            }
            configurations.forEach { configuration ->
                val selectedItem = when (item.type()) {
                    PartChooserItem.PartChooserItemType.PART_ITEM -> {
                        val part = item.part()
                        // The part must belong to a configuration, and the !! throws otherwise.
                        val targetConfigInstance = part.configuration()!!.instanceId()
                        // Only accessory and shade parts map to a modifiable type; other types
                        // throw on the first configuration, before anything is changed.
                        val partType = when (part.partType()) {
                            ConfigurationPartType.accessory -> Modifiable.ModifiableType.ACCESSORIES
                            ConfigurationPartType.shade -> Modifiable.ModifiableType.SHADES
                            else -> throw IllegalArgumentException("Unsupported part type ${part.partType()}")
                        }
                        // In the part's own configuration the chosen item is used directly.
                        if (targetConfigInstance == configuration.instanceId()) {
                            item
                        } else {
                            // In any other configuration, the part's relationship is located in
                            // the destination through its target id.
                            val zoneId = part.relationship()
                            val instance = findOverridableInstance(
                                targetConfigInstance,
                                configuration,
                                partType,
                                zoneId
                            )
                            // Copy the part so that it belongs to the destination configuration
                            val copy = item.part().copyWithoutRuntimeInfo(instance)
                            // The copy is linked to the destination and wrapped with the original
                            // section number.
                            copy.linkTo(configuration)
                            PartChooserItem(item.sectionNumber(), copy)
                        }
                    }
                    // Theme items are rewrapped around the same theme for each configuration.
                    PartChooserItem.PartChooserItemType.THEME_ITEM -> PartChooserItem(item.theme())
                    else -> throw IllegalArgumentException("Unsupported item type ${item.type()}")
                }

                // Stays empty except for accessories, so shades and themes pass no incompatible
                // instances.
                var incompatibleWith = Pair2<List<Long>, List<PartInstance>>(emptyList(), emptyList())

                // Record the choice
                val reporter = AnalyticsHub.partAnalytics
                // Every applied choice is tracked once per configuration, with that
                // configuration's furniture; only accessory and shade parts and themes are
                // tracked.
                val furniture = configuration.furniture()
                when (selectedItem.type()) {
                    PartChooserItem.PartChooserItemType.PART_ITEM -> {
                        when (selectedItem.part().partType()) {
                            ConfigurationPartType.accessory,
                            ConfigurationPartType.shade ->
                                AnalyticsHub.track(
                                    AnalyticsEvent.create(PartEventAction(selectedItem.part(), reporter, furniture))
                                )
                            else -> {}
                        }
                    }
                    PartChooserItem.PartChooserItemType.THEME_ITEM ->
                        AnalyticsHub.track(
                            AnalyticsEvent.create(ThemeEventAction(selectedItem.theme(), reporter, furniture))
                        )
                    else -> {}
                }

                // Switches on the original item's type, which matches selectedItem's type because
                // that item was built from it.
                when (item.type()) {
                    PartChooserItem.PartChooserItemType.PART_ITEM -> {
                        when (selectedItem.part().partType()) {
                            ConfigurationPartType.accessory -> {
                                // For accessories, the conflicting instances across all chooser
                                // sections are collected first.
                                incompatibleWith = collectIncompatibleInstances(chooserConfiguration.sections, selectedItem, configuration)
                            }
                            // Shades are applied to the theme instance before applyPartChoice.
                            ConfigurationPartType.shade -> applyPartToTheme(selectedItem, configuration)
                            else -> throw IllegalArgumentException("Unsupported part type ${selectedItem.part().partType()}")
                        }
                        // Both branches end in applyPartChoice with the resolved auto-apply mode
                        // and the collected ids and instances.
                        this.applyPartChoice(
                            configuration.instanceId(),
                            selectedItem,
                            incompatibleWith.first,
                            incompatibleWith.second,
                            selectedAutoApplyMode
                        )
                    }
                    PartChooserItem.PartChooserItemType.THEME_ITEM ->
                        this.applyPartChoice(
                            configuration.instanceId(),
                            selectedItem,
                            incompatibleWith.first,
                            incompatibleWith.second,
                            selectedAutoApplyMode
                        )
                    else -> throw IllegalArgumentException("Unsupported item type ${selectedItem.type()}")
                }
            }
        }
    }

    /**
     * Show the chosen accessory on every configuration of the chooser
     */
    override fun attachItem(item: PartChooserItem, chooserConfiguration: PartChooser.ChooserConfiguration) {
        controllerOp {
            // Only accessory part items are handled; anything else does nothing.
            if (item.type() == PartChooserItem.PartChooserItemType.PART_ITEM &&
                item.part().partType() == ConfigurationPartType.accessory
            ) {
                val configurations = chooserConfiguration.loadingInfo.instanceIds
                    .mapNotNull { id -> projectController.projectState.findConfiguration(id) }
                val accessory = item.part() as Accessory
                // The accessory must belong to a configuration, and the !! throws otherwise.
                val instanceId = accessory.configuration()!!.instanceId()
                for (configuration in configurations) {
                    val configurationInstanceId = configuration.instanceId()
                    // The source configuration uses the accessory itself; every other
                    // configuration looks up its own accessory by the relationship id and is
                    // skipped when it has none.
                    val part = if (instanceId == configuration.instanceId()) {
                        accessory
                    } else {
                        configuration.accessoryForInstanceId(accessory.relationship().id())
                    }
                    if (part != null) {
                        addPart(configurationInstanceId, part)
                    }
                }
            }
            Unit
        }
    }

    /**
     * Build the search items of the shade tags of the catalog
     *
     * @param configuration the configuration whose catalog is searched
     * @param partLoadingInfo the current loading info
     * @param ids the shade ids whose tags are listed
     */
    fun getSearchItems(
        configuration: Configuration,
        partLoadingInfo: PartChooser.PartLoadingInfo,
        ids: Set<Long>
    ): List<SearchItem> {
        // Filled inside controllerOp and returned as is, so it is empty when the block does not
        // run.
        val items = ArrayList<SearchItem>()
        controllerOp {
            val starTags = ArrayList<ServerTag>()
            val options = HashMap<String, ServerTag.ServerTags>()
            // The !! throws when the data layer registry has no instance.
            val tagRepository = DataLayerRegistry.instance!!.tagData
            val catalog = configuration.requireCatalog()
            val shadeTags = ArrayList<ServerTag>()
            // Queries the tag cache for the given shade ids within the configuration's catalog, in
            // the catalog's tag sorting; use closes the cursor even when reading fails.
            DataLayerRegistry.instance!!.database.getCache().tags().databaseResultFor(catalog.id, Taggable.TaggableType.SHADE, ids, catalog.sorting().tags)
                .use { cursor ->
                    while (cursor.moveToNext()) {
                        shadeTags.add(tagRepository.readTagRow(cursor).second)
                    }
                }
            // Categorized tags are grouped by categoryOrName into one ServerTags per group, and
            // uncategorized tags are kept apart.
            shadeTags.forEach { tag ->
                if (tag.isCategorized()) {
                    if (options.containsKey(tag.categoryOrName())) {
                        options[tag.categoryOrName()]!!.add(tag)
                    } else {
                        options[tag.categoryOrName()] = ServerTag.ServerTags(tag)
                    }
                } else {
                    starTags.add(tag)
                }
            }

            // The full saved search, not its simplified output, is used to restore selections.
            val previousSearch = projectController.getShadeSearch(partLoadingInfo)
            val searchItems = ArrayList<ServerTagBase>()
                .apply {
                    addAll(starTags)
                    addAll(options.values)
                    // Simple tags and tag groups are sorted together, so they end up interleaved
                    // in one order.
                    sort()
                }
            val allString = Model.instance().text(Strings.SEARCH_ITEM_ALL)
            var position = 0
            // Each entry takes a position and is followed by a separator at the next position;
            // positions identify groups when selections are restored.
            searchItems.forEach { e ->
                when (e.type()) {
                    ServerTagBase.ServerTagType.CATEGORIZED -> {
                        val filter = e as ServerTag.ServerTags
                        val item = SearchItemMultiple(
                            configuration.requireCatalog(), allString, filter.category(), position
                        )
                        item.addChoices(filter.tags())
                        // Positions skip past the sub items: at position 0 with three sub items,
                        // the separator is at 4 and the next entry starts at 5.
                        val separatorPosition = item.subItems().size + (position + 1)
                        // Restores the tags previously picked in the group at this position.
                        item.loadSelection(previousSearch.selectedTagIdsForGroup(item.position.toLong()))
                        items.add(item)
                        items.add(SearchItemSeparator(separatorPosition))
                        position = separatorPosition + 1
                    }
                    ServerTagBase.ServerTagType.SIMPLE -> {
                        // Uses the position and then increments it, so the separator takes the
                        // next value: an item at 5 gets separator 6, and the next entry starts at
                        // 7.
                        val item = SearchItemBasic(e as ServerTag, position++)
                        item.loadSelection(previousSearch.selectedTagIdsForGroup(item.position.toLong()))
                        items.add(item)
                        val separator = SearchItemSeparator(position)
                        position += 1
                        items.add(separator)
                    }
                    else -> throw IllegalArgumentException("Unsupported tag type : ${e.type()}")
                }
            }

            // The free text field comes last, at the first unused position, and takes the previous
            // search string.
            val searchString = SearchItemString(Model.instance().capitalizedWithColon(Strings.SEARCH_STRING_LABEL), position)
            searchString.setValue(previousSearch.currentSearchString())
            items.add(searchString)
        }
        return items
    }

    /**
     * @see PartChooserSource.loadSearchResult
     */
    override fun loadSearchResult(configuration: PartChooser.ChooserConfiguration): Single<PartChooser.ChooserSearchResult> {
        // When the block yields null, the method returns a failed Single instead of throwing.
        return controllerOp {
            // Uses every project configuration; the first one is the target of the theme listing.
            val config = projectController.projectState.project.allConfigurations()
            if (config.isEmpty()) {
                // With no configurations, an empty result is returned without loading anything.
                return@controllerOp Single.just(PartChooser.ChooserSearchResult(ArrayList(), ArrayList()))
            }
            val target = config[0]
            // The saved search in simplified form filters the themes and later sets the category
            // ids.
            val shadeSearch = projectController.getShadeSearch(configuration.loadingInfo).simplifiedOutput()
            val cache = DataLayerRegistry.dressingThemeData
            // listDressingThemes feeds themes into the emitter on the io scheduler, and BUFFER
            // holds them until they are consumed.
            val sections = Flowable.create<Theme>(
                { emitter -> cache.listDressingThemes(target, shadeSearch, emitter) },
                BackpressureStrategy.BUFFER
            )
                .subscribeOn(Schedulers.io())
                .map(ThemeToChooserItemMapper)
                .toList()
                .toFlowable()
                .map(ThemeCategoryFactory)
            // Each theme becomes a chooser item and the list is grouped by ThemeCategoryFactory;
            // the search result is then mapped with ShadeIdsMapper for the first configuration and
            // with ShadeCategoryIdsApplier for the search.
            chainControllerCall(configuration, sections, ShadeIdsMapper(target, this@PartChooserController, configuration))
                .map(ShadeCategoryIdsApplier(shadeSearch))
        } ?: Single.error(IllegalStateException("Controller not available"))
    }

    /**
     * Load the search result of the shades
     *
     * @param reset true to keep the current search, false to start from an empty one
     */
    override fun loadSearchResultForPrice(
        configuration: PartChooser.ChooserConfiguration,
        priceMax: BigDecimal?,
        reset: Boolean
    ): Single<PartChooser.ChooserSearchResult> {
        return controllerOp {
            val tracer = Diagnostics.recorder
            if (ExceptionUtils.timingEnabled) {
                tracer.reset()
                tracer.mark(DiagnosticEvent.DB_LOAD_START)
            }
            val config = projectController.projectState.findConfiguration(configuration.loadingInfo.instanceId)
                ?: return@controllerOp null
            // reset true restores the saved search for this loading info, while false starts from
            // an empty search output.
            val previousSearch = if (reset) {
                projectController.getShadeSearch(configuration.loadingInfo).simplifiedOutput()
            } else {
                ShadeSearch.ShadeSearchOutput.empty()
            }
            // cache() lets the sections feed both the shade queries and the zip without the source
            // and the filter running twice.
            val sections = Flowable.fromIterable(configuration.sections)
                .filter(SectionMatchAction(previousSearch))
                .cache()
            // The shades of each section's first instance, in one list per section.
            val parts = sections.concatMap { section ->
                Flowable.fromCallable {
                    // priceMax may be null and is passed through; a section without instances
                    // fails here on instances[0] and errors the stream.
                    DataLayerRegistry.shadeData.listShades(config, previousSearch, section.instances[0], priceMax, FillMode.NOTHING, null)
                }
            }
            // concatMap keeps the section order, so zip pairs each section with its own shade
            // list; the pairs then go through ShadeSectionsMapper.
            val items = Flowable.zip(sections, parts) { section, shades -> Pair2(section, shades.toMutableList()) }
                .toList()
                .flatMapPublisher(ShadeSectionsMapper(configuration, this@PartChooserController))
            // Same chain as loadSearchResult, except that ShadeIdsMapper works on the loaded
            // configuration rather than the first project configuration.
            chainControllerCall(
                configuration,
                items,
                ShadeIdsMapper(config, this@PartChooserController, configuration)
            )
                .map(ShadeCategoryIdsApplier(previousSearch))
        } ?: Single.error(IllegalStateException("No controller available"))
    }

    /**
     * @see PartChooserSource.loadTargets
     */
    override fun loadTargets(target: ChooserTarget): Single<MutableList<ConfigurableTarget>> {
        // Both the failed Singles and the callable run are subscribed on the io scheduler.
        return (controllerOp {
            val configurations = target.instanceIds
                .mapNotNull { config -> projectController.projectState.findConfiguration(config) }
            // A target whose instance ids match no configuration gives a failed Single naming
            // those ids.
            if (configurations.isEmpty()) {
                return@controllerOp Single.error<MutableList<ConfigurableTarget>>(
                    IllegalStateException(
                        "No configuration for instance id " + target.instanceIds
                    )
                )
            }
            // The callable's list is cast unchecked to the declared result type.
            @Suppress("UNCHECKED_CAST")
            (Single.fromCallable(
                ConfigurationTargetsCallable(
                    configurations,
                    this, target
                )
            ) as Single<MutableList<ConfigurableTarget>>)
        } ?: Single.error<MutableList<ConfigurableTarget>>(
            IllegalStateException("No controller available")
        )).subscribeOn(Schedulers.io())
    }

    /**
     * @see PartChooser.createLoadingInfo
     */
    override fun createLoadingInfo(part: Accessory, permission: Long): PartChooser.PartLoadingInfo {
        // Delegates to controller3.
        return controller3.createLoadingInfo(part, permission)
    }

    /**
     * Change the controller used by this chooser
     *
     * @param controller the currently active controller
     */
    fun setEditorStateFor(controller: ConfiguratorController) {
        // The controller is set here and on controller3 together, so both see the same active
        // controller.
        this.controller = controller
        controller3.controller = controller
    }

    /**
     * Detach the controller to avoid any further action
     */
    fun resetSearch() {
        // Clears the controller here and on controller3 together.
        controller = null
        controller3.controller = null
    }

    /**
     * @see PartChooserSource.observePartCount
     */
    override fun observePartCount(configuration: PartChooser.ChooserConfiguration): Single<Long> {
        // Counts come from ShadeSearchTask, run on the io scheduler for the first project
        // configuration and the saved simplified search.
        val counts = controllerOp {
            val configurations = projectController.projectState.project.allConfigurations()
            if (configurations.isEmpty()) {
                return@controllerOp null
            }

            val shadeSearch = projectController.getShadeSearch(
                configuration.loadingInfo
            ).simplifiedOutput()
            val cache = DataLayerRegistry.dressingThemeData
            Single.create(ShadeSearchTask(configurations[0], cache, shadeSearch))
                .subscribeOn(Schedulers.io())
        }
        // No configurations, or no result from the block, give a failed Single.
        return counts ?: Single.error(IllegalStateException("Controller not available"))
    }

    /**
     * @return the root categories built with the current controller, or an empty list without controller
     */
    fun loadRootCategories(map: Map<Long, PartChooser.ChooserCategory>): Collection<PartChooser.ChooserCategory> {
        // Runs CategorySectionFinder on the map, and a null result becomes an empty list.
        @Suppress("UNCHECKED_CAST")
        return controllerOp(CategorySectionFinder(map)) as Collection<PartChooser.ChooserCategory>? ?: emptyList()
    }

    /**
     * Load the sections, then build the search result with the current controller
     */
    private fun chainControllerCall(
        chooserConfiguration: PartChooser.ChooserConfiguration,
        sections: Flowable<*>,
        transform: Function1<*, *>?
    ): Single<PartChooser.ChooserSearchResult> {
        // Subscribes the source on the io scheduler, collects everything into one list, and maps
        // it to the search result with SearchResultsMapper, this controller and the optional
        // transform.
        return sections.subscribeOn(Schedulers.io())
            .toList()
            .map(SearchResultsMapper(this, chooserConfiguration, transform))
    }

    /**
     * @param items the chooser items
     * @param includeParents true to add the parents of every category too
     * @return the category ids of the part items by section number, -2 for parts without category
     */
    fun groupCategoryIdsBySection(items: List<PartChooserItem>, includeParents: Boolean): Map<Long, Set<Long>> {
        // Keys follow the order in which section numbers first appear; only part items are
        // counted, so theme items add no key.
        val map = LinkedHashMap<Long, MutableSet<Long>>()
        for (item in items) {
            if (item.type() == PartChooserItem.PartChooserItemType.PART_ITEM) {
                val set = map.getOrPut(item.sectionNumber()) { LinkedHashSet() }
                val part = item.part()
                if (part.partCategories().isEmpty()) {
                    // Parts without categories add only -2 to their section, the same id given to
                    // the default chooser category.
                    set.add(-2L)
                    continue
                }
                // Every category of the part is added, and with includeParents each of its
                // ancestors too.
                for (partCategory in part.partCategories()) {
                    val category = partCategory as PartCategory<*>
                    set.add(category.id)
                    if (includeParents) {
                        // Walks up to the root: a part in category 12 under 3 under 1 adds 12, 3
                        // and 1, or only 12 without parents.
                        var parent = category.parent
                        while (parent != null) {
                            set.add(parent.id)
                            parent = parent.parent
                        }
                    }
                }
            }
        }
        return map
    }

    /**
     * Collapse the chains of categories having a single child
     *
     * @param categories the categories, replaced by a single root at top level
     * @param topLevel true for the top level call
     */
    fun simplifyCategories(categories: MutableList<PartChooser.ChooserCategory>, topLevel: Boolean = true) {
        // The top-level call reshapes the list into a single root, while nested calls only
        // collapse categories in place.
        if (topLevel) {
            // A lone category is a candidate for collapsing; zero or several categories go under a
            // new root below.
            var category = if (categories.size == 1) categories.first() else null
            if (category != null) {
                // A fixed lone category is kept as the root unchanged.
                if (!category.isFixed) {
                    var deepest: PartChooser.ChooserCategory = category
                    // Descends while there is exactly one sub category: for A whose only child B
                    // has as only child C, and C has two children, the deepest is C.
                    while (deepest.subCategories.isNotEmpty() && deepest.subCategories.size == 1) {
                        deepest = deepest.subCategories.first()
                    }
                    // A fresh root takes the deepest category's sub categories, items and title;
                    // the categories above it are dropped.
                    category = PartChooser.ChooserCategory()
                    category.subCategories = deepest.subCategories
                    category.items = deepest.items
                    category.title = deepest.title
                }
            } else {
                // Zero or several categories become children of a new root.
                category = PartChooser.ChooserCategory()
                for (child in categories) {
                    category.addSubCategory(child)
                }
            }
            // At top level the list always ends with exactly one root. Several entries are wrapped
            // under a new root, and an empty list gets a new empty root.
            categories.clear()
            categories.add(category)
            if (category.subCategories.isNotEmpty()) {
                // The root's children are collapsed by the nested pass.
                simplifyCategories(category.subCategories, false)
            }
            return
        }
        // Each category with exactly one child takes its content from the end of its single-child
        // chain.
        for (category in categories) {
            if (category.subCategories.isEmpty()) {
                continue
            }
            // For A whose only child is B, and B's only child is C with children D and E, A takes
            // C's title, items and the list D, E; if B has no children, A takes B's.
            var child = if (category.subCategories.size == 1) category.subCategories.first() else null
            while (child != null && child.subCategories.size == 1) {
                child = child.subCategories.firstOrNull()
            }
            if (child != null) {
                category.subCategories = child.subCategories
                category.items = child.items
                category.title = child.title
            }
            if (category.subCategories.isNotEmpty()) {
                // Recurses into the possibly replaced sub categories.
                simplifyCategories(category.subCategories, false)
            }
        }
    }

    /**
     * Builds the category tree of a section's parts: each part becomes an item in each of its
     * categories, or in a shared default category, and the root categories, or what transform
     * makes of them, fill the group.
     */
    fun createChooserGroupFor(
        section: PartChooser.ChooserSection,
        parts: List<BasePart<*, *>>,
        hidePartPrices: Boolean,
        enableSubDividers: Boolean,
        transform: ((Map<Long, PartChooser.ChooserCategory>) -> Collection<PartChooser.ChooserCategory>?)? = null
    ): ChooserGroup {
        val group = ChooserGroup()
        group.section = section
        // categories holds every resolved category by id, filteredCategories those holding parts
        // directly, and allCategories only the roots plus the default category.
        val categories = LinkedHashMap<Long, PartChooser.ChooserCategory>()
        val filteredCategories = LinkedHashMap<Long, PartChooser.ChooserCategory>()
        val allCategories = LinkedHashMap<Long, PartChooser.ChooserCategory>()
        var defaultCategory: PartChooser.ChooserCategory? = null
        for (part in parts) {
            if (hidePartPrices) {
                // The flag is set on the part itself, so it stays set after this call.
                part.hidePricesInLists = true
            }
            val item = PartChooserItem(
                section.id,
                part
            )
            var processedSubCategories = false
            // With sub dividers off, every part lands in the default category.
            if (enableSubDividers) {
                // Assign the part to its categories
                val categoryCount = part.partCategories().count()
                if (categoryCount > 0) {
                    part.partCategories().forEach { category ->
                        category as PartCategory<*>
                        // Resolving with false always puts the category into filteredCategories,
                        // so the lookup below finds it and the part joins every one of its
                        // categories.
                        resolveCategory(category, false, categories, filteredCategories, allCategories)
                        val selection = filteredCategories[category.id]
                        selection?.also {
                            processedSubCategories = true
                            it.addItem(item)
                        }
                    }
                }
            }
            // Parts without category go to the default category
            if (!processedSubCategories) {
                // The default category is created once, on the first part without a category, and
                // then reused.
                val fallBackCategory = defaultCategory ?: run {
                    val text = Model.instance().text(Strings.PART_CHOOSER_DEFAULT_CATEGORY)
                    // It has id -2, matching the marker of groupCategoryIdsBySection, but is
                    // stored under key -1 in all three maps.
                    val fallBackCategory = PartChooser.ChooserCategory(
                        PartChooser.ChooserCategory.CategoryType.DEFAULT, -2L, false, text, text, null
                    )
                    // Being in allCategories makes it a root, placed after the roots created
                    // before it.
                    categories[-1L] = fallBackCategory
                    filteredCategories[-1L] = fallBackCategory
                    allCategories[-1L] = fallBackCategory
                    defaultCategory = fallBackCategory
                    fallBackCategory
                }
                fallBackCategory.addItem(item)
            }
        }
        // Without a transform, the roots are used in insertion order.
        group.items.addAll(
            transform?.invoke(allCategories) ?: allCategories.values
        )
        return group
    }

    private fun resolveCategory(
        category: PartCategory<*>,
        saveParentHiddenCategories: Boolean,
        categories: MutableMap<Long, PartChooser.ChooserCategory>,
        filteredCategories: MutableMap<Long, PartChooser.ChooserCategory>,
        allCategories: MutableMap<Long, PartChooser.ChooserCategory>
    ): PartChooser.ChooserCategory {
        // Each category is built once per group, and later calls return the same instance.
        var c = categories[category.id]
        if (c != null) {
            // A category first met as a parent joins filteredCategories once a part lists it
            // directly.
            if (!saveParentHiddenCategories) {
                filteredCategories[category.id] = c
            }
            return c
        }

        // Only accessory and shade categories are supported; any other type throws.
        val type = when (category) {
            is AccessoryCategory -> PartChooser.ChooserCategory.CategoryType.ACCESSORIES
            is ShadeCategory -> PartChooser.ChooserCategory.CategoryType.SHADES
            else -> throw IllegalArgumentException("Unsupported part category type $category")
        }
        // Built from the category's name, its name with parents and its photo, and linked back to
        // the category.
        c = PartChooser.ChooserCategory(type, category.id, false, category.name, category.nameWithParents(), category.photo())
        c.partCategory = category
        categories[category.id] = c
        if (!saveParentHiddenCategories) {
            filteredCategories[category.id] = c
        }
        val parent = category.parent
        if (parent != null) {
            // Parents are resolved with saveParentHiddenCategories true, so they go into
            // categories but not filteredCategories until a part is listed directly under them.
            val parentCategory = resolveCategory(parent, true, categories, filteredCategories, allCategories)
            // The new category is added under its parent only once, because later calls return
            // early.
            parentCategory.addSubCategory(c)
        } else {
            // A category without a parent is a root of the group.
            allCategories[category.id] = c
        }
        return c
    }

    /**
     * Categories of the parts of a section
     */
    class ChooserGroup {
        /**
         * Null for a group without section, as the theme group.
         */
        var section: PartChooser.ChooserSection? = null

        /**
         * Filled by createChooserGroupFor with the group's root categories; JvmField exposes it to
         * Java as a plain field.
         */
        @JvmField
        val items = ArrayList<PartChooser.ChooserCategory>()
    }
}
