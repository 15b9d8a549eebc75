/*
 * Tracks the live state of a project editing session and reports every visible change to one
 * ControllerListener. replaceState and commitState apply a prepared ProjectEditState to
 * projectState in order: pending moves first, then the commit, then the display refresh, and
 * finally applyProjectChange, which sends analytics and onProjectContentChanged. Part actions from
 * loading go through onPartAction. It records per-part events in partEvents through the notify
 * helpers, then calls dispatchElementAction to advance per-item progress in loadingItems.
 * findDisplayedPart reads partEvents to decide which part is shown. The controller sets itself as
 * projectState's project listener, so accessory and configuration callbacks can repair the
 * accessory selection.
 */
package app.caldaro

import analytics2.AnalyticsHub
import app.caldaro.ProjectController.PartAction.*
import app.camera.CameraPoseData
import app.configuration.ArPresenter
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings.ConfiguratorNumberParameter
import app.data.row.DataLayerRegistry
import diagnostics2.ErrorReport
import geometry.Transformations as ConfigurationPosition
import app.results.model.ResultAction as EditorItem
import app.configurator3.PartChooser as PartLoader
import app.math.vector.Vector32
import app.scene5.SceneContent
import app.tracking.Initialization
import app.util.HashUtils
import app.util.Pair2
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.interfaces.parts.ProjectListener
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory
import com.talrerel.quadenix.core.model.utils.parts.ShadeRotationData
import java.io.Serializable

/**
 * The listener is fixed at construction. Every notification below calls it directly from the
 * method that changed the state, so listener code runs before that method returns.
 */
class ProjectController(listener: ControllerListener) : ProjectListener {

    // Chooser items
    var pendingUpdate = false
    /**
     * Cache for findShadeCategory. It stays null while no banner category is available, so the
     * lookup is repeated on each call until one is found.
     */
    var shadeCategory: ShadeCategory? = null

    /**
     * Keyed by LoadingItem.createKey(configuration instance id, chooser item). updateItemStep puts
     * items here while they download or load in 3D, and removes them once their step settles on
     * DONE or ERROR.
     */
    val loadingItems = HashMap<Long, LoadingItem>()

    // 2D/3D
    var mode3d = Mode3d.VIEWER

    // Tracking
    var searchState = Initialization.TrackingPhase.SEARCHING
    var sequence = 1.toShort()

    /**
     * Editor -> UI
     */
    val editorState = ArrayList<EditorItem>()

    // Initialization
    var userContextState = ArPresenter.ArState.IDLE
    var userTutorialState = ArPresenter.Visibility.HIDDEN
    var distanceState = Initialization.DistanceState.DISTANCE_NOT_ENOUGH
    var orientationState = Initialization.OrientationState.ORIENTATION_NOT_ENOUGH

    // Search
    val shadeSearches = HashMap<Int, ShadeSearch>()

    /**
     * Current project state.
     */
    val projectState = ProjectEditState().apply { state.projectListener = this@ProjectController }

    /**
     * Used to prepare the next [projectState].
     */
    var nextProjectState = ProjectEditState()
    /**
     * Written only by updateLoadMode; nothing in this class reads it.
     */
    var loadMode = ProjectEditState.ProjectOperation.IDLE

    // Renderer
    val sceneLoader = SceneContent()

    // Configuration and accessory position
    /**
     * Pending positions, applied once the configuration can be moved in the project.
     */
    val movedConfigurations = HashMap<Long, ConfigurationPosition>()
    val configurationsByInstance = HashMap<Pair2<Long, Long>, ConfigurationPosition>()

    // Requested instances that could not be displayed yet.
    val lastAddedInstanceIds = ArrayList<Long>()

    // Loading tracker
    val partEvents = HashMap<Pair2<Long, PartInstance>, MutableList<PartEvent>>()
    /**
     * Read-only, so every notification in this class goes to the instance given to the
     * constructor.
     */
    val listener: ControllerListener

    // Camera
    var cameraAngleHorizontal = 0f
    var cameraAngleVertical = 0f
    /**
     * A selection asked for before its accessory existed. onAccessoryAdded retries it, and every
     * setSelectedAccessory call clears it first.
     */
    var pendingAccessory: CaldaRoInfo? = null

    /** The next capture is reloaded even when it equals the displayed one. */
    var forceCaptureReload = false

    init {
        this.listener = listener
    }

    /**
     * Rebuilds the selected configuration ids from the requested list and reports whether the
     * visible selection changed. It returns true only when every non-negative id is found and
     * displayable and the resulting non-room set differs from before. Example: selected {1,2},
     * request [2,3], both displayable and not rooms, gives {2,3}, sizes match but 3 is new, so it
     * returns true. If any non-negative id is missing or not displayable, it queues the whole
     * request in lastAddedInstanceIds and returns false. The selection still keeps only the ids
     * that could be shown.
     */
    fun updateDisplayedConfigurations(furnitureInstancing: List<Long>, fromController: Boolean, replaceFirst: Boolean): Boolean {
        // Cleared on every call, so the list only ever holds the most recent request that could
        // not be fully displayed.
        lastAddedInstanceIds.clear()
        // replaceState passes replaceFirst true. An empty retry list therefore returns here and
        // leaves the current selection untouched.
        if (replaceFirst && furnitureInstancing.isEmpty()) {
            return false
        }

        // Taken before the selection is cleared, so it can be compared with the rebuilt selection
        // afterwards.
        val exceptNotAdded = projectState.getSelectedConfigurationIds()
        val instanceCount: Int = furnitureInstancing.size

        // Build the new instances to be loaded
        var newInstances = false
        projectState.selectedConfigurationIds.clear()
        for (instanceId in furnitureInstancing) {
            val configuration = projectState.findConfiguration(instanceId)
            if (configuration == null || !configuration.canBeDisplayed()) {
                // Negative ids never count as new instances. A request of [-1] simply ends with an
                // empty selection and no queued retry.
                if (instanceId >= 0) {
                    newInstances = true
                }
            } else if (!configuration.isRoom) {
                projectState.selectedConfigurationIds.add(instanceId)
            }
        }
        if (newInstances) {
            // The full request is kept, including ids that were already shown, so replaceState can
            // replay it after the next state has been committed.
            lastAddedInstanceIds.addAll(furnitureInstancing)
        } else {
            // Detect changes in the displayed configurations.
            val nextIntersect = projectState.getSelectedConfigurationIds()
            // Equal sizes plus containment catch a swap of ids. A pure size change catches
            // additions or removals.
            if (exceptNotAdded.size != nextIntersect.size || !exceptNotAdded.containsAll(nextIntersect)) {
                // replaceState passes false here and relies on applyProjectChange, which sends its
                // own onDisplayedConfigurationChanged.
                if (fromController) {
                    val configuration: Configuration?
                    configuration = if (instanceCount == 1) {
                        projectState.findConfiguration(furnitureInstancing[0])
                    } else {
                        null
                    }
                    listener.onDisplayedConfigurationChanged(configuration)
                }
                return true
            }
        }
        return false
    }
    /**
     * With force true the listener is notified even when the state is unchanged.
     */
    fun setUserContextState(userContextState: ArPresenter.ArState, force: Boolean) {
        if (force || this.userContextState != userContextState) {
            this.userContextState = userContextState
            listener.onUserContextStateChanged()
        }
    }
    fun updateUserTutorialState(visibility: ArPresenter.Visibility) {
        if (userTutorialState != visibility) {
            userTutorialState = visibility
            listener.onUserTutorialStateChanged()
        }
    }

    /**
     * Applies [nextState] as a full replacement of the current state.
     */
    fun replaceState(nextState: ProjectEditState) {
        // The copy is taken before anything is mutated. applyProjectChange compares its id to
        // detect a project switch, reports its configurations as removed for CLEAN_LOAD_CONFIG,
        // and sends it to trackProject.
        val previous = projectState.state.copy()

        // Move configurations before commit
        moveConfigurations(nextState.state)
        // Pending moves were applied to the incoming project on the line above, so their positions
        // are part of what applyTo writes into projectState.
        nextState.applyTo(projectState, false) // Commit changes in data/entities
        // A copy is required because updateDisplayedConfigurations clears lastAddedInstanceIds
        // before iterating its argument. Passing the live list would make it iterate an empty
        // list.
        val ids = lastAddedInstanceIds.toList()
        updateDisplayedConfigurations(ids, false, true) // Display added configuration.
        // Clean operations drop cached shade searches. Operations that change furniture drop all
        // part events, because those events are keyed by configuration instance ids of the state
        // being replaced.
        if (nextState.operation.isClean) {
            shadeSearches.clear()
        }
        if (nextState.operation.changesFurnitures()) {
            partEvents.clear()
        }
        applyProjectChange(nextState, previous, nextState.state, false)
    }

    /**
     * Applies the instances added in [nextState] to the current state.
     */
    fun commitState(nextState: ProjectEditState) {
        val applied: Boolean
        // Only pending configurations trigger a commit. Clearing them afterwards makes a repeated
        // call with the same nextState a no-op.
        applied = if (nextState.pendingConfigurations.isNotEmpty()) {
            projectState.replaceState(nextState, nextState.pendingConfigurations)
            nextState.pendingConfigurations.clear()
            true
        } else {
            false
        }
        if (applied) {
            // This snapshot is taken after replaceState, so the "before" project passed to
            // applyProjectChange already contains the pending configurations.
            var project = projectState.state.copy()
            nextState.applyTo(projectState, true)
            applyProjectChange(nextState, project, projectState.state, true)
        }
    }
    /**
     * Ids of -1 or below never match, and neither does any id other than the current project's. On
     * a match, ids are dropped and the listener gets projectChanged true with three empty lists.
     * exitCapture runs only when the environment is a capture kind that is now empty.
     */
    fun closeProject(id: Long) {
        if (id > -1 && projectState.state.id() == id) {
            projectState.state.removeAllIds()
            listener.onProjectContentChanged(projectState.state, true, emptyList(), emptyList(), emptyList())
            if (!isEnvironmentReady) {
                exitCapture()
            }
        }
    }
    fun exitCapture() {
        // The !! makes a null environment type throw here; isEnvironmentReady has the same
        // requirement.
        val type = projectState.state.environment().type()!!
        when (type) {
            // For capture-based environments, the environment and ids are cleared, then the
            // configurator switches mode. It goes to AR only when leaving a user capture with AR
            // available; otherwise it goes to VIEWER. All other environment types are left
            // unchanged.
            EnvironmentType.USER_CAPTURE, EnvironmentType.SERVER_CAPTURE, EnvironmentType.WHITEPAGE_CAPTURE, EnvironmentType.WHITEPAGE_DRAFT -> {
                projectState.state.environment().clear()
                projectState.state.removeAllIds()
                AppController.getInstance().configurator().switchMode(
                    if (type == EnvironmentType.USER_CAPTURE && ModelConfiguration.isARAvailable) Mode3d.AR else Mode3d.VIEWER
                )
                return
            }

            else -> return
        }
    }
    /**
     * These angles are used by buildCameraSettings only when
     * ModelConfiguration.isScreenshotGenerator is true; otherwise the model defaults apply.
     */
    fun loadScreenshotAngles() {
        cameraAngleHorizontal = AppController.settings
            .computePrice(ConfiguratorNumberParameter.SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL).toFloat()
        cameraAngleVertical = AppController.settings
            .computePrice(ConfiguratorNumberParameter.SCREENSHOTATOR_VIEW_ANGLE_VERTICAL).toFloat()
    }

    /**
     * Advances an item's step from counters. DOWNLOADING raises downloadCount. DONE and ERROR
     * raise their own counter, but only move the step once done plus errors reach the download
     * count, or if the step already matches. Example: two downloads give downloadCount 2 and step
     * DOWNLOADING. The first DONE makes doneCount 1; since 1 < 2 the step stays and nothing is
     * removed. The second DONE reaches 2, so the step becomes DONE, the item leaves loadingItems
     * and the listener is told. A null item, from a null chooser item in dispatchElementAction, is
     * ignored.
     */
    fun updateItemStep(item: LoadingItem?, step: LoadingStep) {
        if (item == null) {
            return
        }
        val newStep: LoadingStep
        when (step) {
            LoadingStep.DOWNLOADING -> {
                item.downloadCount++
                newStep = step
            }

            // A fresh LoadingItem starts at DONE with zero counts, so a DONE on an untracked item
            // leaves the step unchanged.
            LoadingStep.DONE -> {
                item.doneCount++
                // Keep the current step while other downloads are still pending
                newStep = if (item.step == step || item.errorCount + item.doneCount >= item.downloadCount) step else item.step
            }

            LoadingStep.ERROR -> {
                item.errorCount++
                newStep = if (item.step == step || item.errorCount + item.doneCount >= item.downloadCount) step else item.step
            }

            else -> newStep = step
        }
        // Computed before the assignment, so it reflects whether this call moved the step.
        var changed = item.step != newStep
        item.step = newStep
        when (step) {
            // The && short-circuits. A DONE or ERROR held back by other pending downloads neither
            // removes the entry nor notifies. A settled step notifies only if the item was
            // actually registered in loadingItems.
            LoadingStep.DONE, LoadingStep.ERROR -> changed = changed && loadingItems.remove(item.key) != null
            else -> loadingItems[item.key] = item
        }
        if (changed) {
            listener.onLoadingItemChanged(item)
        }
    }

    /**
     * A null configuration is reported through AppController.settings.handle and the action is
     * dropped.
     */
    fun onElementAction(
        action: PartAction,
        configuration: Configuration?,
        part: PartChooserItem?
    ) {
        if (configuration == null) {
            AppController.settings.handle(
                ErrorReport.from(IllegalArgumentException("Cannot find configuration for element action."))
                    .payload
            )
            return
        }
        dispatchElementAction(action, configuration, part)
    }
    
    /**
     * Each PartAction maps to one notify helper. WILL_* actions add an event (add true), and the
     * matching completion, error or cancel removes it. For example, WILL_LOAD_FROM_CACHE adds a
     * LOADING_FROM_CACHE event, which FINISH_CACHE_LOADING, CANCEL_LOADING or
     * LOADING_FROM_CACHE_ERROR later removes. The loading item is then updated by
     * dispatchElementAction.
     */
    fun onPartAction(
        action: PartAction,
        configuration: Configuration?,
        part: BasePart<*, *>,
        itemAction: PartChooserItem?
    ) {
        if (configuration == null) {
            AppController.settings.handle(
                ErrorReport.from(IllegalArgumentException("Cannot find configuration for part action."))
                    .apply { withParts(listOf(part)) }
                    .payload
            )
            return
        }
        val configurationInstanceId: Long = configuration.instanceId()
        when (action) {
            ADDED -> {
                // Removal of the pending LOADING_IN_3D event relies on PartEvent equality. The
                // part passed with ADDED must therefore equal the one passed with WILL_ADD_IN_3D.
                configuration.storeDisplayedPart(part.copy(), true)
                notifyLoadingIn3d(configurationInstanceId, part, false)
            }

            REMOVED -> {
                if (part is Accessory) {
                    // An accessory's anchor entry in its configuration is cleaned before its
                    // pending 3D removal event is withdrawn.
                    configuration.cleanAnchorConfiguration(part)
                }
                notifyUnloadingFrom3d(configurationInstanceId, part, false)
            }

            LOADING_FROM_CACHE_ERROR -> notifyLoadingFromCache(configurationInstanceId, part, false)
            LOADING_IN_3D_ERROR -> notifyLoadingIn3d(configurationInstanceId, part, false)
            UNLOADING_FROM_CACHE_ERROR -> notifyUnloadingFromCache(configurationInstanceId, part, false)
            UNLOADING_IN_3D_ERROR -> notifyUnloadingFrom3d(configurationInstanceId, part, false)
            WILL_LOAD_FROM_CACHE -> notifyLoadingFromCache(configurationInstanceId, part, true)
            WILL_UNLOAD_FROM_CACHE -> notifyUnloadingFromCache(configurationInstanceId, part, true)
            CANCEL_LOADING -> notifyLoadingFromCache(configurationInstanceId, part, false)
            FINISH_CACHE_LOADING -> notifyLoadingFromCache(configurationInstanceId, part, false)
            FINISH_CACHE_UNLOADING -> notifyUnloadingFromCache(configurationInstanceId, part, false)
            WILL_ADD_IN_3D -> notifyLoadingIn3d(configurationInstanceId, part, true)
            WILL_REMOVE_FROM_3D -> notifyUnloadingFrom3d(configurationInstanceId, part, true)
            else -> AppController.settings.handle(
                ErrorReport.from(IllegalArgumentException("Cannot take action (" + action.name + ") on part"))
                    .apply { withParts(listOf(part)) }
                    .payload
            )
        }
        // Runs after every branch, including the error report, so the chooser item's progress is
        // always updated.
        dispatchElementAction(action, configuration, itemAction)
    }
    /**
     * Applies the pending positions to targetProject. An entry is dropped once moveConfiguration
     * returns a report, and the configuration is returned only when the report's second value is
     * true. A null report keeps the entry for a later attempt. The explicit iterator allows
     * removal while iterating.
     */
    fun moveConfigurations(targetProject: Project): List<Configuration> {
        val moved: MutableList<Configuration> = ArrayList()
        val it: MutableIterator<MutableMap.MutableEntry<Long, ConfigurationPosition>> = movedConfigurations.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            val configurationInstanceId = entry.key
            val movingReport = targetProject
                .moveConfiguration(configurationInstanceId, entry.value)
            if (movingReport != null) {
                it.remove()
                if (movingReport.second) {
                    moved.add(movingReport.first)
                }
            }
        }
        return moved
    }
    /**
     * The camera looks at the origin. In screenshot mode the angles come from
     * loadScreenshotAngles, otherwise from the model defaults. The vertical angle is negated, so a
     * default of 20 gives a pitch of -20. The distance comes from the
     * CAMERA_INITIAL_POSITION_FACTOR setting.
     */
    fun buildCameraSettings(): CameraPoseData {
        val isScreenshot = ModelConfiguration.isScreenshotGenerator
        val yaw = if (isScreenshot) cameraAngleHorizontal else ModelConfiguration.cameraDefaultAngleHorizontal
        val pitch = -(if (isScreenshot) cameraAngleVertical else ModelConfiguration.cameraDefaultAngleVertical)
        val distance: Float = AppController.settings
            .computePrice(ConfiguratorNumberParameter.CAMERA_INITIAL_POSITION_FACTOR).toFloat()
        return CameraPoseData(yaw, pitch, distance, Vector32(0f, 0f, 0f))
    }
    
    /**
     * Events are kept per (configuration instance id, part relationship), appended in call order
     * so the newest is last. Removing takes out the first equal event and drops the key once its
     * list is empty. A removal for a key with no list does nothing.
     */
    fun updatePartEvent(
        configurationInstanceId: Long,
        part: BasePart<*, *>,
        type: PartEventType,
        add: Boolean
    ) {
        val key = Pair2(configurationInstanceId, part.relationship())
        val event = PartEvent(part, type)
        if (partEvents.containsKey(key)) {
            val list = partEvents[key]!!
            if (add) {
                list.add(event)
            } else {
                list.remove(event)
                if (list.isEmpty()) {
                    partEvents.remove(key)
                }
            }
        } else if (add) {
            partEvents[key] = mutableListOf(event)
        }
    }

    /**
     * Starts from the part the project holds for this relationship, then lets pending events
     * override it, walking newest first. In non-strict mode only the newest 3D load or unload
     * counts. In strict mode the walk stops at the newest cache event, which then wins even over a
     * newer 3D event. Example: events [LOADING_FROM_CACHE(B), LOADING_IN_3D(C)] give C non-strict
     * and B strict. Part types other than shade or accessory throw, but only when the
     * configuration is found.
     */
    fun findDisplayedPart(
        configurationInstanceId: Long,
        partRelationship: PartInstance,
        type: ConfigurationPartType,
        strict: Boolean
    ): BasePart<*, *>? {
        // Default from Project
        val configuration = projectState.findConfiguration(configurationInstanceId)
        val key = Pair2(configurationInstanceId, partRelationship)
        var part: BasePart<*, *>? = null
        if (configuration != null) {
            part = when (type) {
                ConfigurationPartType.shade -> configuration
                    .shades()[partRelationship]
                ConfigurationPartType.accessory -> configuration
                    .accessories()[partRelationship]

                else -> throw IllegalArgumentException("Unknown part type")
            }
        }

        // Pending events, latest first, override the project's part.
        val list = partEvents[key]
        // A missing or empty event list leaves the project's part as the answer.
        val empty = list == null || list.isEmpty()
        if (!empty) {
            var loop = true
            var last = true
            var index = list!!.size - 1
            // loop becomes false only in strict mode, when a cache event is reached.
            while (index >= 0 && loop) {
                val event = list[index]
                // Events for the other part type under the same key are skipped.
                if (event.part.partType() == type) {
                    when (event.type) {
                        PartEventType.LOADING_FROM_CACHE -> {
                            if (strict) {
                                loop = false
                                part = event.part
                            }
                        }

                        PartEventType.LOADING_IN_3D -> {
                            if (last) {
                                part = event.part
                            }
                            last = false // Check only last 3D change
                        }

                        PartEventType.UNLOADING_FROM_CACHE -> {
                            if (strict) {
                                if (loop) {
                                    // loop is always true at this point, since the walk ends as
                                    // soon as it turns false.
                                    part = null
                                }
                                loop = false
                            }
                        }

                        PartEventType.UNLOADING_FROM_3D -> {
                            if (last) {
                                part = null
                            }
                            last = false // Check only last 3D change
                        }

                        else -> throw IllegalArgumentException("Unsupported event type : " + event.type)
                    }
                }
                index--
            }
        }
        return part
    }

    /**
     * The same list instance is refilled, so anyone holding editorState sees the new items. The
     * listener is notified even when the content is identical.
     */
    fun setEditorState(state: List<EditorItem>) {
        editorState.clear()
        editorState.addAll(state)
        listener.onEditorStateChanged()
    }

    /**
     * Analytics switch sessions only when both modes map to an event action and the actions
     * differ. The project may then be closed depending on environment and target mode. Finally the
     * mode is stored and onMode3dChanged is sent, even when the mode did not change.
     */
    fun updateMode3d(mode: Mode3d) {
        if (mode3d != mode) {
            // Restart the analytics session when the mode changes its category
            val analytics = AnalyticsHub.configuratorAnalytics
            val oldMode = mode3d
            val previousEvent = analytics.toEventAction(oldMode)
            val newEvent = analytics.toEventAction(mode)
            if (previousEvent != null && newEvent != null && previousEvent != newEvent) {
                // The outgoing project is tracked under the old mode before its configurations are
                // tracked again under the new one.
                analytics.trackProject(oldMode, projectState.state)
                analytics.trackAllConfigurations(mode, projectState.state)
            }
        }

        // Clear current project on leaving specific mode
        val type: EnvironmentType? = projectState.state.environment().type()
        // This runs before mode3d is updated and also when the mode is unchanged. A ROOM_3D
        // project is closed on entering any editing mode listed. A capture project is closed on
        // entering AR or VIEWER. The environment type then becomes NONE in both cases.
        when (type) {
            EnvironmentType.ROOM_3D -> {
                // Exit room editing
                if (mode == Mode3d.MASK_EDITOR ||
                    mode == Mode3d.LINE_EDITOR ||
                    mode == Mode3d.ERASER ||
                    mode == Mode3d.FREEZE ||
                    mode == Mode3d.FREEZE_PRECOMPUTED ||
                    mode == Mode3d.VERTICALITY
                ) {
                    closeProject(projectState.state.id())
                    projectState.state.environment().setType(EnvironmentType.NONE)
                }
            }

            EnvironmentType.USER_CAPTURE, EnvironmentType.SERVER_CAPTURE, EnvironmentType.WHITEPAGE_CAPTURE -> {
                if (mode == Mode3d.AR || mode == Mode3d.VIEWER) {
                    closeProject(projectState.state.id())
                    projectState.state.environment().setType(EnvironmentType.NONE)
                }
            }

            EnvironmentType.WHITEPAGE_DRAFT -> {}

            else -> {}
        }
        mode3d = mode
        listener.onMode3dChanged()
    }

    /**
     * Null for either id clears the selection. Re-selecting the current pair does nothing. If the
     * accessory is not in the project yet, the request is parked in pendingAccessory and the
     * current selection stays. The listener is notified only when projectState.selectedAccessory
     * actually changes.
     */
    fun setSelectedAccessory(configurationInstanceId: Long?, accessoryId: Long?) {
        var notifyChange = false
        pendingAccessory = null
        if (configurationInstanceId == null || accessoryId == null) {
            notifyChange = projectState.selectedAccessory != null
            projectState.selectedAccessory = null
        } else {
            val selected = projectState.selectedAccessory
            val found = selected != null &&
                selected.configurationInstanceId == configurationInstanceId &&
                selected.accessoryInstanceId == accessoryId
            if (!found) {
                val selection = CaldaRoInfo(configurationInstanceId, accessoryId)
                var accessory: BasePart<*, *>? = null
                val configuration = projectState.findConfiguration((selection.configurationInstanceId))
                if (configuration != null) {
                    accessory = configuration.accessoryForInstanceId(selection.accessoryInstanceId)
                }

                if (accessory != null) {
                    // Throws when the found accessory has no configuration, before the selection
                    // is changed.
                    accessory.configuration()!!
                    projectState.selectedAccessory = selection
                    notifyChange = true
                } else {
                    pendingAccessory = selection
                }
            }
        }
        if (notifyChange) {
            listener.onSelectedAccessoryChanged()
        }
    }

    /**
     * Returns false when the configuration is not in the project.
     */
    fun isInstanceOpaque(configurationInstanceId: Long, instanceId: Long): Boolean {
        val direct = projectState.findConfiguration(configurationInstanceId)
        return direct != null && direct.instanceState(instanceId).isOpaque
    }

    /**
     * Capture-based environments count as ready only when their environment holds content; every
     * other type is ready. A null type throws.
     */
    val isEnvironmentReady: Boolean
        get() {
            val manager = projectState.state.environment()
            when (manager.type()!!) {
                EnvironmentType.USER_CAPTURE, EnvironmentType.SERVER_CAPTURE, EnvironmentType.WHITEPAGE_CAPTURE, EnvironmentType.WHITEPAGE_DRAFT -> return !manager.isEmpty
                else -> return true
            }
        }

    /**
     * Sends the configuration as updated, with projectChanged false and configurationUpdated true,
     * so listeners can tell it apart from operation-driven changes.
     */
    fun notifyConfigurationChanged(configuration: Configuration) {
        listener.onProjectContentChanged(
            projectState.state, false, emptyList(),
            listOf(configuration),
            emptyList(),
            configurationUpdated = true
        )
    }

    /**
     * Any added accessory triggers a retry of the parked selection. The retry clears
     * pendingAccessory first and parks it again if still not found, so the request survives until
     * its accessory appears.
     */
    override fun onAccessoryAdded(configuration: Configuration, accessory: Accessory) {
        val pending = pendingAccessory
        if (pending != null) {
            setSelectedAccessory(pending.configurationInstanceId, pending.accessoryInstanceId)
        }
    }

    /**
     * Clears the selection only when the removed accessory is the selected one, and no replacement
     * carries the same relationship id. Example: with selection (5, 9), replacing accessory 9 by
     * another with id 9 keeps the selection.
     */
    override fun onAccessoryRemoved(configuration: Configuration, accessory: Accessory, replacement: Accessory?) {
        val selected = projectState.selectedAccessory
        if (selected != null) {
            val configurationInstanceId = configuration.instanceId()
            val accessoryId = accessory.relationship().id()
            if (selected.configurationInstanceId == configurationInstanceId &&
                selected.accessoryInstanceId == accessoryId &&
                (replacement == null || replacement.relationship().id() != selected.accessoryInstanceId)
            ) {
                setSelectedAccessory(null, null)
            }
        }
    }

    /**
     * Also drops the accessory selection when it belonged to the removed configuration.
     */
    override fun onConfigurationRemoved(configuration: Configuration) {
        projectState.selectedConfigurationIds.remove(configuration.instanceId())
        val selected = projectState.selectedAccessory
        if (selected != null && selected.configurationInstanceId == configuration.instanceId()) {
            setSelectedAccessory(null, null)
        }
    }

    /**
     * Does nothing unless the operation changes furniture. Clean operations track the old project
     * and, when not committed, all configurations of the new one. Other operations track the
     * incoming configurations when additive and not committed, and the removed ones when negative.
     * The listener then gets the added and removed lists for the operation.
     * onDisplayedConfigurationChanged is always sent afterwards.
     */
    fun applyProjectChange(
        nextState: ProjectEditState,
        projectBeforeChange: Project,
        project: Project,
        committed: Boolean
    ) {
        val incomingProject = nextState.state
        if (nextState.operation.changesFurnitures()) {
            if (nextState.operation.isClean) {
                AnalyticsHub.configuratorAnalytics.trackProject(mode3d, projectBeforeChange)
                if (!committed) {
                    AnalyticsHub.configuratorAnalytics.trackAllConfigurations(mode3d, project)
                }
            } else {
                if (!committed && nextState.operation.isAdditive) {
                    AnalyticsHub.configuratorAnalytics.trackAllConfigurations(mode3d, incomingProject)
                }
                if (nextState.operation.isNegative) {
                    AnalyticsHub.configuratorAnalytics.trackRemovedConfigurations(mode3d, nextState.configurationsToRemove, project)
                }
            }
            // A different id means another project was loaded, not edited.
            val projectChanged = projectBeforeChange.id() != project.id()
            when (nextState.operation) {
                // The last argument sets configurationUpdated true for adds, removes and replaces,
                // but not for clean loads.
                ProjectEditState.ProjectOperation.ADD_CONFIGURATIONS -> listener.onProjectContentChanged(
                    project, projectChanged, incomingProject.allConfigurations(),
                    emptyList(), emptyList(), committed, true
                )

                // The previous project's configurations are reported as removed, since a clean
                // config load replaces them all.
                ProjectEditState.ProjectOperation.CLEAN_LOAD_CONFIG -> listener.onProjectContentChanged(
                    project, projectChanged, incomingProject.allConfigurations(),
                    emptyList(), projectBeforeChange.allConfigurations(), committed
                )

                // No lists are sent for a clean project load; listeners get only the project and
                // projectChanged.
                ProjectEditState.ProjectOperation.CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS,
                ProjectEditState.ProjectOperation.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS -> listener.onProjectContentChanged(
                    project, projectChanged, emptyList(), emptyList(), emptyList(), committed
                )

                ProjectEditState.ProjectOperation.REMOVE_CONFIGURATIONS -> listener.onProjectContentChanged(
                    project, projectChanged, emptyList(), emptyList(),
                    nextState.configurationsToRemove, committed, true
                )

                ProjectEditState.ProjectOperation.REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS,
                ProjectEditState.ProjectOperation.REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS -> listener.onProjectContentChanged(
                    project, projectChanged, incomingProject.allConfigurations(), emptyList(),
                    nextState.configurationsToRemove, committed, true
                )

                else -> {}
            }
            // Sent for every furniture-changing operation, including those with no
            // onProjectContentChanged branch above.
            listener.onDisplayedConfigurationChanged(projectState.getSingleConfiguration())
        }
    }

    /**
     * Pending moves are applied to the saved project first, in every case. For a different project
     * nothing is copied, and the project change alone triggers a notification. For the same
     * project, the name, photo, tags and configuration ids are copied, and any difference counts
     * as a change. Moved configurations take precedence: they are reported as updated content, and
     * onProjectSaved is skipped even when forceNotify is set.
     */
    fun applySavedProject(savedProject: Project, forceNotify: Boolean = false) {
        val projectChanged = projectState.state.id() != savedProject.id()
        val moved = moveConfigurations(savedProject)
        val state = projectState
        var changed: Boolean
        if (projectChanged) {
            changed = false
        } else {
            // Copy the saved ids and properties, and detect any difference
            changed = state.state.id() != savedProject.id()
            state.state.setId(savedProject.id())
            // The saved-for-user flag is only ever set here, never cleared, and does not count as
            // a change.
            if (savedProject.isSavedForUser()) {
                state.state.setSavedForUser()
            }
            if (!changed) {
                changed = state.state.name() != savedProject.name()
            }
            state.state.setName(savedProject.name())
            if (!changed) {
                changed = state.state.photo() != savedProject.photo()
            }
            state.state.setPhoto(savedProject.photo())
            if (!changed) {
                changed = state.state.tags() != savedProject.tags()
            }
            // The tag collection is refilled in place rather than replaced.
            state.state.tags().clear()
            state.state.tags().addAll(savedProject.tags())
            // Configurations that exist only in the saved project are ignored; only those already
            // present get their id updated.
            for (configuration in savedProject.allConfigurations()) {
                val existing = state.findConfiguration(configuration.instanceId())
                if (existing != null) {
                    if (!changed) {
                        changed = existing.id != configuration.id
                    }
                    existing.id = configuration.id
                }
            }
        }
        val notify = changed || projectChanged || forceNotify
        if (moved.isNotEmpty()) {
            listener.onProjectContentChanged(projectState.state, projectChanged, emptyList(), moved, emptyList())
        } else if (notify) {
            listener.onProjectSaved(projectChanged)
        }
    }

    /**
     * Searches are cached by the loading info's hashCode, so two infos with equal hashes share one
     * ShadeSearch. replaceState empties the cache on clean operations.
     */
    fun getShadeSearch(partLoadingInfo: PartLoader.PartLoadingInfo): ShadeSearch {
        val key = partLoadingInfo.hashCode()
        return shadeSearches[key]
            ?: ShadeSearch(-2L).also {
                shadeSearches[key] = it
            }
    }

    /**
     * Maps an action to a loading step for the chooser item. An existing item is reused; otherwise
     * a new, unregistered one is created. A null chooser item yields no item, and updateItemStep
     * then ignores it. ADDED, REMOVED and CANCEL_LOADING settle the item as DONE, the four error
     * actions as ERROR. WILL_LOAD_FROM_CACHE starts a download and WILL_ADD_IN_3D moves it to
     * LOADING_IN_3D. The remaining WILL_* and FINISH_* actions leave progress alone.
     */
    fun dispatchElementAction(
        action: PartAction,
        configuration: Configuration?,
        part: PartChooserItem?
    ) {
        if (configuration == null) {
            AppController.settings.handle(
                ErrorReport
                    .from(IllegalArgumentException("Cannot find configuration for element action."))
                    .payload)
            return
        }
        val configurationInstanceId: Long = configuration.instanceId()
        val item = part?.let {
            // Uses the same key formula as LoadingItem.key, so a found item is the one stored
            // under its own key.
            loadingItems[LoadingItem.createKey(configurationInstanceId, it)] ?: LoadingItem(configurationInstanceId, it)
        }
        when (action) {
            ADDED -> updateItemStep(item, LoadingStep.DONE)
            REMOVED -> updateItemStep(item, LoadingStep.DONE)
            LOADING_FROM_CACHE_ERROR -> updateItemStep(item, LoadingStep.ERROR)
            LOADING_IN_3D_ERROR -> updateItemStep(item, LoadingStep.ERROR)
            UNLOADING_FROM_CACHE_ERROR -> updateItemStep(item, LoadingStep.ERROR)
            UNLOADING_IN_3D_ERROR -> updateItemStep(item, LoadingStep.ERROR)
            WILL_LOAD_FROM_CACHE -> updateItemStep(item, LoadingStep.DOWNLOADING)
            WILL_UNLOAD_FROM_CACHE -> {}
            CANCEL_LOADING -> updateItemStep(item, LoadingStep.DONE)
            FINISH_CACHE_LOADING -> {}
            FINISH_CACHE_UNLOADING -> {}
            WILL_ADD_IN_3D -> updateItemStep(item, LoadingStep.LOADING_IN_3D)
            WILL_REMOVE_FROM_3D -> {}
            else -> AppController.settings.handle(
                ErrorReport
                    .from(IllegalArgumentException("Cannot take action (" + action.name + ") on element"))
                    .payload
            )
        }
    }

    /**
     * Resolves the stored ids to the live accessory. It yields null when the configuration or
     * accessory has since left the project, even though the ids are still held.
     */
    val selectedAccessory: Accessory?
        get() {
            val selectedConfiguration = projectState.selectedAccessory
            var found: Accessory? = null
            if (selectedConfiguration != null) {
                val configuration = projectState.findConfiguration(selectedConfiguration
                        .configurationInstanceId)
                if (configuration != null) {
                    found = configuration
                        .accessoryForInstanceId(selectedConfiguration.accessoryInstanceId)
                }
            }
            return found
        }

    /**
     * Caches the first banner category. The loaded list must be an ArrayList whose first element
     * is a ShadeCategory, or the casts throw.
     */
    fun findShadeCategory(): ShadeCategory? {
        if (shadeCategory == null) {
            val categories = DataLayerRegistry.shadeCategoryData.loadBannerCategories()
            if (categories.isNotEmpty()) {
                shadeCategory = (categories as ArrayList<*>)[0] as ShadeCategory
            }
        }
        return shadeCategory
    }

    // == Memory
    fun notifyLoadingFromCache(
        configurationInstanceId: Long,
        part: BasePart<*, *>,
        add: Boolean,
    ) {
        // The four helpers below differ only in the PartEventType passed on. add true records an
        // event; false withdraws one equal event.
        updatePartEvent(
            configurationInstanceId,
            part,
            PartEventType.LOADING_FROM_CACHE,
            add
        )
    }
    fun notifyLoadingIn3d(
        configurationInstanceId: Long,
        part: BasePart<*, *>,
        add: Boolean,
    ) {
        updatePartEvent(
            configurationInstanceId,
            part,
            PartEventType.LOADING_IN_3D,
            add
        )
    }
    fun notifyUnloadingFrom3d(
        configurationInstanceId: Long,
        part: BasePart<*, *>,
        add: Boolean,
    ) {
        updatePartEvent(
            configurationInstanceId,
            part,
            PartEventType.UNLOADING_FROM_3D,
            add
        )
    }
    fun notifyUnloadingFromCache(
        configurationInstanceId: Long,
        part: BasePart<*, *>,
        add: Boolean,
    ) {
        updatePartEvent(
            configurationInstanceId,
            part,
            PartEventType.UNLOADING_FROM_CACHE,
            add
        )
    }

    /** Asks the listener to redraw from the current state. */
    fun refresh() = listener.onRefreshRequested()

    /**
     * Only the staging state is reset; the current projectState is left as is.
     */
    fun resetProjectState() {
        nextProjectState.reset(false)
    }

    /**
     * Returns null for items never started, and for items already settled on DONE or ERROR, since
     * those are removed from loadingItems.
     */
    fun findLoadingItem(configuration: Configuration, item: PartChooserItem): LoadingItem? {
        val key = LoadingItem.KeyFactory.createKey(configuration.instanceId(), item)
        return loadingItems[key]
    }

    fun updateLoadMode(operation: ProjectEditState.ProjectOperation) {
        loadMode = operation
    }

    /**
     * Used to listen project changes.
     */
    interface ControllerListener {
        fun onRefreshRequested()
        fun onUserContextStateChanged()
        fun onMode3dChanged()
        fun onLoadingItemChanged(item: LoadingItem)
        fun onResetRequested()
        fun onSelectedAccessoryChanged()
        fun onCaptureChanged(capture: BaseCapture, enableCameraMove: Boolean)
        fun onProjectSaved(projectChanged: Boolean)
        fun onShadeRotationChanged(configuration: Configuration, shadeRotationData: ShadeRotationData?)
        /**
         * In this class, committed is true only on the commitState path. configurationUpdated is
         * true for add, remove and replace operations and for notifyConfigurationChanged.
         */
        fun onProjectContentChanged(
            project: Project,
            projectChanged: Boolean,
            addedConfigurations: Collection<Configuration>,
            updatedConfigurations: Collection<Configuration>,
            removedConfigurations: Collection<Configuration>,
            committed: Boolean = false,
            configurationUpdated: Boolean = false
        )
        /**
         * updateDisplayedConfigurations passes null whenever the request did not contain exactly
         * one id.
         */
        fun onDisplayedConfigurationChanged(configuration: Configuration?)
        fun onFetchTimesChanged(startFetchTime: Long, endFetchTime: Long)
        fun onEditorStateChanged()
        fun onUserTutorialStateChanged()
    }

    /**
     * onPartAction and dispatchElementAction each have a branch for all thirteen constants. A new
     * constant needs a branch in both, or it falls into their error reports.
     */
    enum class PartAction {
        // Parts
        ADDED, REMOVED,

        // Memory
        LOADING_FROM_CACHE_ERROR, LOADING_IN_3D_ERROR, UNLOADING_FROM_CACHE_ERROR, UNLOADING_IN_3D_ERROR, WILL_LOAD_FROM_CACHE, WILL_UNLOAD_FROM_CACHE, CANCEL_LOADING, FINISH_CACHE_LOADING, FINISH_CACHE_UNLOADING, WILL_ADD_IN_3D, WILL_REMOVE_FROM_3D
    }
    /**
     * Equality requires the exact class, the same type and an equal part. updatePartEvent's list
     * removal depends on it, and hashCode combines the same two fields.
     */
    class PartEvent(val part: BasePart<*, *>, val type: PartEventType) : Serializable {
        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            if (other.javaClass != PartEvent::class.java) {
                return false
            }
            val other = other as PartEvent
            if (type != other.type) {
                return false
            }
            return if (part != other.part) {
                false
            } else true
        }

        override fun hashCode(): Int {
            var result = 0
            result = HashUtils.hash(result, type)
            result = HashUtils.hash(result, part)
            return result
        }
    }

    /**
     * DONE doubles as the initial step of a new LoadingItem.
     */
    enum class LoadingStep {
        DONE, DOWNLOADING, ERROR, LOADING_IN_3D
    }

    /**
     * The counters only grow over an item's lifetime. equals and hashCode include step and the
     * sequence fields, so they change as the item progresses. Map lookups go through key, which
     * depends only on the configuration instance id and the chooser item.
     */
    class LoadingItem(configurationInstanceId: Long, item: PartChooserItem) {
        var downloadCount = 0
        var errorCount = 0
        var doneCount = 0
        var sequenceA : Long = 0
        var sequenceB : Long = 0
        val configurationInstanceId : Long
        val item : PartChooserItem
        var step : LoadingStep = LoadingStep.DONE

        /**
         * Recomputed on each access. It stays stable because both of its inputs are read-only.
         */
        val key : Long
            get() = KeyFactory.createKey(configurationInstanceId, item)

        init {
            this.configurationInstanceId = configurationInstanceId
            this.item = item
        }

        /**
         * The three counters take no part in equality.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            if (other.javaClass != LoadingItem::class.java) {
                return false
            }
            val other = other as LoadingItem
            if (configurationInstanceId != other.configurationInstanceId) {
                return false
            }
            if (item != other.item) {
                return false
            }
            if (step != other.step) {
                return false
            }
            if (sequenceA != other.sequenceA) {
                return false
            }
            return if (sequenceB != other.sequenceB) {
                false
            } else true
        }

        override fun hashCode(): Int {
            var result = 0
            result = HashUtils.hash(result, key)
            result = HashUtils.hash(result, step)
            result = HashUtils.hash(result, sequenceA)
            result = HashUtils.hash(result, sequenceB)
            return result
        }

        /**
         * Two (configuration, item) pairs that hash to the same value share one loadingItems
         * entry.
         */
        companion object KeyFactory {
            fun createKey(configurationInstanceId: Long, item: PartChooserItem): Long {
                return HashUtils.hash64(HashUtils.hash64(0L, configurationInstanceId), item)
            }

        }
    }

    /**
     * findDisplayedPart handles all four types; any other value would throw there.
     */
    enum class PartEventType {
        LOADING_FROM_CACHE, LOADING_IN_3D, UNLOADING_FROM_CACHE, UNLOADING_FROM_3D
    }
}
