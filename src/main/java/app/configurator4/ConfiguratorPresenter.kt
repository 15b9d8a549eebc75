/*
 * Tracks which configurator toolbox is shown and drives the attached controller's configuration
 * views, parts visibility and AR presenter to match. Most entry points run through
 * doWithController and end in switchToolbox. switchToolbox first runs a close step for the
 * previous toolbox. It then drops the configuration state when leaving the configuration toolbox,
 * stores the new toolbox, updates the fullscreen flag and runs an open step for the new toolbox.
 * The state these steps share is currentToolbox, currentConfiguration, pendingConfiguration,
 * pointOfInformation and poiOpenPending. attach must run before anything that needs the scheduler,
 * and release shuts that scheduler down and detaches the controller.
 */
package app.configurator4

import com.google.common.collect.Sets
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import metrics.Metrics as Filter
import touch.ObjectTouchHandler.TouchAction
import app.ui.callback.Collapsible
import app.ui.callback.ConfigurationView
import app.ui.callback.Sharing
import app.data.row.DataLayerRegistry
import app.manipulation.ToolbarConfig as ToolboxConfig
import app.configurator2.AppController
import app.configurator3.ConfiguratorController
import app.configurator3.ControllerHolder
import app.configuration.DialogManager
import app.configuration.HideToolboxIfShown
import app.configuration.PartsVisibility
import app.configuration.UpdateArStateOp
import app.configurator4.ConfiguratorView.Toolbox
import app.configurator4.InAppConfiguration.ConfigPointInfo
import app.configurator4.InAppConfiguration.ConfigTarget
import app.util.ObjectUtils
import app.command2.ModelLoader
import app.commands.CommandEditorAction
import app.commands.CommandShowInfoPoi
import app.commands.CommandSimpleAction
import app.commands.CommandToggleFlag
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

/**
 * Presenter acting both as the ConfiguratorView the views call into and as the Sharing callback.
 * Every step that needs the controller goes through the inherited doWithController or
 * doWithControllerOp.
 */
class ConfiguratorPresenter :
    ControllerHolder(),
    ConfiguratorView,
    Sharing {
    /**
     * Last value applied by setLoading; an unchanged request returns early, so the same loading
     * state is never applied twice in a row.
     */
    private var loadingFlag = false
    /**
     * Read by the POII open step and by closeToolboxExcept, where a non-null value makes a back
     * press clear it before any toolbox is closed.
     */
    private var pointOfInformation: PointOfInformation? = null
    /**
     * Set only for targets with usesInAppConfig. reset copies it back into currentConfiguration,
     * and switchToolbox clears it whenever the new toolbox is not CONFIGURATION.
     */
    internal var pendingConfiguration: InAppConfiguration? = null
    /**
     * Must be non-null whenever switchToolbox opens CONFIGURATION, because the open step
     * dereferences it with !!; applyConfigurationState sets it before switching.
     */
    internal var currentConfiguration: InAppConfiguration? = null
    /**
     * Copied into poiOpenPending when the configuration toolbox opens with at least one
     * displayable configuration.
     */
    private var menuOpened = false
    /**
     * Set by the CONFIGURATION and POII open steps. It is consumed and reset by reset(), or by the
     * tail of switchToolbox when forceSet is true and something was displayed or closed.
     */
    internal var poiOpenPending = false
    /**
     * Kept by showConfiguration so that the SHADE_CATEGORY_CHOOSER open step, which runs later,
     * can pass it to the views; if it is null that step shows nothing.
     */
    private var categoryChooser: ConfigurationViewCategoryChooser? = null
    /**
     * Furniture id of the last single configuration seen by refreshAlbum, or null when there was
     * none; release resets it.
     */
    private var albumFurnitureId: Long? = null
    /**
     * Holds the last toolbox switch asked for while the controller had no configuration views,
     * together with its forceSet flag; a later request overwrites an earlier one.
     */
    internal var toolboxRequest: Pair<Toolbox, Boolean>? = null

    /**
     * Created by attach and shut down by release; updateFullscreenState uses it to delay leaving
     * fullscreen.
     */
    private var scheduler: ScheduledExecutorService? = null

    /**
     * Whether AR is enabled or not.
     */
    internal var arMode = false

    /**
     * Whether a full-screen toolbox is open.
     */
    var fullscreenToolbox = false
        /**
         * Only updateFullscreenState writes it, so it always reflects the last value that method
         * computed.
         */
        private set

    /**
     * Whether if we should hide the toolbox.
     */
    internal var hidesToolboxOnExit = false

    /**
     * Whether the toolbox is open.
     */
    internal var toolboxOpen = false

    /**
     * Changed only inside switchToolbox, after the close step for the previous value has run.
     */
    internal var currentToolbox: Toolbox = Toolbox.NO_TOOLBOX
    internal var priceMode: ConfigurationView.BannerState = ConfigurationView.BannerState.DISABLED

    /**
     * Auto-apply mode.
     */
    override var autoApplyMode: AutoApplyMode by Delegates.observable(
        AutoApplyMode.DEFAULT
    ) {
            // Delegates.observable calls this block after the new value is stored, so the
            // autoApplyMode read below already equals updated.
            _,
            old,
            updated ->
        if (old != updated) {
            // Only a real change recomputes the flag; assigning the same mode again leaves
            // CommandToggleFlag(6) untouched.
            val autoApplies = autoApplyMode.autoApplies(false)
            CommandToggleFlag(6).enabled = autoApplies
        }
    }

    /**
     * Fullscreen is allowed only while this set is empty; a single entry, even a null one, keeps
     * updateFullscreenState at false.
     */
    private val pendingRequests: MutableSet<String?> = Sets.newHashSet()
    /**
     * Order matters: the controller is stored before showResult(this), so any callback into this
     * presenter during that call can already reach the controller; the scheduler is created last.
     */
    fun attach(controller: ConfiguratorController) {
        this.controller = controller
        controller.showResult(this)
        scheduler = Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * Whether the configuration is the first one of the current configuration toolbox.
     */
    fun isConfigurationSelected(configuration: Configuration?): Boolean =
        configuration != null &&
            currentToolbox == Toolbox.CONFIGURATION &&
            currentConfiguration
                ?.instanceIds
                ?.firstOrNull() == configuration.instanceId()

    /**
     * Acts only when the current toolbox is in FULLSCREEN_TOOLBOXES (CONFIGURATION or
     * SHADE_CATEGORY_CHOOSER) and the global flag allows it. Closing passes forceSet false, so no
     * pending point of information is pushed.
     */
    fun closeToolboxOnEvent() {
        if (ToolboxFilter.isFullscreenToolbox(currentToolbox) &&
            ModelConfiguration.isToolboxClosedOnConfigurationEvent
        ) {
            doWithController { controller: ConfiguratorController ->
                switchToolbox(
                    controller,
                    Toolbox.NO_TOOLBOX,
                    false
                )
            }
        }
    }

    /**
     * Opens the configuration toolbox on the location of a part.
     */
    private fun applyConfigurationTarget(
        target: Configuration,
        instanceIds: List<Long>,
        unitId: PartInstance,
        modifiableType: Modifiable.ModifiableType,
        configTarget: ConfigTarget,
        closeOnApply: Boolean
    ) {
        // One target list feeds both the ConfigPointInfo and the suffix count below.
        val configTargets = unitId.location().targetsFor3D
        val suffix: MutableList<String> = ArrayList()
        // Shades take the SHADE action with an empty suffix list. Every other type takes REPLACE
        // with one empty suffix per target: three 3D targets give ["", "", ""].
        val mode =
            if (modifiableType ===
                Modifiable.ModifiableType.SHADES
            ) {
                TouchAction.SHADE
            } else {
                for (ignored in configTargets) suffix.add("")
                TouchAction.REPLACE
            }
        val info =
            ConfigPointInfo(
                target.instanceId(),
                mode,
                unitId.location().parentId,
                configTargets,
                suffix,
                false
            )

        // The configuration is keyed by the main target's instance id, while instanceIds may list
        // further configurations that are opened together.
        val config =
            InAppConfiguration(
                configTarget,
                target.instanceId(),
                instanceIds,
                closeOnApply,
                info
            )
        // Always passes opened = false, so menuOpened is cleared and the CONFIGURATION open step
        // leaves poiOpenPending false.
        applyConfigurationState(config, false)
    }

    /**
     * Switches to the configuration toolbox immediately.
     *
     * @param config the current configuration
     * @param opened whether if the menu is opened
     */
    fun applyConfigurationState(
        config: InAppConfiguration,
        opened: Boolean
    ) {
        // The state fields are written before the displayability check. A call whose
        // configurations are all missing or hidden still replaces currentConfiguration and
        // menuOpened but opens nothing.
        doWithController { controller: ConfiguratorController ->
            if (config.target.usesInAppConfig) {
                pendingConfiguration = config
            }
            currentConfiguration = config
            menuOpened = opened
            val configurations: MutableList<Configuration> = ArrayList()
            // Ids that findConfiguration does not resolve are skipped silently; for ids [4, 7]
            // with only 7 known, the list holds just that one configuration.
            for (id in config.instanceIds) {
                val fetched: Configuration? =
                    controller.projectController
                        .projectState
                        .findConfiguration(id)
                if (fetched != null) {
                    configurations.add(fetched)
                }
            }
            val ready = configurations.filter { it.canBeDisplayed() }

            // check if there are suitable configurations to launch
            if (ready.isNotEmpty()) {
                // A target that uses a config point must carry a non-null configPointInfo, because
                // the next lines dereference it with !!.
                if (config.target.usesConfigPoint) {
                    val info: ConfigPointInfo? = config.configPointInfo
                    when (info!!.action) {
                        // These four actions all open the configuration toolbox without forceSet;
                        // the open step then fetches and filters the configurations again.
                        TouchAction.SHADE,
                        TouchAction.REPLACE,
                        TouchAction.ADD,
                        TouchAction.POI_CLASSIC -> switchToolbox(
                            controller,
                            Toolbox.CONFIGURATION,
                            false
                        )

                        // DELETE opens no toolbox. It converts the point's targets into anchors
                        // once and reuses them for every ready configuration.
                        TouchAction.DELETE -> {
                            val anchors: List<PartInstance.PartTarget> =
                                PartInstance.PartTarget.from(
                                    info.targets
                                )
                            // For each ready configuration, each accessory that
                            // accessoriesOnLocation returns for the point's parent and anchors is
                            // passed to controller.addPart with that configuration's instance id.
                            for (c: Configuration in ready) {
                                for (accessoryToRemove: Accessory in c.accessoriesOnLocation(
                                    info.parentInstanceId,
                                    anchors
                                )) {
                                    controller.addPart(c.instanceId(), accessoryToRemove)
                                }
                            }
                        }

                        else -> {}
                    }
                } else {
                    // no config point
                    switchToolbox(
                        controller,
                        Toolbox.CONFIGURATION,
                        false
                    )
                }
            }
        }
    }

    /**
     * Display the toolbox.
     *
     * @param controller the controller
     */
    private fun showMenu(controller: ConfiguratorController) {
        // Despite its name, this works on parts visibility. Only HIDDEN is switched back to shown;
        // DISPLAYED and FORCE_DISPLAYED are left as they are, so repeated calls are harmless.
        val visibility: PartsVisibility = controller.partsVisibility
        if (visibility.visibility == PartsVisibility.Visibility.HIDDEN) {
            visibility.setPartsVisible(true)
            visibility.visibility = PartsVisibility.Visibility.DISPLAYED
        }
    }

    /**
     * Hide the toolbox.
     *
     * @param controller the controller
     */
    private fun hideMenu(controller: ConfiguratorController) {
        // Mirror of showMenu: only DISPLAYED parts are refreshed and marked HIDDEN.
        // FORCE_DISPLAYED, set by setEnabled(true), survives every toolbox that calls this.
        val visibility: PartsVisibility = controller.partsVisibility
        if (visibility.visibility == PartsVisibility.Visibility.DISPLAYED) {
            visibility.refreshParts()
            visibility.visibility = PartsVisibility.Visibility.HIDDEN
        }
    }

    /**
     * Closes the toolbox on a furniture change only when the current toolbox's
     * closeOnFurnitureChange flag is set; openToolbox then uses forceSet true.
     */
    override fun update() {
        if (currentToolbox.closeOnFurnitureChange) {
            openToolbox(Toolbox.NO_TOOLBOX)
        }
    }

    /**
     * The scheduler is shut down before the controller is dropped. A fullscreen exit still waiting
     * on it is not guaranteed to run.
     */
    fun release() {
        if (scheduler != null) {
            scheduler!!.shutdown()
            scheduler = null
        }
        // Must run before the controller reference is cleared, since doWithController needs it to
        // reach showError.
        doWithController { controller: ConfiguratorController -> controller.showError(controller) }
        albumFurnitureId = null
        this.controller = null
    }

    /**
     * The registry is cleared on every call, even when bookmarks are disabled and the method
     * returns right after.
     */
    override fun setCategoryIds(categories: List<Long>) {
        DataLayerRegistry.Companion.clear()

        if (!ModelConfiguration.isConfiguratorBookmarksEnabled) {
            return
        }
        // Only views of a project whose basic configurations use one of the given ids get their
        // BOOKMARKS section refreshed. For ids [5, 9], a configuration whose furniture id is 9
        // triggers the refresh, while ids 5 and 9 with furniture 3 do not.
        doWithControllerOp { controller: ConfiguratorController ->
            // ensure one of the categories is used in one of the current configurations
            val reload =
                controller.projectController.projectState
                    .project
                    .basicConfigurations()
                    .any { it: Configuration ->
                        categories.contains(
                            it
                                .furniture()
                                .id()
                        )
                    }
            if (reload) {
                for (v: ConfigurationView in controller.views.configurationViews) {
                    v.updateButtons(listOf(ConfiguratorView.PanelSection.BOOKMARKS))
                }
            }
        }
    }

    /**
     * Dispatches on the concrete view type; a view matching none of the four checked types is
     * ignored.
     */
    override fun showConfiguration(view: ConfigurationViewItem) {
        val target = view.configuration
        // Views here always target a single configuration, so the id list has exactly one entry.
        val instanceIds: List<Long> = listOf(target.instanceId())

        // An accessory chooser with no targeted accessory only opens the toolbox. Otherwise the
        // accessory's relationship locates the config point, which is opened without closeOnApply.
        if (view is ConfigurationViewAccessoryChooser) {
            val accessory = view.targetedAccessory
            if (accessory == null) {
                // accessory chooser from easy menu
                setToolboxOpen(true)
            } else {
                // accessory changer
                val unitId = accessory.relationship()
                applyConfigurationTarget(
                    target,
                    instanceIds,
                    unitId,
                    Modifiable.ModifiableType.ACCESSORIES,
                    ConfigTarget.TARGET_CONFIG_POINT_ACCESSORIES,
                    false
                )
            }
        } else if (view is ConfigurationViewCategoryChooser) {
            // shade category from easy menu
            categoryChooser = view
            // categoryChooser must be stored before this call, because the SHADE_CATEGORY_CHOOSER
            // open step reads it.
            openToolbox(Toolbox.SHADE_CATEGORY_CHOOSER)
        } else if (view is ConfigurationViewPart) {
            // change part
            val modifiableType: Modifiable.ModifiableType
            val configTarget: ConfigTarget
            // Only the shade part type maps to the shade target; every other part type is handled
            // as an accessory.
            if (view.part.partType() === ConfigurationPartType.shade) {
                modifiableType = Modifiable.ModifiableType.SHADES
                configTarget = ConfigTarget.TARGET_CONFIG_POINT_SHADES
            } else {
                modifiableType = Modifiable.ModifiableType.ACCESSORIES
                configTarget = ConfigTarget.TARGET_CONFIG_POINT_ACCESSORIES
            }
            applyConfigurationTarget(
                target,
                instanceIds,
                view.part.relationship(),
                modifiableType,
                configTarget,
                false
            )
        } else if (view is ConfigurationViewProductChooser) {
            // product chooser
            openToolbox(Toolbox.CATALOG_REPLACE)
        }
    }

    /**
     * Does nothing when the requested state already equals toolboxOpen, so ConfigurationToggleOp
     * runs only on an actual open or close request.
     */
    fun setToolboxOpen(
        isOpen: Boolean,
        forceRefresh: Boolean = true,
        config: ToolboxConfig? = null
    ) {
        if (toolboxOpen != isOpen) {
            doWithController(ConfigurationToggleOp(this, isOpen, forceRefresh, config))
        }
    }

    /**
     * Both this and setToolboxOpenAsync run BannerModeUpdate, passing their boolean as its second
     * argument.
     */
    fun setAutoApplyFlag(syncImmediately: Boolean = false) {
        doWithController(BannerModeUpdate(this, syncImmediately))
    }

    internal fun setToolboxOpenAsync(showBanner: Boolean) {
        doWithController(BannerModeUpdate(this, showBanner))
    }

    /**
     * Stores the flag that isEnabled() reports, configures a CommandToggleFlag(4) with that value
     * and a no-op error callback, then queues MultiSelectionOp on the UI thread.
     */
    internal fun setHidesToolbox(
        controller: ConfiguratorController,
        hidesToolbox: Boolean
    ) {
        this.hidesToolboxOnExit = hidesToolbox
        CommandToggleFlag(4).also {
            it.enabled = hidesToolbox
            it.onDone = null
            it.onError = ModelLoader.ErrorCallback { }
        }
        controller.runOnUiThread(MultiSelectionOp(controller))
    }

    /**
     * Returns early when the state is unchanged. Otherwise loadingFlag is updated inside the
     * controller block, together with the collapsibles and the optional command.
     */
    fun setLoading(
        enabled: Boolean,
        hideToolbox: Boolean = true
    ) {
        if (loadingFlag == enabled) {
            return
        }
        doWithController { controller: ConfiguratorController ->
            loadingFlag = enabled
            if (enabled) {
                // A room configuration counts as no configuration, so the command below then gets
                // poiId -1.
                var configuration: Configuration? =
                    controller.projectController
                        .projectState
                        .getSingleConfiguration()
                if (configuration != null && configuration.isRoom()) {
                    configuration = null
                }
                // While loading, every collapsible is enabled; turning loading off disables them
                // again.
                for (collapsible: Collapsible in controller.views.collapsibles) {
                    collapsible.setEnabled(true)
                }
                if (hideToolbox) {
                    // hideToolbox is always true in this branch, so FailureHandler is built with
                    // true and 1.
                    val onTerminalOpened =
                        FailureHandler(this, hideToolbox, 1)
                    val instanceId =
                        if (configuration != null) configuration.instanceId() else -1L
                    CommandShowInfoPoi().also {
                        it.poiId = instanceId
                        it.clearSelection = true
                        it.onDone = null
                        it.onError = onTerminalOpened
                    }
                }
            } else {
                // Leaving the loading state with hideToolbox set configures CommandEditorAction(0)
                // with no completion callback and a no-op error callback.
                if (hideToolbox) {
                    CommandEditorAction(0).also {
                        it.onDone = null
                        it.onError = ModelLoader.ErrorCallback { }
                    }
                }
                for (collapsible: Collapsible in controller.views.collapsibles) {
                    collapsible.setEnabled(false)
                }
            }
        }
    }

    /**
     * Toggles the toolbox.
     *
     * @param toolboxIndex the new toolbox index.
     */
    fun toggleToolbox(toolboxIndex: Toolbox) {
        // Asking for the toolbox that is already current closes it instead: toggling CATALOG twice
        // ends at NO_TOOLBOX.
        if (currentToolbox == toolboxIndex) {
            openToolbox(Toolbox.NO_TOOLBOX)
        } else {
            openToolbox(toolboxIndex)
        }
    }

    fun updateFullscreenState() {
        // Fullscreen needs both an empty pendingRequests set and a current toolbox whose
        // isFullscreen flag is set. Unchanged results return before anything is scheduled.
        val fullScreen = pendingRequests.isEmpty() && currentToolbox.isFullscreen
        if (fullScreen == fullscreenToolbox) {
            return
        }

        fullscreenToolbox = fullScreen
        // The action checks the flag again when it runs. If the state flips back before a delayed
        // exit fires, that stale action does nothing.
        val action: () -> Unit = {
            if (fullscreenToolbox == fullScreen) {
                doWithController(SetSelectedOp(fullScreen))
            }
        }
        // Entering fullscreen applies SetSelectedOp at once. Leaving it waits
        // configuratorToolboxAnimDuration ms on the scheduler, so attach must have run and release
        // not yet, or the !! throws.
        if (fullScreen) {
            // immediate
            action()
        } else {
            // delayed until the toolbox animation is over
            scheduler!!.schedule(
                Runnable(action),
                ModelConfiguration.configuratorToolboxAnimDuration,
                TimeUnit.MILLISECONDS
            )
        }
    }

    /**
     * Set a point of information, refresh the configurator UI to reflect the changes.
     *
     * @param pointOfInformation new current
     */
    override fun setPointOfInformation(pointOfInformation: PointOfInformation?) {
        // The field is stored first because the POII open step reads it. A non-null point opens
        // POII without forceSet; null closes through openToolbox, which uses forceSet true.
        this.pointOfInformation = pointOfInformation
        doWithController { controller: ConfiguratorController ->
            if (this.pointOfInformation != null) {
                switchToolbox(controller, Toolbox.POII, false)
            } else {
                openToolbox(Toolbox.NO_TOOLBOX)
            }
        }
    }

    /**
     * Runs HideToolboxIfShown on the AR presenter and discards the result; a null result is
     * treated as false.
     */
    override fun close() {
        doWithController { controller: ConfiguratorController ->
            controller.arPresenter.doWithController(
                HideToolboxIfShown
            ) ?: false
        }
    }

    override fun hide() {
        doWithController { controller: ConfiguratorController ->
            controller.arPresenter.showToolbox()
        }
    }

    /**
     * Both flags are set before UpdateArStateOp runs so the operation sees hidePending true and
     * arPending false.
     */
    override fun clear() {
        doWithController { controller: ConfiguratorController ->
            val ar = controller.arPresenter
            ar.hidePending = true
            ar.arPending = false

            // apply the ar controls
            ar.doWithController(UpdateArStateOp(ar))
        }
    }

    /**
     * Enabling forces parts visible and pins them to FORCE_DISPLAYED, which hideMenu will not
     * override. Disabling only drops FORCE_DISPLAYED back to DISPLAYED, so a later hideMenu can
     * hide them again.
     */
    override fun setEnabled(enabled: Boolean) {
        doWithController { controller: ConfiguratorController ->
            val visibility: PartsVisibility = controller.partsVisibility
            if (enabled) {
                if (visibility.visibility ==
                    PartsVisibility.Visibility.HIDDEN
                ) {
                    visibility.setPartsVisible(true)
                }
                visibility.visibility = PartsVisibility.Visibility.FORCE_DISPLAYED
            } else {
                if (visibility.visibility ==
                    PartsVisibility.Visibility.FORCE_DISPLAYED
                ) {
                    visibility.visibility = PartsVisibility.Visibility.DISPLAYED
                }
            }
        }
    }

    override fun getToolbox(): Toolbox = currentToolbox

    /**
     * The category is stored and a refresh requested before the toolbox is closed. The close
     * happens only when the current toolbox is one of FULLSCREEN_TOOLBOXES.
     */
    override fun showShadeCategory(category: ShadeCategory) {
        doWithController { controller: ConfiguratorController ->
            // Set shade category into the project controller
            controller.projectController.shadeCategory = category
            controller.projectController.listener.onRefreshRequested()

            closeToolboxOnEvent()
        }
    }

    override fun showDialog(dialogType: DialogManager.DialogType) {
        doWithController { controller: ConfiguratorController ->
            controller.dialogManager.showDialog(dialogType)
        }
    }

    /**
     * Refreshes only the PRICE_TOGGLE section of each configuration view.
     */
    override fun onSendStarted() {
        doWithControllerOp { controller: ConfiguratorController ->
            for (v: ConfigurationView in controller.views.configurationViews) {
                v.updateButtons(
                    listOf(
                        ConfiguratorView.PanelSection.PRICE_TOGGLE
                    )
                )
            }
        }
    }

    /**
     * Mirror of clear: arPending is raised before UpdateArStateOp runs on the AR presenter.
     */
    override fun refresh() {
        doWithController { controller: ConfiguratorController ->
            controller.arPresenter.arPending = true
            controller.arPresenter.doWithController(UpdateArStateOp(controller.arPresenter))
        }
    }

    /**
     * Zones map to shades and assembly locations to accessories; any other base target throws
     * IllegalArgumentException inside the controller block.
     */
    override fun setTarget(target: ConfigurableTarget) {
        doWithController { controller: ConfiguratorController ->
            val modifiableType: Modifiable.ModifiableType
            val configTarget: ConfigTarget
            val baseTarget = target.baseTarget
            if (baseTarget is Zone) {
                modifiableType = Modifiable.ModifiableType.SHADES
                configTarget = ConfigTarget.TARGET_CONFIG_POINT_SHADES
            } else if (baseTarget is AssemblyLocation) {
                modifiableType = Modifiable.ModifiableType.ACCESSORIES
                configTarget = ConfigTarget.TARGET_CONFIG_POINT_ACCESSORIES
            } else {
                throw IllegalArgumentException("Unsupported target $baseTarget")
            }
            // Unlike the view-driven path, this passes closeOnApply true and every related
            // configuration id, copied into a new list.
            applyConfigurationTarget(
                target.mainConfiguration,
                ArrayList(target.allConfigurationInstanceIds),
                target.mainInstance(),
                modifiableType,
                configTarget,
                true
            )
        }
    }

    override fun getPointOfInformation(): PointOfInformation? = pointOfInformation

    /**
     * Not a pure query. It runs the full back-press sequence with removeToolbox true, so a true
     * result usually means a toolbox, point of information or view action was just closed.
     */
    override fun isAnyToolboxOpen(vararg ignoredToolboxes: Toolbox): Boolean =
        closeToolboxExcept(true, true, *ignoredToolboxes)

    /**
     * Steps run in priority order and stop at the first that consumes the event: view back
     * handling, the AR toolbox (back press only), the point of information, closing the current
     * toolbox, then unsaved changes (back press only). A back press while POII shows a point
     * clears it and returns true. The result falls back to false when doWithController yields
     * null.
     */
    fun closeToolboxExcept(
        fromBackPress: Boolean,
        removeToolbox: Boolean,
        vararg ignoredToolboxes: Toolbox
    ): Boolean {
        val res =
            doWithController { controller: ConfiguratorController ->
                for (cView: ConfigurationView in controller.views.configurationViews) {
                    if (cView.onBackPressed()) {
                        return@doWithController true
                    }
                }

                if (fromBackPress) {
                    // delegate to upper layers
                    if (controller.arPresenter.doWithController(
                            HideToolboxIfShown
                        ) ?: false
                    ) {
                        return@doWithController true
                    }
                }
                if (pointOfInformation != null) {
                    setPointOfInformation(null)
                    return@doWithController true
                }
                // NO_TOOLBOX is always treated as ignored, so an already closed state never counts
                // as something to close.
                val ignored: MutableList<Toolbox> = mutableListOf(*ignoredToolboxes)
                ignored.add(Toolbox.NO_TOOLBOX)
                if (!ignored.contains(currentToolbox)) {
                    // Without a back press, the current toolbox closes only if its
                    // closeOnInternalEmptyClic flag is set.
                    if (fromBackPress ||
                        currentToolbox
                            .closeOnInternalEmptyClic
                    ) {
                        switchToolbox(controller, Toolbox.NO_TOOLBOX, removeToolbox)
                        return@doWithController true
                    }
                }
                // Views with unsaved changes consume the back press even though nothing is closed,
                // keeping the caller from acting on it.
                if (fromBackPress) {
                    // we give a chance to each view to cancel the current action
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        if (cView.hasUnsavedChanges()) {
                            return@doWithController true
                        }
                    }
                }

                false
            }
        return res ?: false
    }

    /**
     * Open a toolbox.
     *
     * @param toolboxIndex the toolbox index.
     */
    override fun openToolbox(toolboxIndex: Toolbox) {
        // Public path for switching toolboxes; it always uses forceSet true, so a pending point of
        // information is pushed once the switch displays or closes something.
        doWithController { controller: ConfiguratorController ->
            switchToolbox(controller, toolboxIndex, true)
        }
    }

    override fun setSelection(metrics: Filter) {
        doWithControllerOp { controller: ConfiguratorController ->
            for (cView: ConfigurationView in controller.views.configurationViews) {
                cView.showFilter(metrics)
            }
        }
    }

    /**
     * Does nothing unless the album feature is enabled. The furniture id is null when there is no
     * single configuration. ResetOp is queued on the UI thread only on a change: 12 to 12 does
     * nothing, while 12 to null or null to 12 resets.
     */
    internal fun refreshAlbum(controller: ConfiguratorController) {
        if (ModelConfiguration.isConfiguratorAlbumEnabled) {
            val selectedConfiguration =
                controller.projectController
                    .projectState
                    .getSingleConfiguration()
            val furnitureId =
                selectedConfiguration?.furniture()?.id()
            val refreshed = !ObjectUtils.areEqual(albumFurnitureId, furnitureId)
            albumFurnitureId = furnitureId
            if (refreshed) {
                controller.runOnUiThread(ResetOp(controller))
            }
        }
    }

    /**
     * Restores the in-app configuration only while CONFIGURATION is current. A pending point of
     * information is pushed through CommandSimpleAction(2) and the flag cleared.
     */
    override fun reset() {
        if (currentToolbox == Toolbox.CONFIGURATION && pendingConfiguration != null) {
            // restore the pending configuration
            currentConfiguration = pendingConfiguration
            if (poiOpenPending) {
                CommandSimpleAction(2)
                poiOpenPending = false
            }
        }
    }

    /**
     * The toolbox is closed before arMode is recomputed from the project's 3D mode.
     */
    override fun onSendFinished() {
        doWithController { controller: ConfiguratorController ->
            openToolbox(Toolbox.NO_TOOLBOX)
            this.arMode = controller.projectController.mode3d == Mode3d.AR
        }
    }

    override fun isEnabled(): Boolean = hidesToolboxOnExit

    override fun isCollapsed(): Boolean = fullscreenToolbox

    /**
     * Opens a toolbox.
     *
     * @param toolbox  the toolbox
     * @param forceSet whether the pending point of information is pushed once the toolbox changed
     */
    internal fun switchToolbox(
        controller: ConfiguratorController,
        toolbox: Toolbox,
        forceSet: Boolean
    ) {
        // Without configuration views the request is only recorded and nothing else changes, not
        // even currentToolbox.
        if (controller.views.configurationViews
                .isEmpty()
        ) {
            // not initialised yet, keep the request
            toolboxRequest = Pair<Toolbox, Boolean>(toolbox, forceSet)
            return
        }
        val previous = currentToolbox

        // eventually close previous toolbox
        val sameToolbox = toolbox == previous
        // The close step is skipped only when staying on NO_TOOLBOX. Re-selecting the same real
        // toolbox still runs its close and open steps.
        val toolboxClosed = toolbox == previous && toolbox == Toolbox.NO_TOOLBOX
        if (!toolboxClosed) {
            // close current
            when (previous) {
                // Both catalog variants restore parts visibility on close. CATALOG scrolls the
                // views to the top, and CATALOG_REPLACE shows loading instead.
                Toolbox.CATALOG, Toolbox.CATALOG_REPLACE -> {
                    if (previous == Toolbox.CATALOG) {
                        for (cView: ConfigurationView in controller.views.configurationViews) {
                            cView.scrollToTop()
                        }
                    } else {
                        for (cView: ConfigurationView in controller.views.configurationViews) {
                            cView.showLoading()
                        }
                    }
                    showMenu(controller)
                }

                Toolbox.CONFIGURATION -> {
                    // This reads currentConfiguration as it is now. When called from
                    // applyConfigurationState it already holds the incoming configuration, not the
                    // one being closed.
                    val current = currentConfiguration
                    // Re-applying the configuration toolbox with a closeOnApply configuration, as
                    // setTarget does, skips the whole close step. The views keep their state and
                    // parts visibility is not restored.
                    val isModeTarget =
                        sameToolbox &&
                            (current != null) &&
                            current.closeOnApply
                    if (!isModeTarget) {
                        for (cView: ConfigurationView in controller.views.configurationViews) {
                            cView.hideLoading()
                        }

                        // Only a real switch away from CONFIGURATION can also close the outer
                        // toolbox, and only for a configuration that links POI closing to the
                        // menu.
                        if (!sameToolbox && current != null) {
                            val configuration =
                                controller
                                    .projectController
                                    .projectState
                                    .findConfiguration(
                                        current.instanceId
                                    )
                            if (configuration != null &&
                                configuration.isPOIClosingLinkedToConfigurationMenu
                            ) {
                                setToolboxOpen(false, true)
                            }
                        }
                        showMenu(controller)
                    }
                }

                Toolbox.DATASHEET -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.hideRating()
                    }
                    showMenu(controller)
                }

                Toolbox.RECAP_ONLY -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.setSendTarget(ConfigurationView.SendTarget.NONE)
                    }
                    showMenu(controller)
                }

                Toolbox.RECAP_CART -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.setSendTarget(ConfigurationView.SendTarget.CART)
                    }
                    showMenu(controller)
                }

                Toolbox.RECAP_DIRECT_SEND -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.setSendTarget(ConfigurationView.SendTarget.DIRECT_SEND)
                    }
                    showMenu(controller)
                }

                // Closing POII shows the view warnings but, unlike most cases, leaves parts
                // visibility as it is.
                Toolbox.POII -> for (cView: ConfigurationView in controller.views.configurationViews) {
                    cView.showWarnings()
                }

                Toolbox.PROJECT_EDITION -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.showTopBanner()
                    }
                    showMenu(controller)
                }

                Toolbox.SETTINGS -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.closeSettings()
                    }
                    showMenu(controller)
                }

                // The screenshot tools neither hide parts when opened nor restore them when
                // closed.
                Toolbox.SCREENSHOTATOR_TOOLS -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.hideCategoryChooser()
                    }
                }

                Toolbox.SHADE_CATEGORY_CHOOSER -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.hideKeyboard()
                    }
                    showMenu(controller)
                }

                Toolbox.VIDEOS -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.showSuccess()
                    }
                    showMenu(controller)
                }

                else -> {
                    // nothing to close
                }
            }
        }
        // Every switch to a toolbox other than CONFIGURATION drops both configuration fields,
        // including a close to NO_TOOLBOX.
        if (toolbox != Toolbox.CONFIGURATION) {
            // clear current config to allow future switch on config
            currentConfiguration = null
            pendingConfiguration = null
        }

        // The new toolbox must be stored before updateFullscreenState, which reads currentToolbox.
        currentToolbox = toolbox
        updateFullscreenState()

        // display toolbox
        var displayed = false
        if (currentToolbox != Toolbox.NO_TOOLBOX) {
            displayed = true
            when (currentToolbox) {
                // With the hint enabled, the last configuration's furniture id is always saved to
                // preferences. It becomes the bookmark only if it has a collection; otherwise the
                // views load null.
                Toolbox.CATALOG -> {
                    // hint at the last configuration's collection
                    var bookmark: Configuration? = null
                    if (ModelConfiguration.isCatalogOpeningHintEnabled) {
                        val lastConfiguration =
                            controller.projectController
                                .projectState
                                .project
                                .lastConfiguration()
                        if (lastConfiguration != null) {
                            if (lastConfiguration.hasCollection()) {
                                bookmark = lastConfiguration
                            }
                            DataLayerRegistry
                                .Companion.preferencesData
                                .setFurnitureId(
                                    lastConfiguration.furniture().id()
                                )
                        }
                    }
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.loadConfiguration(bookmark)
                    }
                    hideMenu(controller)
                }

                // Opens the replace chooser only for a single configuration that can be displayed
                // and has a collection. In every other case the views are left as they are and
                // parts stay visible.
                Toolbox.CATALOG_REPLACE -> {
                    val configuration =
                        AppController.get()
                            .data()
                            .projectState
                            .getSingleConfiguration()
                    if (configuration != null && configuration.canBeDisplayed() &&
                        null != configuration.collection()
                    ) {
                        // show chooser with related collection
                        for (cView: ConfigurationView in controller.views.configurationViews) {
                            cView.showConfiguration(configuration)
                        }
                        hideMenu(controller)
                    }
                }

                Toolbox.CONFIGURATION -> {
                    // The !! expects currentConfiguration to be set, which applyConfigurationState
                    // guarantees before it switches here.
                    val config =
                        currentConfiguration!!
                    // closeOnApply survives only when CONFIGURATION is re-applied over itself.
                    // Arriving from any other toolbox clears it, so setTarget's true lasts only
                    // while the configuration toolbox stays open.
                    if (!sameToolbox) {
                        config.closeOnApply = false
                    }

                    // we get the related Configurations
                    val configurations: MutableList<Configuration> = ArrayList()
                    for (id in config.instanceIds) {
                        val fetched: Configuration? =
                            controller.projectController
                                .projectState
                                .findConfiguration(id)
                        if (fetched != null) {
                            configurations.add(fetched)
                        }
                    }
                    val ready = configurations.filter { it.canBeDisplayed() }
                    // If none of the configurations can be displayed, the views are not updated
                    // and parts stay visible, even though currentToolbox is now CONFIGURATION.
                    if (ready.isNotEmpty()) {
                        poiOpenPending = menuOpened

                        for (v: ConfigurationView in controller.views.configurationViews) {
                            v.showItemSelection(config)
                        }
                        // The POI opens on its own only for an in-app target with exactly one
                        // ready configuration that links POI opening to the configuration menu.
                        if (config.target.usesInAppConfig &&
                            ready.size == 1 &&
                            ready[0].isPOIOpeningLinkedWithConfigurationMenu
                        ) {
                            // poi should be automatically displayed for single selection
                            val ui: ToolboxConfig.UiMode
                            // Accessories only gives ONLY_ACCESSORY_POI and shades only gives
                            // ONLY_SHADE_POI. Both or neither fall back to ALL_POI.
                            if (config.target.includeAccessories &&
                                !config.target.includeShades
                            ) {
                                ui = ToolboxConfig.UiMode.ONLY_ACCESSORY_POI
                            } else if (!config.target.includeAccessories &&
                                config.target.includeShades
                            ) {
                                ui = ToolboxConfig.UiMode.ONLY_SHADE_POI
                            } else {
                                ui = ToolboxConfig.UiMode.ALL_POI
                            }
                            val poiConfig =
                                ToolboxConfig(
                                    ui,
                                    ToolboxConfig.ToolbarStyle.NO_TOOLBAR,
                                    true
                                )
                            // Like setToolboxOpen, the toggle op runs only when the toolbox is not
                            // already open.
                            if (!toolboxOpen) {
                                doWithController(
                                    ConfigurationToggleOp(
                                        this,
                                        true,
                                        true,
                                        poiConfig
                                    )
                                )
                            }
                        }
                        hideMenu(controller)
                    }
                }

                // The datasheet reads the selection through AppController rather than the passed
                // controller. Nothing is shown and parts stay visible when there is no single
                // configuration.
                Toolbox.DATASHEET -> {
                    val selectedConfiguration =
                        AppController.get()
                            .data()
                            .projectState
                            .getSingleConfiguration()
                    if (selectedConfiguration != null) {
                        for (cView: ConfigurationView in controller.views.configurationViews) {
                            cView.saveConfiguration(selectedConfiguration)
                        }
                        hideMenu(controller)
                    }
                }

                Toolbox.RECAP_ONLY -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.onSendTargetSelected(ConfigurationView.SendTarget.NONE)
                    }
                    hideMenu(controller)
                }

                Toolbox.RECAP_CART -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.onSendTargetSelected(ConfigurationView.SendTarget.CART)
                    }
                    hideMenu(controller)
                }

                Toolbox.RECAP_DIRECT_SEND -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.onSendTargetSelected(ConfigurationView.SendTarget.DIRECT_SEND)
                    }
                    hideMenu(controller)
                }

                // The local copy keeps the null check and the view calls on the same value.
                // Marking poiOpenPending lets a later forceSet switch push it.
                Toolbox.POII -> {
                    val pointOfInformation = pointOfInformation
                    if (pointOfInformation != null) {
                        poiOpenPending = true
                        for (cView: ConfigurationView in controller.views.configurationViews) {
                            cView.showPointOfInformation(pointOfInformation)
                        }
                    }
                }

                Toolbox.PROJECT_EDITION -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.showSavingDenied()
                    }
                    hideMenu(controller)
                }

                Toolbox.SETTINGS -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.hideFile()
                    }
                    hideMenu(controller)
                }

                Toolbox.SCREENSHOTATOR_TOOLS -> {
                    for (cView: ConfigurationView in controller.views.configurationViews) {
                        cView.showRating()
                    }
                }

                // Parts visibility is not changed here; the stored chooser is shown only when
                // showConfiguration supplied one.
                Toolbox.SHADE_CATEGORY_CHOOSER -> {
                    val chooser = categoryChooser
                    if (null != chooser) {
                        for (cView: ConfigurationView in controller.views.configurationViews) {
                            cView.showCategoryChooser(
                                chooser
                            )
                        }
                    }
                }

                // Requires a single configuration whose furniture has a non-empty video list. A
                // null furniture or a null or empty list shows nothing and keeps parts visible.
                Toolbox.VIDEOS -> {
                    val configuration2 =
                        AppController.get()
                            .data()
                            .projectState
                            .getSingleConfiguration()
                    if (null != configuration2) {
                        val furniture = configuration2.furniture()
                        if (!furniture?.videos.isNullOrEmpty()) {
                            for (cView: ConfigurationView in controller.views.configurationViews) {
                                cView.displayConfiguration(configuration2)
                            }
                            hideMenu(controller)
                        }
                    }
                }

                else -> {}
            }
        } else {
            // Closing a real toolbox counts as displayed: CONFIGURATION to NO_TOOLBOX gives true,
            // while NO_TOOLBOX to NO_TOOLBOX gives false.
            displayed = !toolboxClosed
        }
        // Only forced switches away from CONFIGURATION or POII push a pending point of
        // information, through CommandSimpleAction(2), and then clear the flag.
        if (forceSet && displayed) when (previous) {
            Toolbox.CONFIGURATION, Toolbox.POII -> if (poiOpenPending) {
                CommandSimpleAction(2)
                poiOpenPending = false
            }

            else -> {}
        }
    }

    /**
     * Named companion that closeToolboxOnEvent calls directly; it holds the fixed list of
     * toolboxes that close on a configuration event.
     */
    companion object ToolboxFilter {
        /**
         * Toolboxes closed on a configuration event.
         */
        private val FULLSCREEN_TOOLBOXES: List<Toolbox> =
            listOf(
                Toolbox.CONFIGURATION,
                Toolbox.SHADE_CATEGORY_CHOOSER
            )

        /**
         * Whether the toolbox is one of [FULLSCREEN_TOOLBOXES].
         */
        fun isFullscreenToolbox(toolbox: Toolbox): Boolean = FULLSCREEN_TOOLBOXES.contains(toolbox)
    }
}
