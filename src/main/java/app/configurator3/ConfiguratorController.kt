/*
 * Drives the 3D configurator screen as one object: the screens, the project state and the engine
 * all talk to ConfiguratorController, which binds a set of helper managers (loader, dialogs,
 * toolbox, photo editors, screenshots, warnings) to itself and hands them the work. Project
 * changes reach it through ProjectController's listener callbacks and through the ConfiguratorData
 * listener built in mData. These fan the changes out to the registered views and listener sets,
 * sync or save the project, and fill engine commands. User actions enter onInput, which maps each
 * one to a toolbox, loader, editor, dialog or engine step and forwards the rest to the action
 * dispatchers and input listeners. The lifecycle runs bind, onStart, on3DDisplayed each time the
 * scene shows, then onStop and unbind; isStarted gates openings, exits and AR reactions, and work
 * kept under SubscriptionKey is started per mode in on3DDisplayed and cleared in unbind.
 */
package app.configurator3

import analytics2.AnalyticsHub
import analytics2.AnalyticsDelegate.EventAction
import app.configurator2.AppController as Components
import app.ui.callback.AccessoryActions
import app.ui.callback.Collapsible
import app.ui.callback.ConfigurationView
import app.ui.callback.Displayable
import app.ui.callback.Loadable
import app.ui.callback.ProjectActions
import app.ui.callback.Refreshable
import app.ui.callback.Reloadable
import state.StateManager
import app.eraser.ConfiguratorCaptures
import configurator.scripts.ScriptCallbacks as ScriptView
import app.caldaro.ProjectController
import app.caldaro.ProjectEditState
import app.ui.callback.ActionDispatcher.Action
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture as CaptureBase
import app.configurator2.ConfiguratorSettings as Platform
import analytics.PreferencesStore
import app.configurator2.Services
import app.vuforia.VuforiaException
import app.configuration.creation.DataRequirement as ArRequirement
import app.tracking.Initialization as ArTracking
import capture.CaptureSavingModes
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.UserCaptures
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import com.talrerel.quadenix.core.model.utils.parts.ShadeRotationData
import configurator.actions.AccessoryAction
import app.scene5.AddPartState as PartAction
import configurator.data.ConfiguratorData
import app.caldaro.ProjectEditState as ConfiguratorState
import configurator.editors.EditorsDisplayedTask
import configurator.editors.PhotoEditors
import configurator.editors.PhotoEditorsImpl
import configurator.editors.RequestCameraPermissionTask
import configurator.editors.ResetVerticalityTask
import configurator.editors.ValidateMaskTask
import configurator.editors.ValidateVerticalityTask
import configurator.listeners.AccessoryListener
import configurator.listeners.CameraListener
import configurator.listeners.ConfiguratorListener
import configurator.listeners.DirectSendListener
import configurator.listeners.DisplayListener
import configurator.listeners.InputListener
import app.ui.callback.ActionDispatcher.Action as Input
import configurator.listeners.LoadingListener
import configurator.listeners.ProjectListener
import configurator.listeners.ResetListener
import configurator.listeners.SelectionColorsListener
import configurator.listeners.StateListener
import configurator.managers.ApplyAccessoryTask
import configurator.managers.ArStateTask
import configurator.managers.ClearWarningsTask
import configurator.managers.Dialogs
import configurator.managers.ListenerManager
import configurator.managers.Loader
import configurator.managers.ModeChangeTask
import configurator.managers.Overlay
import configurator.managers.PartChangeTask
import configurator.managers.ThemeChangeTask
import configurator.managers.Warnings
import configurator.screenshotator.ScreenshotatorImpl
import configurator.screenshotator.Screenshotator
import configurator.screenshotator.ScreenshotatorRefreshTask
import configurator.screenshotator.ScreenshotatorStartTask
import configurator.screenshotator.ScreenshotatorStopTask
import configurator.screenshotator.ScriptTask
import configurator.toolbox.CameraListenerTask
import configurator.toolbox.ConfigureAccessoriesTask
import configurator.toolbox.ConfigureShadesTask
import configurator.toolbox.EmptyClickTask
import configurator.toolbox.MeasuresTask
import configurator.toolbox.MultiselectionTask
import app.configurator4.InAppConfiguration as PartChooserTarget
import configurator.toolbox.PoicToggleTask
import configurator.toolbox.PriceToggleTask
import configurator.toolbox.SelectionTask
import configurator.toolbox.SimplifiedProjectCreationTask
import configurator.toolbox.ToolboxController
import app.configurator4.ConfiguratorView.Toolbox
import configurator.toolbox.ToolboxControllerImpl
import configurator.toolbox.ToolboxDisplayedTask
import configurator.toolbox.ToolboxRefreshTask
import configurator.toolbox.ToolboxStartTask
import configurator.toolbox.WarningsTask
import controllers.BaseController
import app.ui.callback.Navigation
import controllers.utils.NextConfigurationLoader
import controllers.utils.PreviousConfigurationLoader
import app.configurator.ImageFileCreator
import app.configurator.ScreenshotNamer.ScreenshotType
import app.ui.callback.Sharing
import controllers.utils.toLineStyle
import display.currentScreenSize
import graphics.Color2 as Color
import graphics.Colors
import app.engine.EngineManager
import app.command2.Command
import poi.PoiStyle
import graphics.Color2
import app.configuration.ArPresenter
import app.configuration.DialogManager
import app.configuration.ConcurrentSetRegistry
import app.configuration.PartsVisibility
import app.configuration.ConfiguratorModel
import app.configurator4.ConfiguratorPresenter
import scripts.ConfiguratorScriptsImpl
import app.selection5.SelectionConfig
import app.commands.SetOpacityCommand
import app.commands.CommandSetCameraAnimMode
import app.commands.CommandToggleFlag
import app.commands.SetContrastCommand
import app.commands.CameraPoseCommand
import app.commands.ScreenDimensionCommand
import app.commands.CommandUpdateListeners
import app.commands.CommandSimpleAction
import app.commands.CommandEditorAction
import app.commands.CommandSetPageSize
import app.commands.CommandSetNumeric
import app.commands.SetFovFactorCommand
import app.commands.TypedCommand
import app.chart.SeriesData
import app.command.EditorLoadCommand
import app.commands.CommandConfigureMode
import engine.commands.PoiHidingCommand
import app.commands.CommandSetColorMode
import app.commands.CommandSetTurnAround
import app.commands.CommandDisplayScale
import app.commands.ScreenshotSizeCommand
import app.commands.SelectionScaleCommand
import app.commands.RotateTextureCommand
import app.commands.CommandSetSensibility
import app.geometry.Rect2 as Vector
import touch.PoiSelectionHandler
import touch.FocusToggleHandler
import app.observable.ValueSource
import app.status.from
import ecs.EngineRegistry
import app.scene8.ScaledScene
import scene.SceneComponent
import screens.ScreenTutorialListener
import app.scene.CameraController
import app.module.OneModule
import app.scene7.SceneManager
import app.undo.UndoManager
import event.Observable2
import diagnostics2.ErrorReport
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import app.rating.PromptType
import app.rating.RatingPopUpCheck
import app.rating.RatingPreferences
import app.rating.RatingPromptActions
import app.configurator2.AppController
import app.database.StorageHolder
import java.io.File
import java.io.Serializable
import java.util.Timer
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import app.command2.ModelLoader
import app.configurator.FlowableBridge
import app.configurator2.ConfiguratorSettings
import app.configurator4.ConfigPointSelectOp
import app.data.lines.SaveLinesTask
import app.data.row.DataLayerRegistry
import app.deeplink.CallbackConsumer
import app.deeplink.ForwardingConsumer
import app.results.model.LineResult as DrawnLines
import app.results.model.ResultAction
import kotlinx.coroutines.flow.Flow
import app.errors.RuntimeExceptions
import app.events.ObjectSelector
import errors.DisplayableException
import app.focus.FocusController
import app.fragments.ActionRunnable
import app.locator.Locator
import app.observable.LatestValueSubject
import app.planes.PlaneTracker
import app.caldaro.ProjectEditState as PendingRequest
import app.selection.SelectionSet
import app.ui.callback.ActionDispatcher
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.FlowCollector
import touch.ObjectTouchHandler
import io.reactivex.rxjava3.internal.functions.Functions

/**
 * Implements the configurator, its internals, its view, its 3D view and the project controller's
 * listener in one object. Every collaborator reached through getConfigurator, internals,
 * getTopBar, toolbox, interactions or the other accessors therefore gets either this same instance
 * or one of its fields. It never gets a separate object.
 */
class ConfiguratorController :
    BaseController(),
    Configurator,
    ConfiguratorInternals,
    ConfiguratorView,
    Configurator3dView,
    ProjectController.ControllerListener {
    // <editor-fold desc="Properties">

    var mLastInteraction: Long? = null
    /**
     * An opening asked for before the controller started, held as mode, state and project id.
     * openWhenReady and setPendingOpening store it, and onStart replays it and then clears it.
     * initMode falls back to its mode when it is given none, so a pending opening also decides the
     * first mode.
     */
    var mShouldProcessOpeningMode: Triple<Mode3d?, ConfiguratorState?, Long?>? = null
    /**
     * Its listener manager is set in onStart and set to null in onStop, so it only reaches the
     * listeners while the controller is started.
     */
    val mOverlay = Overlay()
    /**
     * The editors for the photo modes. handleBack and onInput send validation and reset tasks to
     * them, onArStateChanged sets their tracking flag, and on3DDisplayed tells them the scene is
     * displayed.
     */
    val mPhotoEditors = PhotoEditorsImpl()
    val mListeners = ListenerManager()
    val mDialogs = Dialogs()
    /**
     * Project changes go through this loader, either as load calls with a copied state or as tasks
     * it dispatches for mode, part, theme and accessory changes. Its status decides whether
     * onStart dispatches the mode again.
     */
    val mLoader = Loader()
    val mInteractions = InteractionControllerImpl(InteractionSource())
    val mScreenshot = ScreenshotControllerImpl()
    val mScreenshotator = ScreenshotatorImpl()
    /**
     * Owns the toolbox, the banner and the multiselection, poic and poii flags. saveState writes
     * these flags and restoreState reads them back, so a new flag that must survive a restart
     * needs both sides.
     */
    val mToolboxEtcBanner = ToolboxControllerImpl()
    /**
     * Its timer is created in onStart and cancelled, purged and set to null in onStop. The next
     * start therefore always gets a new timer.
     */
    val mWarnings = Warnings()

    /** The collaborators that the configurator operations reach through the controller. */
    val views = ConcurrentSetRegistry()

    /** Whether the registered displayables show the parts (the presenter's menu and enabled state). */
    internal val partsVisibility = PartsVisibility().also { it.scene = views }
    /**
     * Its enabled flag decides between ENABLED and DISABLED in panelState once the controller has
     * started. setEnabled and reset pass straight through to it.
     */
    val presenter = ConfiguratorPresenter()
    val arPresenter = ArPresenter()
    val model = ConfiguratorModel()
    val scripts = ConfiguratorScriptsImpl()

    /** The project state the screens show; its change events come back to this controller. */
    val projectController = ProjectController(this)

    /** The state that the configurator operations and scripts read and set. */
    val state = StateManager(this)

    /** The dialogs' manager (the first design reaches the dialogs through it). */
    val dialogManager: DialogManager
        get() = mDialogs.manager

    /** The part chooser of the open chooser panel and the scripts view, attached by the screen. */
    @get:JvmName("chooserSectionsOrNull") var chooserSections: PartChooser? = null
    /**
     * Both attachable fields stay null until a screen sets them. The JvmName on each getter keeps
     * the generated property getter from clashing with getChooserSections and getSummaryView,
     * which throw IllegalStateException instead of returning null.
     */
    @get:JvmName("summaryViewOrNull") var summaryView: ScriptView? = null

    // <editor-fold desc="ConfiguratorView">

    override fun data(): ProjectController = projectController

    /**
     * The state is derived from two flags. A controller that has not started is HIDDEN whatever
     * the presenter says. A started one is ENABLED when the presenter is enabled and DISABLED
     * otherwise, so isEnabled is false before start.
     */
    override val panelState: ConfiguratorView.PanelState
        get() = when {
            !isStarted -> ConfiguratorView.PanelState.HIDDEN
            presenter.isEnabled() -> ConfiguratorView.PanelState.ENABLED
            else -> ConfiguratorView.PanelState.DISABLED
        }

    /**
     * Closing the panel takes the same exit path as exit(), so a dialog that requestExit opens can
     * still hold the screen open.
     */
    override fun dismiss() {
        exit()
    }

    override fun getConfigurator(): Configurator = this

    /** A forced close skips the saving and rating checks. */
    override fun closeConfiguratorInternal(animate: Boolean, force: Boolean) {
        // force goes to both skip flags. A forced close therefore skips the saving and rating
        // checks together, and an unforced close runs both.
        requestExit(force, force)
    }

    override fun updateSelection(state: ProjectEditState) {
        // The whole edit state is committed to the project controller. Its change callbacks come
        // back to the ControllerListener methods of this class.
        projectController.commitState(state)
    }

    /** Adds the part to the configuration with the given instance id. */
    override fun addPart(partId: Long, part: BasePart<*, *>) {
        // The add-part state carries the target instance id and the part. The model gets a lambda
        // that returns just this part and an empty list of extra instances.
        val state = PartAction(this, partId)
        state.part = part
        ConfiguratorModel.addPart(model, this, state, { listOf(part) }, emptyList())
    }

    override fun showProject(project: Project) {
        // Each registered ProjectActions screen opens the project. With none registered, nothing
        // happens.
        for (view in views.projectActions) {
            view.openProject(project)
        }
    }

    override fun setAccessorySelected(item: Accessory, selected: Boolean, fromExternalSource: Boolean) {
        // Each accessory screen adds or removes the item according to selected. fromExternalSource
        // does not change which call is made.
        for (view in views.accessoryActions) {
            if (selected) view.addAccessory(item) else view.removeAccessory(item)
        }
    }

    override fun setDisplayMode(displayMode: Mode3d, selectionState: ProjectEditState) {
        // The project's mode is updated before its state is replaced. onMode3dChanged reacts to
        // the project's report of the new mode.
        projectController.updateMode3d(displayMode)
        projectController.replaceState(selectionState)
    }

    override fun getToolbox(): ToolboxController = mToolboxEtcBanner

    fun getScreenshotator(): Screenshotator = mScreenshotator

    /** A screen is added to every view set whose kind it implements. */
    fun register(view: Any) {
        // The checks are independent, so a view that implements several kinds joins several sets;
        // a screen that is both Displayable and Refreshable lands in displayables and
        // refreshables. unregister removes it from every set in one call.
        if (view is Displayable) views.displayables.add(view)
        if (view is Navigation) views.navigations.add(view)
        if (view is ProjectActions) views.projectActions.add(view)
        if (view is Sharing) views.sharings.add(view)
        if (view is ActionDispatcher) views.actionDispatchers.add(view)
        if (view is AccessoryActions) views.accessoryActions.add(view)
        if (view is Collapsible) views.collapsibles.add(view)
        if (view is Loadable) views.loadables.add(view)
        if (view is Reloadable) views.reloadables.add(view)
        if (view is ConfigurationView) views.configurationViews.add(view)
        if (view is Refreshable) views.refreshables.add(view)
    }

    fun unregister(view: Any) {
        views.removeFromAll(view)
    }

    /**
     * Adds the dispatcher to the same set that register fills, so onInput forwards unhandled
     * actions to it as well.
     */
    fun registerActionDispatcher(dispatcher: ActionDispatcher) {
        views.actionDispatchers.add(dispatcher)
    }

    fun unregisterActionDispatcher(dispatcher: ActionDispatcher) {
        views.actionDispatchers.remove(dispatcher)
    }

    /** Started: the screens may use the configurator. */
    val isActive: Boolean
        get() = isStarted

    /** Started, with its project shown in 3D. */
    fun isReady(): Boolean = isStarted && model.state == ConfiguratorModel.LoadState.DISPLAYED

    /**
     * Compares with ENABLED, so a controller that is stopped or disabled both give false.
     */
    fun isEnabled(): Boolean = panelState == ConfiguratorView.PanelState.ENABLED

    /**
     * The search counts as open only while the catalog is the presenter's current toolbox.
     * resetSearch then resets the presenter.
     */
    override fun isSearchOpen(): Boolean = presenter.getToolbox() == Toolbox.CATALOG

    override fun resetSearch() {
        presenter.reset()
    }

    /** The 3D view is the configurator itself: the screen binds and starts it through it. */
    override fun getTopBar(): Configurator3dView = this

    // <editor-fold desc="Configurator3dView">

    override fun init(wantedMode: Mode3d?) = initMode(wantedMode)

    override fun setEnabled(enabled: Boolean) = presenter.setEnabled(enabled)

    /** The AR session's tracking phase, as the AR presenter receives it. */
    override fun setState(state: ArTracking.TrackingPhase?) {
        // A null phase is dropped. Any other phase reaches the AR presenter without a forced post.
        state?.let { arPresenter.onArEvent(it, forcePost = false) }
    }

    /**
     * The chain stops at the first null. No single configuration, or one without furniture, gives
     * a null dressing id.
     */
    override fun getDressingId(): Long? = projectController.projectState.getSingleConfiguration()?.furniture()?.dressingId()

    override fun reset() = presenter.reset()

    // </editor-fold>

    override fun getChooserSections(): PartChooser = checkNotNull(chooserSections) { "No part chooser open" }

    /**
     * Every sharing screen gets onSendFinished; the result value is not passed on to them.
     * switchMode uses the same call to make the screens rebuild for a new mode.
     */
    override fun showResult(result: Any?) {
        for (view in views.sharings) {
            view.onSendFinished()
        }
    }

    /**
     * Every configuration view shows its own error state; the error value itself is not handed to
     * them.
     */
    override fun showError(error: Any?) {
        for (view in views.configurationViews) {
            view.showError()
        }
    }

    override fun refreshUi() {
        // The screens redraw; the 3D view's refresh resets its AR session, which a redraw must not
        // do (each tracking phase refreshes the editors, and a reset went back to searching).
        for (view in views.refreshables) {
            // Only refreshables that are also configuration views refresh here. A refreshable of
            // another kind is skipped, as the comment above requires.
            if (view is ConfigurationView) view.refresh()
        }
    }

    /**
     * onProjectSaved calls this after a save that changed the project, so the screens reload
     * instead of only redrawing.
     */
    override fun onRestart() {
        for (view in views.reloadables) {
            view.reload()
        }
    }

    override fun getCapture(): ConfiguratorCaptures = mPhotoEditors.captures

    /**
     * Throws IllegalStateException with a message while no script view is attached.
     */
    override fun getSummaryView(): ScriptView = checkNotNull(summaryView) { "No script view attached" }

    /**
     * A mode that does not use the camera is always supported. A camera mode needs arFeatureState
     * to be ENABLED, so DISABLED and HIDDEN both rule it out.
     */
    override fun supportsMode(mode: Mode3d): Boolean = !mode.useCamera() || arFeatureState() == Configurator.FeatureState.ENABLED

    /**
     * Actions from the screens take the same path as any other input, including forwarding to the
     * dispatchers when their branch does not return.
     */
    override fun dispatch(action: Action) {
        onInput(action)
    }

    override fun reload() {
        // Reloads the project held in the data's state through reloadProject, which performs a
        // clean load that keeps transformations.
        reloadProject(mData.state.project)
    }

    override fun refresh() {
        refreshUi()
    }

    // </editor-fold>

    // <editor-fold desc="ProjectController.ControllerListener">

    override fun onRefreshRequested() = refreshUi()

    /** The project's AR search state is the data's AR state. */
    override fun onUserContextStateChanged() {
        // The data's AR state is written before onArStateChanged runs. onArStateChanged reads the
        // tracking phase back from the configurator's data to set the editors' tracking flag.
        mData.arState = projectController.searchState
        onArStateChanged(projectController.searchState)
    }

    /** The mode switchMode hands to the project: the project's report of it is no new switch. */
    private var switchingTo: Mode3d? = null

    override fun onMode3dChanged() {
        // Skips the mode that switchMode is dispatching right now. A project report raised inside
        // that dispatch therefore does not start a second switch, while any other mode change from
        // the project is followed.
        if (projectController.mode3d != switchingTo) switchMode(projectController.mode3d)
    }

    override fun onLoadingItemChanged(item: ProjectController.LoadingItem) {
        // Every accessory screen gets the changed item before progress is counted again.
        for (view in views.accessoryActions) {
            view.handleResult(item)
        }
        // Progress is counted over all loading items, not only the changed one. With 3 items of
        // which 2 are DONE, the accessory listeners get Progress(2, 3); with no items they get
        // Progress(0, 0).
        val items = projectController.loadingItems.values
        val done = items.count { it.step == ProjectController.LoadingStep.DONE }
        mData.listener.onProgress(ConfiguratorData.Progress(done, items.size))
    }

    override fun onSelectedAccessoryChanged() = refreshUi()

    override fun onCaptureChanged(capture: CaptureBase, enableCameraMove: Boolean) {
        // The model applies the capture before the data listener decides whether it should be
        // saved.
        model.applyCapture(capture)
        // A capture that comes back from its own save is not saved again.
        mData.listener.onCaptureChanged(capture, !mData.isCaptureUpdating)
        // The flag is set just before a user capture's save load starts, so the capture that load
        // reports back is passed with shouldSave false. Clearing it after every report means only
        // that one follow-up capture skips the save.
        mData.isCaptureUpdating = false
    }

    override fun onProjectSaved(projectChanged: Boolean) {
        // A save that changed the project makes the screens reload. Any other save only redraws
        // them.
        if (projectChanged) onRestart() else refreshUi()
    }

    override fun onShadeRotationChanged(configuration: Configuration, shadeRotationData: ShadeRotationData?) {
        // A null rotation is dropped. Only real rotation data reaches the data listener, which
        // builds the texture command.
        if (shadeRotationData != null) {
            mData.listener.onShadeRotation(configuration, shadeRotationData)
        }
    }

    override fun onProjectContentChanged(
        project: Project,
        projectChanged: Boolean,
        addedConfigurations: Collection<Configuration>,
        updatedConfigurations: Collection<Configuration>,
        removedConfigurations: Collection<Configuration>,
        committed: Boolean,
        configurationUpdated: Boolean,
    ) {
        // Measures need furniture; a committed change was saved with the project.
        mData.listener.onProjectChanged(
            project,
            project.basicConfigurations().isNotEmpty(),
            addedConfigurations,
            updatedConfigurations,
            removedConfigurations,
            committed,
            configurationUpdated,
        )
        // The screens redraw right away. The panel refresh goes through the model's
        // scheduleRefresh rather than running here.
        refreshUi()
        // The panels (the banner's title and price) follow the project's content.
        ConfiguratorModel.scheduleRefresh(model)
    }

    override fun onDisplayedConfigurationChanged(configuration: Configuration?) {
        // The data listener turns the displayed configuration into toolbox flag changes and a
        // selection task.
        mData.listener.onSelectionChanged(configuration)
    }

    override fun onFetchTimesChanged(startFetchTime: Long, endFetchTime: Long) = refreshUi()

    override fun onEditorStateChanged() = refreshUi()

    /** The screens that show the tutorial show or hide its steps. */
    override fun onUserTutorialStateChanged() {
        // The safe cast skips configuration views that are not tutorial listeners.
        for (view in views.configurationViews) (view as? ScreenTutorialListener)?.updateTutorialDisplay()
    }

    // </editor-fold>

    val mData: ConfiguratorData by lazy {
        // Built on first access with two inputs: a listener that fans data events out to the
        // listener sets and managers, and the project controller's project state.
        // projectController is declared above, so it is already set when any method first reads
        // mData.
        ConfiguratorData(
            object : ConfiguratorData.Listener {
                // The loading, display, progress and model callbacks each forward to one listener
                // set, in that set's order, and do nothing when the set is empty. Progress goes to
                // the accessory listeners, not to the loading ones.
                override fun onLoadingStarted() {
                    for (listener in mListeners.loadingListeners) {
                        listener.onLoadingStarted()
                    }
                }

                override fun onLoadingEnded() {
                    for (listener in mListeners.loadingListeners) {
                        listener.onLoadingEnded()
                    }
                }

                override fun onDisplayReady() {
                    for (listener in mListeners.displayListeners) {
                        listener.onDisplayReady()
                    }
                }

                override fun onProgress(newProgress: ConfiguratorData.Progress) {
                    for (listener in mListeners.accessoryListeners) {
                        listener.onProgress(newProgress)
                    }
                }

                override fun onArSessionChanged() {
                    // Only a started controller in a camera mode reacts. Any phase other than
                    // TRACKING turns multiselection and poii off. Nothing here turns them back on
                    // when tracking returns.
                    if (isStarted && mData.mode.useCamera() &&
                        mData.arState != ArTracking.TrackingPhase.TRACKING
                    ) {
                        mToolboxEtcBanner.setMultiselectionEnabled(false)
                        mToolboxEtcBanner.setPoiiEnabled(false)
                    }
                }

                override fun onToolboxRefresh() {
                    val toolbox = mToolboxEtcBanner
                    // Queues the refresh as a task on the toolbox itself, so it runs in the
                    // toolbox's own dispatch order.
                    toolbox.dispatch(ToolboxRefreshTask(toolbox))
                }

                override fun onCaptureChanged(
                    capture: BaseCapture,
                    shouldSave: Boolean,
                ) {
                    // The mode decides which parts of the capture are uploaded. The whitepage
                    // editor uploads the original photo and the camera parameters, and the eraser
                    // uploads the photo. Any other mode returns here, so neither the upload nor
                    // the save below happens.
                    val parts =
                        when (mData.mode) {
                            Mode3d.WHITEPAGE_EDITOR ->
                                arrayOf(
                                    CaptureSavingModes.SavingMode.ORIGINAL_PHOTO,
                                    CaptureSavingModes.SavingMode.CAMERA_PARAMETERS,
                                )

                            Mode3d.ERASER -> arrayOf(CaptureSavingModes.SavingMode.PHOTO)

                            else -> null
                        } ?: return

                    // The upload runs before any save, with an error forwarder back to this
                    // controller.
                    Components.current.projects().uploadCaptures(
                        capture,
                        parts,
                        ErrorForwarder(this@ConfiguratorController, 2),
                    )

                    // Saving depends on the capture type. A user capture is merged into the
                    // project, a whitepage capture is uploaded but not saved here, and any other
                    // type throws IllegalArgumentException.
                    if (shouldSave) {
                        when (capture.type()) {
                            BaseCapture.CaptureType.USER -> {
                                val data = mData
                                // Set before the load starts, so the capture that this load
                                // reports back through the controller's onCaptureChanged is not
                                // saved a second time.
                                data.isCaptureUpdating = true
                                val loader = mLoader
                                // The save works on a copy of the state, so the current state
                                // stays untouched until the loader takes the new one.
                                val newState = data.state.copy()
                                val captures = UserCaptures()
                                // The existing user captures are copied into a scratch set before
                                // the project is cleared, so they survive the clear. The new
                                // capture is then merged into that set.
                                newState.project.environment().userCaptures().copyIn(captures)
                                captures.merge(setOf(capture as UserCapture))
                                // The project's environment is cleared and set to user capture,
                                // then refilled from the merged set with the operation marked
                                // UPDATE_CAPTURE.
                                newState.project.clear(true)
                                newState.project.environment().setType(EnvironmentType.USER_CAPTURE)
                                newState.operation = ConfiguratorState.ProjectOperation.UPDATE_CAPTURE
                                newState.project.environment().userCaptures().add(captures.all())
                                loader.load(newState)
                            }

                            BaseCapture.CaptureType.WHITEPAGE -> {
                            }

                            else ->
                                throw IllegalArgumentException(
                                    "Unsupported capture type : ${capture.type()}",
                                )
                        }
                    }
                }

                override fun onMeasuresChanged(isMeasurable: Boolean) {
                    val toolbox = mToolboxEtcBanner
                    // Whether measures are available is sent to the toolbox as a task on the UI
                    // thread.
                    toolbox.dispatchOnUi(MeasuresTask(isMeasurable, toolbox))
                }

                override fun onShadeRotation(
                    configuration: Configuration,
                    rotationData: ShadeRotationData,
                ) {
                    // Each rotation becomes a texture target made of its material and parent id.
                    // The command gets the new rotation offset as its angle, the configuration's
                    // instance id as the furniture, no done callback and a logging error handler.
                    val targets =
                        rotationData
                            .rotations
                            .map { target ->
                                RotateTextureCommand.TextureTarget(target.material, target.parentId)
                            }.toTypedArray()
                    val callback = LoggingErrorHandler.instance0
                    val rotationOffset = rotationData.newRotationOffset
                    val instanceId = configuration.instanceId()
                    val command = RotateTextureCommand()
                    command.angle = rotationOffset
                    command.targets = targets
                    command.furnitureId = instanceId
                    command.onDone = null
                    command.onError = callback
                }

                override fun onProjectChanged(
                    project: Project,
                    isMeasurable: Boolean,
                    added: Collection<Configuration>,
                    modified: Collection<Configuration>,
                    removed: Collection<Configuration>,
                    wasSilentlySaved: Boolean,
                    shouldMarkAsModified: Boolean,
                ) {
                    // Records whether the change branch already handled a project saved for the
                    // user. When it did, the sync-or-save step below is skipped.
                    var hasBeenSaved = false
                    // With no added, modified or removed configuration this whole block is
                    // skipped, and the project still goes through the sync-or-save step below.
                    if (added.isNotEmpty() || modified.isNotEmpty() || removed.isNotEmpty()) {
                        if (project.isSavedForUser()) {
                            Services.instance.features()
                            // With automatic saving, the three change lists are synced to the
                            // user's project. Without it, the project is only flagged as modified,
                            // and only if the caller asked for that.
                            if (ModelConfiguration.isProjectSavingAutomaticEnabled) {
                                Components.current.projects().syncConfigurations(
                                    project,
                                    added,
                                    modified,
                                    removed,
                                    ProjectSaveHandler(this@ConfiguratorController, 1),
                                    ErrorForwarder(this@ConfiguratorController, 1),
                                )
                            } else if (shouldMarkAsModified) {
                                mData.state.project.setModified()
                            }
                            hasBeenSaved = true
                        } else if (shouldMarkAsModified) {
                            mData.state.project.setModified()
                        }

                        // The configuration panel is updated on the UI thread, but only while it
                        // is the open toolbox.
                        if (mToolboxEtcBanner.currentToolbox == Toolbox.CONFIGURATION) {
                            runOnUiThread { presenter.update() }
                        }

                        // A silent save skips the screenshotator refresh. Any other change queues
                        // one.
                        if (!wasSilentlySaved) {
                            val screenshotator = mScreenshotator
                            screenshotator.dispatch(ScreenshotatorRefreshTask(screenshotator))
                        }
                    }

                    // Reached for every project not saved for the user, including when nothing
                    // changed. A project for which isSaved is true is synced with the change
                    // lists, and any other project is saved whole.
                    if (!hasBeenSaved) {
                        if (project.isSaved()) {
                            Components.current.projects().syncConfigurations(
                                project,
                                added,
                                modified,
                                removed,
                                ProjectSaveHandler(this@ConfiguratorController, 0),
                                ErrorForwarder(this@ConfiguratorController, 0),
                            )
                        } else {
                            // Only local project
                            Components.current.projects().saveProject(project)
                        }
                    }

                    // Measures are recomputed last, after any sync or save has started.
                    onMeasuresChanged(isMeasurable)
                }

                override fun onSelectionChanged(configuration: Configuration?) {
                    // A null selection counts as the room: configuration?.isRoom() is then null,
                    // and null != false is true.
                    val isRoomSelected = configuration?.isRoom() != false
                    // Multiselection is turned off for the room, or for a configuration whose
                    // isUsingPOIs(false) is false. Nothing here turns it on.
                    if (isRoomSelected || configuration?.isUsingPOIs(false) == false) {
                        mToolboxEtcBanner.setMultiselectionEnabled(false)
                    }

                    // Poii is turned off in three cases: no configuration ids are selected, the
                    // room is selected, or there is no single configuration. It is never turned on
                    // here.
                    if (!mData.state.getSelectedConfigurationIds().isNotEmpty() || isRoomSelected ||
                        mData.state.getSingleConfiguration() == null
                    ) {
                        mToolboxEtcBanner.setPoiiEnabled(false)
                    }

                    val toolbox = mToolboxEtcBanner
                    // After the flags are set, the toolbox gets the new selection as a task on the
                    // UI thread.
                    toolbox.dispatchOnUi(SelectionTask(toolbox, configuration))
                }

                override fun onAccessoryVisibilityChanged(
                    instanceId: Long,
                    accessoryId: Long,
                ) {
                    val callback = LoggingErrorHandler.instance1
                    // The command's enabled flag is the inverse of visibility, so a hidden
                    // accessory sets it to true. The furniture and part ids locate the accessory.
                    val isHidden = !mData.isAccessoryVisible(instanceId, accessoryId)
                    val command = SetOpacityCommand()
                    command.enabled = isHidden
                    command.furnitureId = instanceId
                    command.partId = accessoryId
                    command.onDone = null
                    command.onError = callback
                }

                override fun onModelsLoading() {
                    // Model loading start and end go to the loading listeners, like the project
                    // loading calls above.
                    for (listener in mListeners.loadingListeners) {
                        listener.onModelsLoading()
                    }
                }

                override fun onModelsLoaded() {
                    for (listener in mListeners.loadingListeners) {
                        listener.onModelsLoaded()
                    }
                }
            },
            projectController.projectState,
        )
    }

    // </editor-fold>

    fun openWhenReady(
        mode3d: Mode3d? = null,
        state: ConfiguratorState? = null,
        projectId: Long? = null,
    ) {
        // Before start the request is stored, and onStart replays it. A second early call replaces
        // the first, so only the last request is kept.
        if (!isStarted) {
            mShouldProcessOpeningMode = Triple(mode3d, state, projectId)
            return
        }
        // Once started, the opening runs through a TimedRequest registered under LOADING_DELAY. It
        // waits 300 ms and then runs the opening on the io scheduler.
        subscriptions.register(SubscriptionKey.LOADING_DELAY, TimedRequest(state, this, projectId))
    }

    override fun addListener(listener: Any) {
        val listeners = mListeners
        // The checks are independent, like in register, so a listener that implements several
        // interfaces joins several sets.
        if (listener is ConfiguratorListener) {
            listeners.configuratorListeners.add(listener)
        }
        if (listener is LoadingListener) {
            listeners.loadingListeners.add(listener)
        }
        if (listener is DirectSendListener) {
            listeners.directSendListeners.add(listener)
        }
        if (listener is DisplayListener) {
            listeners.displayListeners.add(listener)
        }
        if (listener is InputListener) {
            listeners.inputListeners.add(listener)
        }
        if (listener is AccessoryListener) {
            listeners.accessoryListeners.add(listener)
        }
        if (listener is StateListener) {
            listeners.stateListeners.add(listener)
        }
        if (listener is ProjectListener) {
            listeners.projectListeners.add(listener)
        }
        if (listener is SelectionColorsListener) {
            listeners.selectionColorsListeners.add(listener)
        }
        if (listener is CameraListener) {
            // Only the first camera listener queues CameraListenerTask on the toolbox. Listeners
            // added after it join without a new task.
            val wasEmpty = listeners.cameraListeners.isEmpty()
            listeners.cameraListeners.add(listener)
            if (wasEmpty) {
                val toolbox = mToolboxEtcBanner
                toolbox.dispatch(CameraListenerTask(toolbox))
            }
        }
        if (listener is ResetListener) {
            listeners.resetListeners.add(listener)
        }
    }

    fun onProjectDeleted(cause: Throwable) {
        // Reports a user-facing error with the deleted-project text and with details hidden, then
        // forgets the project's id in the data.
        val errorHandler = Components.current.platform()
        val report = ErrorReport.forUser(IllegalStateException("Project was deleted !", cause))
        report.details.showDetails = false
        val message = Model.instance().text(Strings.ERROR_PROJECT_DELETED)
        val details = report.details
        details.message = message
        errorHandler.report(details)
        val data = mData
        data.forgetProject(data.state.project.id())
        // Only a user-capture environment changes mode. Its environment is set to NONE, and the
        // controller switches to AR when AR is available, otherwise to VIEWER.
        if (mData.state.project.environment().type() == EnvironmentType.USER_CAPTURE) {
            mData.state.project.environment().setType(EnvironmentType.NONE)
            switchMode(if (ModelConfiguration.isARAvailable) Mode3d.AR else Mode3d.VIEWER)
        }
    }

    override fun applyCameraDistance() {
        // Reads the platform's zoom and sets it as the value of a numeric command.
        // applyCameraSpeed and applyCameraHeight fill their own commands the same way.
        val distance = Components.current.platform().getZoom()
        CommandSetNumeric(2).value = distance
    }

    /** Errors of the controller's own work are reported through the settings. */
    fun handleError(throwable: Throwable) {
        Components.current.platform().report(ErrorReport.forError(throwable).value)
    }

    fun runOnUiThread(toRun: () -> Unit) {
        // Runs the block as a Completable subscribed on the platform's global config scheduler.
        // Its disposable is kept under UI_THREAD with the controller's other subscriptions.
        subscriptions.add(
            SubscriptionKey.UI_THREAD,
            Completable
                .fromAction { toRun() }
                .subscribeOn(Components.current.platform().getGlobalConfig())
                .subscribe(),
        )
    }

    /**
     * Returns true when the back press is consumed. Mask and verticality modes validate their
     * editor and consume it, while the line editor and eraser return what their editor reports.
     * The whitepage modes and every other mode return false, which leaves the press to the screen.
     */
    override fun handleBack(): Boolean =
        when (mData.mode) {
            Mode3d.LINE_EDITOR -> mPhotoEditors.lineEditor.startLineEditor()

            Mode3d.MASK_EDITOR -> {
                mPhotoEditors.dispatch(ValidateMaskTask)
                true
            }

            Mode3d.VERTICALITY -> {
                mPhotoEditors.dispatch(ValidateVerticalityTask)
                true
            }

            Mode3d.WHITEPAGE_EDITOR,
            Mode3d.WHITEPAGE_CAMERA,
            -> false

            Mode3d.ERASER -> mPhotoEditors.eraser.beginCapture()

            else -> false
        }

    fun applyEngineSettings() {
        // Does nothing until the engine is ready. onStart and on3DDisplayed both call it, so the
        // settings are sent again each time.
        if (!EngineManager.isReady()) {
            return
        }
        // Each command queues itself when built: they are filled under ModelLoader's lock, under
        // which the render loop takes them, so none runs half filled.
        synchronized(ModelLoader::class.java) { sendEngineSettings() }
    }

    private fun sendEngineSettings() {
        // Camera speed, height and distance come first. Lighting, trackball sensibility, poi
        // display and hiding, page size, color mode and the two selection colors follow.
        applyCameraSpeed()
        applyCameraHeight()
        applyCameraDistance()
        val components = Components.current
        val lightingMode = components.platform().getDimensionColor()
        val lighting = TypedCommand(1)
        lighting.onDone = null
        lighting.onError = null
        lighting.payload = lightingMode
        val sensibility = components.platform().getTrackballSensibility()
        val trackball = CommandSetSensibility()
        trackball.sensibility = sensibility
        trackball.onDone = null
        trackball.onError = null
        val poiVisibilityListener = SwitchErrorHandler.instance0
        val services = Services.instance
        val isPoiDisplayEnabled = services.features().isPoiDisplayEnabled()
        // Poi display follows the feature flag, and poi hiding follows the configurator settings.
        // Each command gets its own error handler.
        val poiVisibility = CommandDisplayScale(2)
        poiVisibility.enabled = isPoiDisplayEnabled
        poiVisibility.onDone = null
        poiVisibility.onError = poiVisibilityListener
        val poiHidingListener = SwitchErrorHandler.instance1
        val enablePoiHiding = services.features().configuratorSettings().enablePoiHiding
        val poiHiding = PoiHidingCommand()
        poiHiding.value = enablePoiHiding
        poiHiding.onDone = null
        poiHiding.onError = poiHidingListener
        val environment = components.platform().getItemStyle()
        CommandSetPageSize(0).payload = environment
        val renderSettings = components.platform().getSceneMode()
        CommandSetColorMode().mode = renderSettings
        setSelectionColor(
            SelectionConfig.SelectionGroup.SELECTION_GROUP_1,
            components.platform().resolveOption(Platform.ConfiguratorEffectType.SELECTION_MAIN),
        )
        setSelectionColor(
            SelectionConfig.SelectionGroup.SELECTION_GROUP_2,
            components.platform().resolveOption(Platform.ConfiguratorEffectType.SELECTION_SECONDARY),
        )
        // Selection color listeners are told only after both selection groups have their colors.
        onSelectionColorsChanged()
        // In screenshot generator mode only, the output size comes from the settings. A
        // non-positive width or height makes both fall back to the screen size: width 0 and height
        // 1080 take both values from the current screen, not just the width.
        if (ModelConfiguration.isScreenshotGenerator) {
            mData.enableScreenshotMode()
            var height = components.platform().computePrice(Platform.ConfiguratorNumberParameter.SCREENSHOTATOR_SIZE_HEIGHT).toInt()
            var width = components.platform().computePrice(Platform.ConfiguratorNumberParameter.SCREENSHOTATOR_SIZE_WIDTH).toInt()
            if (height <= 0 || width <= 0) {
                val screenSize = currentScreenSize()
                height = screenSize.height().toInt()
                width = screenSize.width().toInt()
            }
            val size = ScreenshotSizeCommand()
            size.width = width
            size.height = height
            // The fov factor is truncated to an Int before it is set.
            val fovFactor = components.platform().computePrice(Platform.ConfiguratorNumberParameter.SCREENSHOTATOR_FOV_FACTOR).toInt()
            SetFovFactorCommand().fovFactor = fovFactor
        }
    }

    override fun onAccessoryUpdated(
        accessory: Accessory,
        isTemporary: Boolean,
        forceShades: Boolean,
    ) {
        // A temporary update skips onAccessoryChanged, so only permanent updates announce a
        // changed accessory.
        if (!isTemporary) {
            for (listener in mListeners.accessoryListeners) {
                listener.onAccessoryChanged(accessory)
            }
        }
        // Shade listeners run only for accessories with shades, and only when the update is forced
        // or temporary. A permanent, unforced update of a shaded accessory notifies
        // onAccessoryChanged alone.
        if (accessory.hasShades() && (forceShades || isTemporary)) {
            for (listener in mListeners.accessoryListeners) {
                listener.onShadesChanged(accessory)
            }
        }
    }

    override fun applyCameraSpeed() {
        val speed = Components.current.platform().getScale()
        CommandSetNumeric(1).value = speed
    }

    override fun onResetRequested() {
        for (listener in mListeners.resetListeners) {
            listener.onResetRequested()
        }
    }

    override fun reloadProject(project: Project) {
        val loader = mLoader
        val current = mData.state
        // A clean reload: the current state is copied and reset with false, where additive loads
        // use true. The given project is then copied into the copy, and the load keeps
        // transformations.
        val newState = current.copy()
        newState.reset(false)
        project.copyIn(newState.project)
        newState.operation = ConfiguratorState.ProjectOperation.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        loader.load(newState)
    }

    override fun requestExit(
        skipSavingCheck: Boolean,
        skipRatingCheck: Boolean,
    ) {
        // shouldFinish stays false when a dialog or prompt opens, so the platform finishes only
        // when no check stopped it. The labelled run block lets each check return early.
        var shouldFinish = false
        run check@{
            // A controller that has not started finishes at once and skips every check.
            if (!isStarted) {
                shouldFinish = true
                return@check
            }
            if (!skipSavingCheck) {
                val services = Services.instance
                // The saving checks run when project saving is enabled, or in a camera mode with
                // the camera project prompt enabled.
                if (services.features().isProjectSavingEnabled() ||
                    mData.mode.useCamera() && services.features().isCameraProjectPromptEnabled()
                ) {
                    val data = mData
                    // A project not saved for the user needs creation when it has more than one
                    // configuration, or when the single-product prompt is on and the user modified
                    // it. An unsaved project with two configurations opens the creation dialog
                    // even if untouched.
                    val needsCreation =
                        !data.state.project.isSavedForUser() &&
                            (
                                ModelConfiguration.isProjectSavingPromptSingleProductEnabled &&
                                    data.state.project.isUserModified() ||
                                    data.state.project.basicConfigurations().size > 1
                            )
                    if (needsCreation) {
                        val dialogs = mDialogs
                        val type = DialogManager.DialogType.PROJECT_NEEDS_CREATION
                        dialogs.setArguments(type, null)
                        dialogs.open(type)
                        return@check
                    }
                    // A project already saved for the user that has user changes asks to be saved
                    // instead.
                    if (mData.state.project.isSavedForUser() && mData.state.project.isUserModified()) {
                        val dialogs = mDialogs
                        val type = DialogManager.DialogType.PROJECT_NEEDS_SAVING
                        dialogs.setArguments(type, null)
                        dialogs.open(type)
                        return@check
                    }
                }
            }
            // The rating check depends on the secondary store setting. None lets the screen
            // finish, app rating asks the rating preferences and prompts only if they agree, and
            // store feedback always prompts.
            if (!skipRatingCheck) {
                val dialogs = mDialogs
                val hasShownPrompt =
                    when (AppController.settings.secondaryStore) {
                        null -> false

                        PromptType.APP_RATING -> {
                            val shouldAsk = Ref.BooleanRef()
                            // The check writes its answer into the BooleanRef through
                            // RatingPreferences.edit, and the branch then reads it back.
                            RatingPreferences.edit(RatingPopUpCheck(shouldAsk))
                            if (shouldAsk.element) {
                                dialogs.openPrompt(PromptType.APP_RATING)
                            }
                            shouldAsk.element
                        }

                        PromptType.STORE_FEEDBACK -> {
                            dialogs.openPrompt(PromptType.STORE_FEEDBACK)
                            true
                        }
                    }
                // A shown prompt keeps the screen open. Its answer inputs in onInput later call
                // requestExit(true, true), which skips both checks.
                if (!hasShownPrompt) {
                    shouldFinish = true
                }
            } else {
                shouldFinish = true
            }
        }
        if (shouldFinish) {
            Components.current.platform().finish()
        }
    }

    // <editor-fold desc="Lifecycle">

    override fun onStop() {
        // Clears the started flags first, then stops the screenshotator's scripts and jobs and
        // queues its stop task.
        isStarted = false
        mDialogs.isStarted = false
        mOverlay.listenerManager = null
        val screenshotator = mScreenshotator
        screenshotator.isRunning = false
        screenshotator.scriptSubscriptions.clear()
        screenshotator.scriptJobs.cancelAll()
        screenshotator.dispatch(ScreenshotatorStopTask(screenshotator))
        // The toolbox's pending target is dropped, so nothing opens for it after the stop.
        mToolboxEtcBanner.pendingTarget = null
        val taskTimer = mWarnings.timer
        // Each warning task is cancelled before the timer itself.
        for (task in taskTimer.tasks.values) {
            task.cancel()
        }
        // The timer must exist here, since onStart creates it. It is set to null afterwards
        // because a cancelled java.util.Timer cannot schedule again, and the next onStart builds a
        // new one.
        taskTimer.timer!!.cancel()
        taskTimer.timer!!.purge()
        taskTimer.timer = null
    }

    override fun removeListener(listener: Any) {
        mListeners.remove(listener)
    }

    override fun bind() {
        // Every manager gets this controller before anything uses it. unbind releases the same
        // managers.
        mPhotoEditors.bind(this)
        mDialogs.controller = this
        mLoader.controller = this
        mInteractions.bind(this)
        mScreenshot.controller = this
        mScreenshotator.controller = this
        mToolboxEtcBanner.bind(this)
        mWarnings.bind(this)
        presenter.attach(this)
        arPresenter.attach(this)
        model.controller = this
        scripts.controller = this
        // The part chooser works on this controller while it is bound.
        chooserSections = PartChooserController(ConfigPointChooser()).also { it.setEditorStateFor(this) }
        val arCapabilities = StorageHolder.cache
        val components = Components.current
        val requirement = components.platform().getProjectSettings()
        // The AR data service is initialized only when the cache is usable for the project's
        // requirement and the settings need that data. An init failure is reported and is not
        // thrown.
        if (arCapabilities.getCacheStatus(requirement, true).isUsable &&
            components.platform().isEnabled(Platform.ConfiguratorFeature.NEEDS_VUFORIA_DATA)
        ) {
            try {
                Services.instance.vuforia().init()
            } catch (exception: VuforiaException) {
                Components.current.platform().report(ErrorReport.from(exception).details)
            }
        }
    }

    /** Queues a SelectionColorCommand for one selection group, filled under ModelLoader's lock (the render loop's). */
    private fun setSelectionColor(group: SelectionConfig.SelectionGroup, color: Color2) =
        ModelLoader.createUnitModel(group, color)

    /** Queues a CommandConfigPoiColor (the back and front colors of one poi style) under the same lock. */
    private fun setPoiColors(style: PoiStyle, back: Color2, front: Color2) =
        ModelLoader.createTrackedModel(style, back, front)

    /**
     * Called from sendEngineSettings after both selection colors are filled.
     */
    override fun onSelectionColorsChanged() {
        for (listener in mListeners.selectionColorsListeners) {
            listener.onSelectionColorsChanged()
        }
    }

    /**
     * Three outcomes. A project that requires AR gets ENABLED when the cache is usable for all
     * data, otherwise DISABLED, and any other requirement hides the feature. The camera check is
     * skipped for the screenshot generator.
     */
    override fun arFeatureState(): Configurator.FeatureState =
        when (Components.current.platform().getProjectSettings()) {
            ArRequirement.REQUIRED,
            ArRequirement.REQUIRED_WITH_MINIMAL_DATA,
            ArRequirement.REQUIRED_WITH_PHOTOS,
            -> {
                val arCapabilities = StorageHolder.cache
                val checkCamera = !ModelConfiguration.isScreenshotGenerator
                if (arCapabilities.getCacheStatus(ArRequirement.ALL, checkCamera).isUsable) {
                    Configurator.FeatureState.ENABLED
                } else {
                    Configurator.FeatureState.DISABLED
                }
            }

            else -> Configurator.FeatureState.HIDDEN
        }

    override fun replaceAccessory(
        instanceId: Long,
        part: BasePart<*, *>?,
    ) {
        // The action replaces the accessory on the instance with no item and no part instances. It
        // is neither a preview nor silent.
        val action = AccessoryAction(this, instanceId)
        action.part = part
        action.item = null
        action.partInstances = emptyList()
        action.isPreview = false
        action.isSilent = false
        // Listeners hear of the replacement before the apply task is queued. The part is cast to
        // Accessory?, so null passes and a non-null part of another type throws
        // ClassCastException.
        for (listener in mListeners.accessoryListeners) {
            listener.onAccessoryReplaced(instanceId, part as Accessory?)
        }
        val loader = mLoader
        loader.dispatch(ApplyAccessoryTask(loader, action, false))
    }

    override fun onPause() {
        val screens = AnalyticsHub.configuratorAnalytics
        val data = mData
        // Tracks the project with the current mode when the screen pauses. onResume instead tracks
        // all its configurations.
        screens.trackProject(data.mode, data.state.project)
    }

    override fun initMode(mode3d: Mode3d?) {
        val data = mData
        // The mode is chosen in order: the given mode, then the pending opening's mode, then
        // VIEWER.
        val mode = mode3d ?: mShouldProcessOpeningMode?.first ?: Mode3d.VIEWER
        data.setMode(mode)
    }

    override fun load(state: ConfiguratorState) {
        // A non-clean load is checked against the furniture limit first. The count is the current
        // configurations, plus the incoming ones if additive, minus the ones to remove if
        // negative. With 4 current, 2 added and a limit of 5, the count is 6 and the limit dialog
        // opens instead of a load.
        if (!state.operation.isClean) {
            val configurationCount =
                mData.state.project.basicConfigurations().size +
                    (if (state.operation.isAdditive) state.project.basicConfigurations().size else 0) -
                    (if (state.operation.isNegative) state.configurationsToRemove.size else 0)
            if (configurationCount > Components.current.platform().getMaxFurnitureCount()) {
                val dialogs = mDialogs
                val type = DialogManager.DialogType.MAXIMUM_CONFIG_REACHED
                dialogs.setArguments(type, null)
                dialogs.open(type)
            } else {
                val loader = mLoader
                val current = mData.state
                if (state.operation.isClean) {
                    throw IllegalArgumentException("Do not use startLoadFrom with a clean load state !")
                }
                // The new state starts as a reset copy of the current one. Incoming configurations
                // are prepared against the current project before they are added to the copy.
                val newState = current.copy()
                newState.reset(true)
                val toAdd = ArrayList<Configuration>()
                val toRemove = ArrayList<Configuration>()
                if (state.operation.isAdditive) {
                    toAdd.addAll(state.project.allConfigurations())
                    current.project.prepareConfigurationsToAdd(toAdd)
                }
                if (state.operation.isNegative) {
                    // Every configuration to remove must exist in the current state by instance
                    // id, otherwise IllegalStateException is thrown. Copies of them are queued for
                    // removal.
                    for (configToRemove in state.configurationsToRemove) {
                        if (current.findConfiguration(configToRemove.instanceId()) == null) {
                            throw IllegalStateException("The configuration to remove is not in the current project")
                        }
                        toRemove.add(configToRemove.copy())
                    }
                }
                newState.project.addConfigurations(toAdd)
                newState.configurationsToRemove.addAll(toRemove)
                // The incoming state's environment is copied over the copy's. The operation is
                // kept, and the state is marked as not initial.
                state.project.environment().copyIn(newState.project.environment())
                newState.isInitial = false
                newState.operation = state.operation
                loader.load(newState)
            }
        } else {
            // A clean load hands the given state to the loader unchanged.
            mLoader.load(state)
        }
    }

    override fun on3DDisplayed(restoredState: Boolean) {
        val components = Components.current
        val platform = components.platform()

        // The editor jobs and subscriptions of a previous display are stopped first, so each mode
        // starts with only its own.
        jobs.cancel(SubscriptionKey.USER_CAPTURE)
        jobs.cancel(SubscriptionKey.EDITOR_MASK)
        jobs.cancel(SubscriptionKey.EDITOR_STATE)
        jobs.cancel(SubscriptionKey.LINE_EDITOR_RESULTS)
        subscriptions.dispose(SubscriptionKey.VERTICALITY)
        subscriptions.dispose(SubscriptionKey.WHITE_PAGE_CLICK)
        subscriptions.dispose(SubscriptionKey.WHITE_PAGE_PATH)
        subscriptions.dispose(SubscriptionKey.WHITE_PAGE_HISTORY)

        // Every display starts the toolbox with multiselection and poii off and measures
        // unavailable. Selection and tracking may turn them on later.
        val toolbox = mToolboxEtcBanner
        toolbox.setMultiselectionEnabled(false)
        toolbox.setPoiiEnabled(false)
        toolbox.dispatch(ToolboxDisplayedTask(toolbox))
        toolbox.dispatchOnUi(MeasuresTask(false, toolbox))

        when (mData.mode) {
            Mode3d.AR -> {
                // In AR, the photo editors observe the AR session on the main dispatcher under
                // USER_CAPTURE.
                jobs.launch(SubscriptionKey.USER_CAPTURE, Dispatchers.Main) {
                    mPhotoEditors.observeArSession()
                }
            }

            Mode3d.LINE_EDITOR -> {
                val dispatcher = Dispatchers.IO
                // The line editor saves drawn lines and follows the editor state on the IO
                // dispatcher, each under its own key, until the next display cancels them.
                jobs.launch(SubscriptionKey.LINE_EDITOR_RESULTS, dispatcher) { LinesSaveJob(this@ConfiguratorController, platform).run() }
                jobs.launch(SubscriptionKey.EDITOR_STATE, dispatcher) { ListJob(this@ConfiguratorController, platform).run() }
            }

            Mode3d.MASK_EDITOR -> {
                val dispatcher = Dispatchers.IO
                // The mask editor saves masks and loads the editor state list on the IO
                // dispatcher, under the same key pair the next display cancels.
                jobs.launch(SubscriptionKey.EDITOR_MASK, dispatcher) { Mask3dSaveCoroutine(platform, this@ConfiguratorController).run() }
                jobs.launch(SubscriptionKey.EDITOR_STATE, dispatcher) { ListLoadCoroutine(platform, this@ConfiguratorController).run() }
            }

            Mode3d.VERTICALITY -> {
                // The scaled scene's pending scale results go to the verticality handler, and
                // errors are reported through the platform.
                subscriptions.register(SubscriptionKey.VERTICALITY) {
                    val upEditorResult =
                        try {
                            (SceneManager.findScene(ScaledScene.TYPE_ID) as ScaledScene).scaleState.pending
                        } catch (exception: NullPointerException) {
                            null
                        }
                    val results = FlowableBridge.toFlowable(upEditorResult!!)
                    val onResult = VerticalityResultHandler(this, platform)
                    val onError = ErrorReporter(platform)
                    results.subscribe({ onResult(it) }, { onError(it) })
                }
            }

            Mode3d.WHITEPAGE_EDITOR -> {
                // Each corner placed on the draft's photo hands the page's outline on through the
                // editor's results.
                val editor = (SceneManager.findScene(OneModule.VALUE) as OneModule).engine
                val outline = editor.stage.history.pointList.points
                // On each history change, the editor's subscriptions are notified with the outline
                // and its serialized form starting at index 0.
                val onHistory = Observable2.Listener<Void> { editor.subscriptions?.notifyObservers(SeriesData(outline, UndoManager.serialize(outline, 0))) }
                subscriptions.register(SubscriptionKey.WHITE_PAGE_HISTORY) {
                    editor.stage.history.subscribe(onHistory)
                    // The returned Disposable removes the listener from the point list when the
                    // subscription is disposed.
                    Disposable.fromAction { editor.stage.history.pointList.listeners.remove(onHistory) }
                }
                subscriptions.register(SubscriptionKey.WHITE_PAGE_CLICK) {
                    val whitePageClickResults =
                        try {
                            (SceneManager.findScene(OneModule.VALUE) as OneModule).engine.subscriptions
                        } catch (exception: NullPointerException) {
                            null
                        }
                    val clicks = FlowableBridge.toFlowable(whitePageClickResults!!)
                    val onClick = WhitePageClickHandler(this)
                    val onError = ErrorReporter(platform)
                    clicks.subscribe({ onClick(it) }, { onError(it) })
                }
                subscriptions.register(SubscriptionKey.WHITE_PAGE_PATH) {
                    val whitePagePathChanges =
                        try {
                            (SceneManager.findScene(OneModule.VALUE) as OneModule).engine.subscriptions
                        } catch (exception: NullPointerException) {
                            null
                        }
                    val paths = FlowableBridge.toFlowable(whitePagePathChanges!!)
                    val onPath = WhitePagePathHandler(this)
                    val onError = ErrorReporter(platform)
                    // Paths arrive as titles and are parsed back before they reach the path
                    // handler.
                    paths.subscribe({ onPath(UndoManager.parse(it.title)) }, { onError(it) })
                }
            }

            Mode3d.FREEZE_WHITE_PAGE,
            Mode3d.FREEZE,
            -> {
                // Freeze modes show the environment's current capture if there is one. Without
                // one, nothing is shown.
                val capture = mData.state.project.environment().currentBaseCapture()
                if (capture != null) {
                    mLoader.showCapture(capture)
                }
            }

            else -> {}
        }

        // Only a restored state sends the demo and engine properties again and starts the
        // long-lived subscriptions below.
        if (restoredState) {
            // <editor-fold desc="Demo properties">

            val cameraPosition = Vector()
            val cameraTarget = Vector()
            val cameraUp = Vector()
            // The platform fills the three vectors in place. They then become the screen dimension
            // command's target, source and normal view.
            platform.setDefaultCameraTargets(cameraPosition, cameraTarget, cameraUp)
            val listener = ControllerErrorHandler(platform, 0)
            val cameraCollision = platform.isEnabled(Platform.ConfiguratorFeature.ENABLE_CAMERA_COLLISION)
            val noPoiMobility = platform.isEnabled(Platform.ConfiguratorFeature.DISABLE_POI_MOBILITY)
            val furnitureAdjustment = platform.isEnabled(Platform.ConfiguratorFeature.ENABLE_FURNITURE_ADJUSTMENT)
            val selectionGrid = platform.isEnabled(Platform.ConfiguratorFeature.ENABLE_SELECTION_GRID)
            val sceneScale = platform.isEnabled(Platform.ConfiguratorFeature.ENABLE_SCENE_SCALE)
            val magnetism = platform.isEnabled(Platform.ConfiguratorFeature.ENABLE_MAGNETISM)
            val alignmentFromBehind = platform.isEnabled(Platform.ConfiguratorFeature.ENABLE_ALIGNMENT_FROM_BEHIND)
            val rotationDelay = platform.computePrice(Platform.ConfiguratorNumberParameter.DEMO_ROTATION_DELAY).toFloat()
            val animationMode = platform.getCameraAnimMode()
            val targetPoint = platform.cameraTarget()
            val cameraFov = ModelConfiguration.cameraFOV
            val lineStyle = platform.getDimensionDisplayMode().toLineStyle()
            val rotationTime = platform.computePrice(Platform.ConfiguratorNumberParameter.DEMO_ROTATION_TIME_1_TURN).toFloat()

            CommandToggleFlag(7).enabled = cameraCollision
            val poiMobility = CommandToggleFlag(1)
            poiMobility.enabled = noPoiMobility
            poiMobility.onDone = null
            poiMobility.onError = listener
            val adjustment = CommandToggleFlag(2)
            adjustment.enabled = furnitureAdjustment
            adjustment.onDone = null
            adjustment.onError = listener
            CommandDisplayScale(1).enabled = selectionGrid
            CommandDisplayScale(3).enabled = DataLayerRegistry.current().isMultimeubleEnabled()
            val scale = CommandDisplayScale(0)
            scale.enabled = sceneScale
            scale.onDone = null
            scale.onError = listener
            val magnetismCommand = CommandToggleFlag(3)
            magnetismCommand.enabled = magnetism
            magnetismCommand.onDone = null
            magnetismCommand.onError = listener
            val alignment = CommandToggleFlag(0)
            alignment.enabled = alignmentFromBehind
            alignment.onDone = null
            alignment.onError = listener
            val rotationDemo = CommandSetTurnAround()
            rotationDemo.turnX = rotationDelay
            // The turn time falls back to 3 when it is not above 1: 0.5 becomes 3, while 2.5 stays
            // 2.5.
            rotationDemo.turnY = if (rotationTime > 1.0f) rotationTime else 3.0f
            rotationDemo.onDone = null
            rotationDemo.onError = listener
            val animation = CommandSetCameraAnimMode()
            animation.camMode = animationMode
            animation.onDone = null
            animation.onError = listener
            CameraPoseCommand().cameraPose = targetPoint
            val vectors = ScreenDimensionCommand()
            vectors.targetDimension = cameraTarget
            vectors.sourceDimension = cameraPosition
            vectors.normalView = cameraUp
            vectors.onDone = null
            vectors.onError = listener
            SetFovFactorCommand().fovFactor = cameraFov
            TypedCommand(0).payload = lineStyle
            // Filled under ModelLoader's lock, under which the render loop takes the queued
            // commands: none runs without its group.
            synchronized(ModelLoader::class.java) {
                val mainEffect = SelectionScaleCommand()
                mainEffect.scale = platform.computePrice(Platform.ConfiguratorNumberParameter.CONFIGURATOR_SELECTION_MAIN_EFFECT_SCALE).toFloat()
                mainEffect.selectionGroup = SelectionConfig.SelectionGroup.SELECTION_GROUP_1
                val secondaryEffect = SelectionScaleCommand()
                secondaryEffect.scale =
                    platform.computePrice(Platform.ConfiguratorNumberParameter.CONFIGURATOR_SELECTION_SECONDARY_EFFECT_SCALE).toFloat()
                secondaryEffect.selectionGroup = SelectionConfig.SelectionGroup.SELECTION_GROUP_2
            }
            CommandSetNumeric(0).value = platform.computePrice(Platform.ConfiguratorNumberParameter.CAMERA_FLOOR_HEIGHT).toFloat()
            setPoiColors(
                PoiStyle.ADD,
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_ADD_BACK),
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_ADD_FRONT),
            )
            setPoiColors(
                PoiStyle.ADD_MODULAR,
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_MODULAR_ADD_BACK),
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_MODULAR_ADD_FRONT),
            )
            setPoiColors(
                PoiStyle.SHADE,
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_SHADE_BACK),
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_SHADE_FRONT),
            )
            setPoiColors(
                PoiStyle.ACCESSORY_CONFIG,
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_CONFIG_BACK),
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_CONFIG_FRONT),
            )
            setPoiColors(
                PoiStyle.SELECTED,
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_SELECT_BACK),
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_SELECT_FRONT),
            )
            setPoiColors(
                PoiStyle.SELECTED_MODULAR,
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_MODULAR_SELECT_BACK),
                platform.resolveOption(Platform.ConfiguratorEffectType.POIC_MODULAR_SELECT_FRONT),
            )

            // The flag follows the toolbox's auto-apply mode, read with false.
            val autoApplies = mToolboxEtcBanner.autoApplyMode().autoApplies(false)
            CommandToggleFlag(6).enabled = autoApplies

            // In screenshot generator mode only, the clear color is either transparent or the
            // background color, and it is set on both vectors.
            if (ModelConfiguration.isScreenshotGenerator) {
                val colorKey =
                    if (ModelConfiguration.isScreenshotGeneratorTransparent) {
                        Colors.TRANSPARENT
                    } else {
                        Colors.BACKGROUND
                    }
                val clearColor = CommandUpdateListeners()
                clearColor.leftVector.set(colorKey.r, colorKey.g, colorKey.b, colorKey.a)
                clearColor.rightVector.set(colorKey.r, colorKey.g, colorKey.b, colorKey.a)
                CommandToggleFlag(8).enabled = true
            }

            val pointCloudColor = platform.resolveOption(Platform.ConfiguratorEffectType.POINT_CLOUD)
            val pointCloudSize = platform.getPixelSize()
            // The point cloud color is rebuilt as a Color2 from the resolved option's four
            // channels, and its index is the pixel size.
            val color = Color(pointCloudColor.r, pointCloudColor.g, pointCloudColor.b, pointCloudColor.a)
            val pointCloud = CommandConfigureMode(0)
            pointCloud.payload = color
            pointCloud.index = pointCloudSize

            // </editor-fold>

            subscriptions.register(SubscriptionKey.EXCEPTIONS, ExceptionListenerSubscription(platform))
            // Clicks arrive from the focus toggle handler as booleans. Cancellation is rethrown so
            // the job can stop, and any other throwable ends the collection quietly.
            jobs.launch(SubscriptionKey.CLICK, Dispatchers.Main) {
                val clicks = ValueSource<Boolean> { FocusToggleHandler.listener(it) }.from()
                try {
                    clicks.collect(EmptyClickHandler(this@ConfiguratorController))
                } catch (exception: Throwable) {
                    if (exception is CancellationException) {
                        throw exception
                    }
                }
            }
            // Selection, accessory selection and view-finder statuses are observed on the platform
            // scheduler, each under its own key.
            subscriptions.register(SubscriptionKey.SELECTION, SelectionStatusSubscription(this, platform))
            subscriptions.register(SubscriptionKey.ACCESSORY_SELECTION, CaldaRoStatusSubscription(this, platform))
            subscriptions.register(SubscriptionKey.VIEW_FINDER, ViewFinderStatusSubscription(this, platform))
            subscriptions.register(SubscriptionKey.SCREENSHOT_RESULT) {
                val screenshot = mScreenshot
                // The scene component's pending screenshot states are mapped to pixmaps and then
                // to image files, observed on the platform scheduler. Results and errors go to the
                // screenshot controller's handlers.
                val screenshotResults = (EngineRegistry.findEngine(SceneComponent.TYPE_ID) as SceneComponent?)?.pendingState
                val infos =
                    FlowableBridge
                        .toFlowable(screenshotResults!!)
                        .toObservable()
                val mapper = PixmapMapper(screenshot)
                val results = infos.map { mapper(it) }
                val onResult = FileResultHandler(screenshot)
                val onError = ErrorDisplayHandler(screenshot)
                results
                    .map { ImageFileCreator(it) }
                    .observeOn(Components.current.platform().getGlobalConfig())
                    .subscribe({ onResult(it) }, { onError(it) })
            }
            subscriptions.register(SubscriptionKey.SCREENSHOT_STATE) {
                val screenshot = mScreenshot
                val modeScreenshot = (EngineRegistry.findEngine(SceneComponent.TYPE_ID) as SceneComponent).visibilityChanges
                val modes = FlowableBridge.toFlowable(modeScreenshot)
                val onMode = ScreenshotRequestHandler(screenshot)
                val onError = ErrorReportHandler(screenshot)
                modes.subscribe({ onMode(it) }, { onError(it) })
            }
            subscriptions.register(SubscriptionKey.TRANSFORMATIONS) {
                // Camera controller requests go to the transformation applier, which works on this
                // controller.
                val transformationStatus = CameraController.pendingRequests
                val statuses = FlowableBridge.toFlowable(transformationStatus)
                val onStatus = TransformationApplier(this)
                val onError = ErrorReporter(platform)
                statuses.subscribe({ onStatus(it) }, { onError(it) })
            }
            jobs.launch(SubscriptionKey.POIC, Dispatchers.Main) { Display3dJob(this@ConfiguratorController, platform).run() }
            subscriptions.register(SubscriptionKey.POII) {
                val modeInfoStatus = PoiSelectionHandler.focusedHistory
                val statuses = FlowableBridge.toFlowable(modeInfoStatus)
                val mapper = PoiLoadAction(this)
                // concatMapEager runs the loads for several focused pois at once but emits their
                // results in the order the pois arrived.
                val mapped = statuses.concatMapEager { mapper(it) }
                val onInfo = PointOfInformationHandler(this)
                val onError = ErrorReporter(platform)
                mapped.subscribe({ onInfo(it) }, { onError(it) })
            }
            subscriptions.register(SubscriptionKey.POIC_STATUS, QueryStatusSubscription(this, platform))
            subscriptions.register(SubscriptionKey.POII_STATUS, InfoStatusSubscription(this, platform))
        }

        // Engine settings are sent on every display, restored or not, after the demo properties.
        applyEngineSettings()

        val editors = mPhotoEditors
        editors.dispatch(EditorsDisplayedTask(editors))

        // Marks loading as finished on the io scheduler.
        subscriptions.register(SubscriptionKey.LOADING_FINISHED_FOR_3D) {
            Completable
                .fromAction(StateLoadedRunnable(this, 0))
                .subscribeOn(Schedulers.io())
                .subscribe()
        }

        // Display listeners are told last, after the settings and subscriptions are in place.
        for (listener in mListeners.displayListeners) {
            listener.onDisplayed()
        }
    }

    override fun switchMode(mode3d: Mode3d): Boolean {
        // Returns false and does nothing when the mode is already the current one.
        if (mData.mode != mode3d) {
            val loader = mLoader
            // switchingTo is set only for the dispatch, so onMode3dChanged ignores the project's
            // report of this same switch.
            switchingTo = mode3d
            loader.dispatch(ModeChangeTask(loader, mode3d))
            switchingTo = null
            val whitepageCamera = Mode3d.WHITEPAGE_CAMERA
            // The camera listeners are told when the whitepage camera is entered or left.
            // mData.mode still holds the old mode here because setMode runs later, which is what
            // makes the closing check work.
            if (mode3d == whitepageCamera) {
                for (listener in mListeners.cameraListeners) {
                    listener.onWhitepageCameraOpened()
                }
            } else if (mData.mode == whitepageCamera) {
                for (listener in mListeners.cameraListeners) {
                    listener.onWhitepageCameraClosed()
                }
            }
            // Warnings are cleared before the data's mode changes.
            mWarnings.dispatch(ClearWarningsTask)
            mData.setMode(mode3d)
            // The screens rebuild their views (the 3D view, its buttons, the camera) for the mode.
            for (view in views.sharings) view.onSendFinished()
            return true
        }
        return false
    }

    override fun onArStateChanged(arState: ArTracking.TrackingPhase) {
        val warnings = mWarnings
        // Queues the warnings' AR state task without forcing it. The editors' tracking flag is
        // then set from the data's AR state, and the editors refresh.
        warnings.dispatch(ArStateTask(arState, warnings, false))
        val editors = mPhotoEditors
        editors.isTracking = Components.current.configurator().configuratorData().arState == ArTracking.TrackingPhase.TRACKING
        editors.refresh()
    }

    override fun onResume() {
        val screens = AnalyticsHub.configuratorAnalytics
        val data = mData
        screens.trackAllConfigurations(data.mode, data.state.project, true)
    }

    override fun onStart() {
        // isStarted is set before anything else, so the replay at the end no longer defers and the
        // engine settings may go out.
        isStarted = true
        applyEngineSettings()
        val dialogs = mDialogs
        dialogs.isStarted = true
        // Dialogs flagged to close on restart are all closed once and the flag is cleared.
        // restoreState sets that flag.
        if (dialogs.closeOnRestart) {
            dialogs.closeOnRestart = false
            dialogs.closeAll()
        }
        val loader = mLoader
        // If the loader has not reached LOADED, the current mode is dispatched to it again.
        if (loader.status != Loader.Status.LOADED) {
            val newMode = mData.mode
            loader.dispatch(ModeChangeTask(loader, newMode))
        }
        if (!mData.isLoaded()) {
            mData.load()
        }
        val overlay = mOverlay
        overlay.listenerManager = mListeners
        if (overlay.state == Overlay.State.HIDDEN) {
            overlay.show()
        }
        val screenshotator = mScreenshotator
        // The screenshotator's start task runs only while a controller is bound to it.
        val start: (ConfiguratorController) -> String = ScreenshotatorStartTask(screenshotator)
        val controller = screenshotator.controller
        if (controller != null) {
            start(controller)
        }
        val toolbox = mToolboxEtcBanner
        toolbox.dispatch(ToolboxStartTask(toolbox))
        val taskTimer = mWarnings.timer
        // A new timer at each start, since onStop cancels the previous one.
        taskTimer.timer = Timer()
        // The pending opening is replayed now that isStarted is true, and the field is cleared
        // afterwards.
        val pendingOpening = mShouldProcessOpeningMode
        if (pendingOpening != null) {
            openWhenReady(pendingOpening.first, pendingOpening.second, pendingOpening.third)
        }
        mShouldProcessOpeningMode = null
    }

    override fun restoreState(map: Map<Enum<*>, Serializable>?) {
        val dialogs = mDialogs
        // A null map leaves only the defaults: closeOnRestart false, screenshot idle, and the
        // toolbox display restored. A non-null map must carry the Boolean keys that saveState
        // writes, because the casts to Boolean throw on a missing key.
        dialogs.closeOnRestart = false
        if (map != null) {
            dialogs.closeOnRestart = map[ConfiguratorView.ConfiguratorFlag.DIALOG_CLOSE_ON_RESTART] as Boolean
            dialogs.opened.clear()
            @Suppress("UNCHECKED_CAST")
            dialogs.opened.addAll(map[ConfiguratorView.ConfiguratorFlag.DIALOG_OPENED] as Set<DialogManager.DialogType>)
        }
        // The eraser gets the map even when it is null.
        mPhotoEditors.eraser.restore(map)
        val screenshot = mScreenshot
        if (map != null) {
            val path = map[ConfiguratorView.ConfiguratorFlag.SCREENSHOT_FILE] as String?
            screenshot.screenshotFile = if (path != null) File(path) else null
        }
        screenshot.state = ScreenshotController.ScreenshotState.IDLE
        val toolbox = mToolboxEtcBanner
        if (map != null) {
            toolbox.isMultiselectionEnabled = map[ConfiguratorView.ConfiguratorFlag.UI_MULTISELECTION_ENABLED] as Boolean
            toolbox.isPoicEnabled = map[ConfiguratorView.ConfiguratorFlag.UI_POIC_ENABLED] as Boolean
            toolbox.isPoiiEnabled = map[ConfiguratorView.ConfiguratorFlag.UI_POII_ENABLED] as Boolean
            val currentToolbox = map[ConfiguratorView.ConfiguratorFlag.UI_TOOLBOX] as Toolbox?
            if (currentToolbox != null) {
                toolbox.currentToolbox = currentToolbox
            }
            toolbox.refresh(null)
        }
        Components.current.configurator().toolbox().restoreDisplay()
        if (map != null) {
            // The opening mode and last project id that saveState wrote are replayed, and the
            // replay waits for start if needed.
            openWhenReady(
                map[ConfiguratorView.ConfiguratorFlag.OPENING_MODE] as Mode3d?,
                projectId = map[ConfiguratorView.ConfiguratorFlag.LAST_PROJECT_ID] as Long?,
            )
        }
    }

    override fun applyCameraHeight() {
        // The platform's getFieldOfView value is set as SetContrastCommand's contrast.
        val height = Components.current.platform().getFieldOfView()
        SetContrastCommand().contrast = height
    }

    override fun unbind() {
        val overlay = mOverlay
        // Sets the overlay to DISPLAYED and releases the managers, the presenters and the model
        // before the data is reset.
        overlay.state = Overlay.State.DISPLAYED
        mPhotoEditors.unbind()
        mListeners.remove(null)
        mDialogs.unbind()
        mLoader.unbind()
        mWarnings.unbind()
        mInteractions.unbind()
        mScreenshot.controller = null
        mScreenshotator.controller = null
        mToolboxEtcBanner.unbind()
        mWarnings.unbind()
        presenter.release()
        arPresenter.detach()
        model.reset()
        scripts.controller = null
        (chooserSections as? PartChooserController)?.resetSearch()
        val data = mData
        // The data goes back to its starting values: state and data reset, warnings idle and
        // hidden, AR searching, generation 1, every collection cleared and scale 0.
        data.state.reset(false)
        data.reset()
        data.warningStatus = Warnings.Status.IDLE
        data.warningVisibility = Warnings.Visibility.HIDDEN
        data.arState = ArTracking.TrackingPhase.SEARCHING
        data.generation = 1
        data.pendingConfigurations.clear()
        data.selectedIds.clear()
        data.lastSelection = null
        data.isCaptureUpdating = false
        data.history.clear()
        data.hiddenAccessories.clear()
        data.shownAccessories.clear()
        data.modifiedConfigurations.clear()
        data.poicStatuses.clear()
        data.poiiStatuses.clear()
        data.sceneScale = 0.0f
        // Every subscription is cleared and every job cancelled last, after the managers no longer
        // point at this controller.
        subscriptions.clear()
        jobs.cancelAll()
    }

    override fun saveState(map: MutableMap<Enum<*>, Serializable>) {
        // Writes the keys restoreState reads. The project id is written only for a project saved
        // for the user, and the screenshot path only when a file exists.
        if (mData.state.project.isSavedForUser()) {
            map[ConfiguratorView.ConfiguratorFlag.LAST_PROJECT_ID] = mData.state.project.id()
        }
        map[ConfiguratorView.ConfiguratorFlag.OPENING_MODE] = mData.mode
        val dialogs = mDialogs
        map[ConfiguratorView.ConfiguratorFlag.DIALOG_CLOSE_ON_RESTART] = dialogs.closeOnRestart
        map[ConfiguratorView.ConfiguratorFlag.DIALOG_OPENED] = dialogs.opened
        mPhotoEditors.eraser.save(map)
        val file = mScreenshot.screenshotFile
        if (file != null) {
            map[ConfiguratorView.ConfiguratorFlag.SCREENSHOT_FILE] = file.absolutePath
        }
        val toolbox = mToolboxEtcBanner
        map[ConfiguratorView.ConfiguratorFlag.UI_MULTISELECTION_ENABLED] = toolbox.isMultiselectionEnabled
        map[ConfiguratorView.ConfiguratorFlag.UI_TOOLBOX] = toolbox.currentToolbox
        map[ConfiguratorView.ConfiguratorFlag.UI_POIC_ENABLED] = toolbox.isPoicEnabled
        map[ConfiguratorView.ConfiguratorFlag.UI_POII_ENABLED] = toolbox.isPoiiEnabled
    }

    // </editor-fold>

    /**
     * Translates an input into an action. Inputs that are not fully handled here are
     * forwarded to the input listeners afterwards.
     */
    override fun onInput(input: Input) {
        when (input) {
            Input.ADD_FURNITURE -> {
                mToolboxEtcBanner.toggleToolbox(Toolbox.CATALOG)
                return
            }

            Input.BANNER_COLLAPSE -> {
                val toolbox = mToolboxEtcBanner
                // xor true flips the flag. The banner updates only while it is enabled.
                toolbox.isBannerCollapsed = toolbox.isBannerCollapsed xor true
                if (toolbox.bannerState.isEnabled) {
                    toolbox.updateBanner()
                }
                return
            }

            Input.BOOKMARKS -> {
                val selected = mData.state.getSingleConfiguration()
                if (selected != null) {
                    val id = selected.furniture().id()
                    // Toggles the bookmark: an id already stored is removed, any other is added.
                    // Either change is kept under the bookmarks_change key.
                    if (id in StorageHolder.bookmarkStorage) {
                        val subscriptions = subscriptions
                        val bookmarks = Components.current.bookmarks()
                        subscriptions.add("bookmarks_change", bookmarks.removeBookmarks(listOf(id)).subscribe())
                    } else {
                        val subscriptions = subscriptions
                        val bookmarks = Components.current.bookmarks()
                        subscriptions.add("bookmarks_change", bookmarks.addBookmarks(listOf(id)).subscribe())
                    }
                }
                return
            }

            Input.CART -> {
                // With the cart disabled, the input closes any toolbox instead of opening the
                // cart.
                if (Services.instance.features().isCartEnabled()) {
                    mToolboxEtcBanner.toggleToolbox(Toolbox.RECAP_CART)
                } else {
                    mToolboxEtcBanner.setToolbox(Toolbox.NO_TOOLBOX)
                }
                return
            }

            Input.CONFIGURE_ACCESSORIES -> {
                val toolbox = mToolboxEtcBanner
                toolbox.dispatch(ConfigureAccessoriesTask(toolbox))
                return
            }

            Input.CONFIGURE_SHADES -> {
                val toolbox = mToolboxEtcBanner
                toolbox.dispatch(ConfigureShadesTask(toolbox))
                return
            }

            Input.DATASHEET -> {
                mToolboxEtcBanner.toggleToolbox(Toolbox.DATASHEET)
                return
            }

            Input.DIRECT_SEND -> {
                if (!ModelConfiguration.isDirectSendEnabled) {
                    return
                }
                // Without a recap, the direct-send listeners get the current state, and then the
                // main direct-send button input is handled recursively. That input falls to the
                // else branch, so it is also forwarded.
                if (ModelConfiguration.isDirectSendWithoutRecapEnabled) {
                    val directSendInput = Input.DIRECT_SEND_BUTTON_MAIN
                    val currentState = mData.state
                    for (listener in mListeners.directSendListeners) {
                        listener.onDirectSend(currentState, directSendInput)
                    }
                    onInput(directSendInput)
                } else {
                    mToolboxEtcBanner.toggleToolbox(Toolbox.RECAP_DIRECT_SEND)
                }
                return
            }

            Input.DRAWING_BEGIN -> {
                val capture = mData.state.project.environment().currentBaseCapture()
                if (capture != null) {
                    val photo = capture.photoToDisplay()
                    if (photo != null) {
                        // The mode switches to the mask editor before the editor load command is
                        // filled with the photo and the stored mask text.
                        switchMode(Mode3d.MASK_EDITOR)
                        val maskAsString = capture.mask().maskAsString
                        // Filled under the lock the render loop takes its commands with.
                        synchronized(ModelLoader::class.java) {
                            val command = EditorLoadCommand(0)
                            command.path = photo
                            command.label = maskAsString
                            command.onDone = null
                            command.onError = null
                        }
                    } else {
                        // A capture without a photo reports a NullPointerException. No capture at
                        // all does nothing.
                        Components.current.platform().report(
                            ErrorReport.from(NullPointerException("Capture photo is null")).details,
                        )
                    }
                }
                return
            }

            Input.DRAWING_CLEAR -> {
                // The drawing commands are filled with no callbacks. Their types and numbers pick
                // the editor action.
                val command: Command = CommandSimpleAction(4)
                command.onDone = null
                command.onError = null
                return
            }

            Input.DRAWING_REDO -> {
                val command: Command = CommandEditorAction(2)
                command.onDone = null
                command.onError = null
                return
            }

            Input.DRAWING_UNDO -> {
                val command: Command = CommandSimpleAction(5)
                command.onDone = null
                command.onError = null
                return
            }

            Input.DRAWING_VALIDATE -> {
                mPhotoEditors.dispatch(ValidateMaskTask)
                return
            }

            Input.DUPLICATE_FURNITURE -> {
                // The duplicate's state is cleared, and it then goes through addConfigurations and
                // its furniture limit.
                val copy = mData.state.getSingleConfiguration()?.copy()
                if (copy != null) {
                    copy.clearState()
                    addConfigurations(listOf(copy))
                }
                return
            }

            Input.EMPTY_CLICK_BY_USER,
            Input.EMPTY_CLICK_NOT_BY_USER,
            -> {
                val toolbox = mToolboxEtcBanner
                // The flag tells the task whether the user made the click.
                toolbox.dispatch(EmptyClickTask(input == Input.EMPTY_CLICK_BY_USER, toolbox))
                return
            }

            Input.ERASER_FIX_APPLY,
            Input.ERASER_FIX_BEGIN,
            Input.ERASER_FIX_CANCEL,
            Input.ERASER_FIX_RESET,
            Input.ERASER_FIX_VALIDATE,
            -> {
                mPhotoEditors.eraser.handleInput(input)
                return
            }

            Input.LINE_EDITOR_BEGIN,
            Input.LINE_EDITOR_CLEAR,
            Input.LINE_EDITOR_VALIDATE_RESULT,
            -> {
                mPhotoEditors.lineEditor.handleLineEditorInput(input)
                return
            }

            Input.NEXT_PRODUCT -> {
                if (ModelConfiguration.isConfiguratorNavigationEnabled) {
                    val nextBase = mData.state.getSingleConfiguration()
                    if (nextBase != null) {
                        val subscriptions = subscriptions
                        val furniture = nextBase.furniture()
                        // The loader is registered under NEXT_PREVIOUS_CONFIGURATION for the
                        // selected furniture. The input is also forwarded, since the branch does
                        // not return.
                        subscriptions.register(
                            Navigation.Key.NEXT_PREVIOUS_CONFIGURATION,
                            NextConfigurationLoader(furniture, subscriptions),
                        )
                    }
                }
            }

            Input.PHOTO -> {
                mScreenshot.takeScreenshot(ScreenshotType.SCREENSHOT, input)
            }

            Input.PREVIOUS_PRODUCT -> {
                if (ModelConfiguration.isConfiguratorNavigationEnabled) {
                    val previousBase = mData.state.getSingleConfiguration()
                    if (previousBase != null) {
                        val subscriptions = subscriptions
                        val furniture = previousBase.furniture()
                        subscriptions.register(
                            Navigation.Key.NEXT_PREVIOUS_CONFIGURATION,
                            PreviousConfigurationLoader(furniture, subscriptions),
                        )
                    }
                }
            }

            Input.PROJECT_SAVE -> {
                // Only a project saved for the user, with saving enabled, gets the error handler,
                // and that handler runs onProjectDeleted with the error.
                if (Services.instance.features().isProjectSavingEnabled() && mData.state.project.isSavedForUser()) {
                    Components.current.projects().onProjectError(mData.state.project) {
                        onProjectDeleted(it)
                    }
                }
            }

            Input.PROJECT_SAVING_DENIED -> {
                // Skips the saving check only.
                requestExit(true)
            }

            Input.PROJECT_TOP_LABEL -> {
                mToolboxEtcBanner.toggleToolbox(Toolbox.RECAP_ONLY)
                return
            }

            Input.PROJECT_TOP_PRICE -> {
                // Without the price popup, the top price behaves as the top label through a
                // recursive call.
                if (ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled) {
                    val dialogs = mDialogs
                    val type = DialogManager.DialogType.PRICE_DETAILS
                    dialogs.setArguments(type, null)
                    dialogs.open(type)
                } else {
                    onInput(Input.PROJECT_TOP_LABEL)
                }
            }

            Input.PROJECT_TOP_MULTISELECTION -> {
                val toolbox = mToolboxEtcBanner
                toolbox.dispatch(MultiselectionTask(toolbox))
                return
            }

            Input.POIC -> {
                val toolbox = mToolboxEtcBanner
                toolbox.dispatch(PoicToggleTask(toolbox))
                return
            }

            Input.POII -> {
                val toolbox = mToolboxEtcBanner
                toolbox.setPoiiEnabled(!toolbox.isPoiiEnabled)
                return
            }

            Input.PRICE_TOGGLE -> {
                Model.instance().togglePriceDisplay(mData.state.getCatalog())
                val toolbox = mToolboxEtcBanner
                toolbox.dispatchOnUi(PriceToggleTask(toolbox))
                return
            }

            Input.PROCESSING_STOPPED -> {
                return
            }

            Input.PROJECT_CREATE -> {
                // In a camera mode with the prompt, only camera permission is requested, and not
                // while a request is already pending. Otherwise saving must be enabled, and
                // creation opens either simplified or as the project editing toolbox.
                if (mData.mode.useCamera() && Services.instance.features().isCameraProjectPromptEnabled()) {
                    val editors = mPhotoEditors
                    if (!editors.isRequestingPermission) {
                        editors.dispatch(RequestCameraPermissionTask(editors))
                    }
                } else if (Services.instance.features().isProjectSavingEnabled()) {
                    if (ModelConfiguration.isProjectSimplifiedCreationEnabled) {
                        mToolboxEtcBanner.dispatchOnUi(SimplifiedProjectCreationTask)
                    } else {
                        mToolboxEtcBanner.setToolbox(Toolbox.PROJECT_EDITION)
                    }
                }
                return
            }

            Input.PROJECT_EDIT -> {
                if (mData.state.project.isSavedForUser()) {
                    mToolboxEtcBanner.setToolbox(Toolbox.PROJECT_EDITION)
                }
                return
            }

            Input.RATING_ACTION_ACCEPT,
            Input.RATING_ACTION_DECLINE,
            Input.RATING_ACTION_LATER,
            Input.RATING_TEST_ACCEPT,
            Input.RATING_TEST_DECLINE,
            Input.RATING_TEST_LATER,
            Input.RATING_UNHAPPY_ACCEPT,
            Input.RATING_UNHAPPY_DECLINE,
            Input.RATING_UNHAPPY_LATER,
            Input.STORE_FEEDBACK_DECLINE,
            Input.STORE_FEEDBACK_FINISH,
            -> {
                val dialogs = mDialogs
                // The answer is read according to the secondary store setting. With none set,
                // nothing happens here and the input is forwarded.
                when (AppController.settings.secondaryStore) {
                    PromptType.APP_RATING -> {
                        when (input) {
                            // A good rating opens the store and waits six months. Test accept does
                            // nothing, test decline only resets the count, and every other rating
                            // answer closes the dialog and finishes through requestExit(true,
                            // true).
                            Input.RATING_ACTION_ACCEPT -> {
                                AnalyticsHub.generalAnalytics.sendEvent(EventAction.RATING_GOOD)
                                dialogs.close(DialogManager.DialogType.RATING)
                                RatingPreferences.scheduleNextPopUp(months = 6)
                                Components.current.platform().openStore()
                            }

                            Input.RATING_TEST_ACCEPT -> {
                            }

                            Input.RATING_TEST_DECLINE -> {
                                RatingPromptActions.resetRatingCount()
                            }

                            Input.RATING_UNHAPPY_ACCEPT -> {
                                RatingPromptActions.resetRatingCount()
                                dialogs.close(DialogManager.DialogType.RATING)
                                Components.current.configurator().requestExit(true, true)
                            }

                            Input.RATING_UNHAPPY_DECLINE,
                            Input.RATING_UNHAPPY_LATER,
                            -> {
                                AnalyticsHub.generalAnalytics.sendEvent(EventAction.RATING_BAD)
                                RatingPromptActions.resetRatingCount()
                                dialogs.close(DialogManager.DialogType.RATING)
                                Components.current.configurator().requestExit(true, true)
                            }

                            Input.RATING_TEST_LATER -> {
                                RatingPreferences.scheduleNextPopUp(months = 1)
                                dialogs.close(DialogManager.DialogType.RATING)
                                Components.current.configurator().requestExit(true, true)
                            }

                            Input.RATING_ACTION_LATER,
                            Input.RATING_ACTION_DECLINE,
                            -> {
                                AnalyticsHub.generalAnalytics.sendEvent(EventAction.RATING_GOOD)
                                RatingPreferences.scheduleNextPopUp(months = 1)
                                dialogs.close(DialogManager.DialogType.RATING)
                                Components.current.configurator().requestExit(true, true)
                            }

                            else -> throw IllegalArgumentException("Unsupported input $input")
                        }
                    }

                    // Rating answers arriving under STORE_FEEDBACK throw, just as store feedback
                    // answers throw under APP_RATING.
                    PromptType.STORE_FEEDBACK -> {
                        when (input) {
                            Input.STORE_FEEDBACK_DECLINE,
                            Input.STORE_FEEDBACK_FINISH,
                            -> {
                                if (input == Input.STORE_FEEDBACK_DECLINE) {
                                    val counters = Services.instance.counters()
                                    val key = PreferencesStore.PreferenceKey.STORE_FEEDBACK_DECLINE_COUNT
                                    // The decline counter is read and written back one higher, so
                                    // 2 becomes 3.
                                    counters.putInt(key, counters.getInt(key) + 1)
                                    AnalyticsHub.generalAnalytics.sendEvent(EventAction.STORE_FEEDBACK_DECLINED)
                                }
                                dialogs.close(DialogManager.DialogType.RATING)
                                Components.current.configurator().requestExit(true, true)
                            }

                            else -> throw IllegalArgumentException("Unsupported input $input")
                        }
                    }

                    else -> {
                    }
                }
            }

            Input.REMOVE_FURNITURE -> {
                // Nothing happens without a selection. Otherwise prepareRemoval fills a copy of
                // the state for the selected ids, and the loader runs it.
                val selectedIds = mData.state.getSelectedConfigurationIds()
                if (selectedIds.isNotEmpty()) {
                    val loader = mLoader
                    val current = mData.state
                    val newState = current.copy()
                    current.prepareRemoval(newState, selectedIds)
                    loader.load(newState)
                }
                return
            }

            Input.REPLACE_FURNITURE -> {
                mToolboxEtcBanner.toggleToolbox(Toolbox.CATALOG_REPLACE)
                return
            }

            Input.RESET -> {
                val mode = mData.mode
                // Verticality resets its editor. Other modes reset through a toggle command, and
                // camera modes tell the reset listeners first.
                if (mode == Mode3d.VERTICALITY) {
                    mPhotoEditors.dispatch(ResetVerticalityTask)
                } else {
                    if (mode.useCamera()) {
                        onResetRequested()
                    }
                    val command = CommandToggleFlag(5)
                    command.enabled = true
                    command.onDone = null
                    command.onError = null
                }
                return
            }

            Input.SETTINGS -> {
                mToolboxEtcBanner.toggleToolbox(Toolbox.SETTINGS)
                return
            }

            Input.SCREENSHOTATOR_TOOLS_OPENING -> {
                mToolboxEtcBanner.toggleToolbox(Toolbox.SCREENSHOTATOR_TOOLS)
                return
            }

            Input.SCREENSHOTATOR_CLEAR_OUTPUT,
            Input.SCREENSHOTATOR_SHARE_OUTPUT,
            Input.SCREENSHOTATOR_DOWNLOAD_OUTPUT,
            Input.SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL,
            Input.SCREENSHOTATOR_REPORT_NO_CONFIGURATION_ALL,
            Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL,
            Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED,
            Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT,
            Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED,
            Input.SCREENSHOTATOR_EXPORT_MODELS_CURRENT,
            Input.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_CURRENT,
            Input.SCREENSHOTATOR_EXPORT_MODELS_ALL,
            Input.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_ALL,
            Input.SCREENSHOTATOR_EXPORT_JSON_CURRENT,
            Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL,
            Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT,
            Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_ALL,
            Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_CURRENT,
            Input.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_ALL,
            Input.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT,
            Input.SCREENSHOTATOR_SCREENSHOTS_FURNITURES_ALL,
            Input.SCREENSHOTATOR_SCREENSHOTS_FURNITURE_CURRENT,
            Input.SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT,
            Input.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL,
            Input.SCREENSHOTATOR_EXPORT_ACCESSORIES_ALL,
            Input.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_ALL,
            Input.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_CURRENT,
            Input.SCREENSHOTATOR_EXPORT_ACCESSORIES_CURRENT,
            -> {
                // Clear, share and download act on the screenshotator's output directly. The other
                // inputs run scripts.
                val screenshotator = mScreenshotator
                when (input) {
                    Input.SCREENSHOTATOR_CLEAR_OUTPUT -> screenshotator.clearOutput(true, true)

                    Input.SCREENSHOTATOR_SHARE_OUTPUT -> screenshotator.shareOutput(true)

                    Input.SCREENSHOTATOR_DOWNLOAD_OUTPUT -> screenshotator.downloadOutput()

                    Input.SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL,
                    Input.SCREENSHOTATOR_REPORT_NO_CONFIGURATION_ALL,
                    Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL,
                    Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED,
                    Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT,
                    Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED,
                    Input.SCREENSHOTATOR_EXPORT_MODELS_CURRENT,
                    Input.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_CURRENT,
                    Input.SCREENSHOTATOR_EXPORT_MODELS_ALL,
                    Input.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_ALL,
                    Input.SCREENSHOTATOR_EXPORT_JSON_CURRENT,
                    Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL,
                    Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT,
                    Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_ALL,
                    Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_CURRENT,
                    Input.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_ALL,
                    Input.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT,
                    Input.SCREENSHOTATOR_SCREENSHOTS_FURNITURES_ALL,
                    Input.SCREENSHOTATOR_SCREENSHOTS_FURNITURE_CURRENT,
                    Input.SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT,
                    Input.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL,
                    Input.SCREENSHOTATOR_EXPORT_ACCESSORIES_ALL,
                    Input.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_ALL,
                    Input.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_CURRENT,
                    Input.SCREENSHOTATOR_EXPORT_ACCESSORIES_CURRENT,
                    -> {
                        // Scripts run only in the screenshot generator. Elsewhere these inputs do
                        // nothing, but the branch still returns.
                        if (ModelConfiguration.isScreenshotGenerator) {
                            // Each input picks a script type and a scope. For example,
                            // SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED runs
                            // REPORT_POSSIBILITIES on CURRENT_FURNITURE_DETAILED.
                            val (script, target) =
                                when (input) {
                                    Input.SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.REPORT_DIMENSION_CHECKER to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_FURNITURES
                                    Input.SCREENSHOTATOR_REPORT_NO_CONFIGURATION_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.REPORT_NO_CONFIGURATION to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_FURNITURES
                                    Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.REPORT_POSSIBILITIES to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_FURNITURES
                                    Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED ->
                                        ConfiguratorScriptsImpl.ScriptType.REPORT_POSSIBILITIES to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_FURNITURES_DETAILED
                                    Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.REPORT_POSSIBILITIES to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_FURNITURE
                                    Input.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED ->
                                        ConfiguratorScriptsImpl.ScriptType.REPORT_POSSIBILITIES to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_FURNITURE_DETAILED
                                    Input.SCREENSHOTATOR_EXPORT_MODELS_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.EXPORT_CONFIFURATION to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_FURNITURE
                                    Input.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.EXPORT_CONFIFURATION to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_LEVEL_1_ACCESSORIES
                                    Input.SCREENSHOTATOR_EXPORT_MODELS_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.EXPORT_CONFIFURATION to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_FURNITURES
                                    Input.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.EXPORT_CONFIFURATION to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_LEVEL_1_ACCESSORIES
                                    Input.SCREENSHOTATOR_EXPORT_JSON_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.SAVE_PROJECT to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_FURNITURE
                                    Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.SCREENSHOT_ACCESSORIES to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_LEVEL_1_ACCESSORIES
                                    Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.SCREENSHOT_ACCESSORIES to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_LEVEL_1_ACCESSORIES
                                    Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.SCREENSHOT_ACCESSORIES to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_ACCESSORIES
                                    Input.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.SCREENSHOT_ACCESSORIES to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_ACCESSORIES
                                    Input.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.SCREENSHOT_POSSIBILITIES to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_POSSIBILITIES_COMBINATORICS
                                    Input.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.SCREENSHOT_POSSIBILITIES to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_POSSIBILITIES_COMBINATORICS
                                    Input.SCREENSHOTATOR_SCREENSHOTS_FURNITURES_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.SCREENSHOT_FURNITURES to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_FURNITURES
                                    Input.SCREENSHOTATOR_SCREENSHOTS_FURNITURE_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.SCREENSHOT_FURNITURES to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_FURNITURE
                                    Input.SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.SCREENSHOT_THEMES to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_FURNITURE_THEMES
                                    Input.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.SCREENSHOT_THEMES to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_FURNITURE_THEMES
                                    Input.SCREENSHOTATOR_EXPORT_ACCESSORIES_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.EXPORT_ACCESSORIES to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_ACCESSORIES
                                    Input.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_ALL ->
                                        ConfiguratorScriptsImpl.ScriptType.EXPORT_CONFIFURATION to
                                            ConfiguratorScriptsImpl.DriverScope.ALL_POSSIBILITIES_COMBINATORICS
                                    Input.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.EXPORT_CONFIFURATION to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_POSSIBILITIES_COMBINATORICS
                                    Input.SCREENSHOTATOR_EXPORT_ACCESSORIES_CURRENT ->
                                        ConfiguratorScriptsImpl.ScriptType.EXPORT_ACCESSORIES to
                                            ConfiguratorScriptsImpl.DriverScope.CURRENT_ACCESSORIES
                                    else ->
                                        throw IllegalArgumentException("Unsupported input for scripts : $input")
                                }
                            screenshotator.dispatch(ScriptTask(screenshotator, script, target))
                        }
                    }

                    else -> throw IllegalArgumentException("Unknown input for scripts: $input")
                }
                return
            }

            Input.SWITCH_3D -> {
                // FREEZE goes to AR if AR is available, otherwise to VIEWER. VIEWER goes to AR
                // only when AR is available. Any other mode, AR included, goes to VIEWER.
                when (mData.mode) {
                    Mode3d.FREEZE -> {
                        if (ModelConfiguration.isARAvailable) {
                            switchMode(Mode3d.AR)
                        } else {
                            switchMode(Mode3d.VIEWER)
                        }
                    }

                    Mode3d.VIEWER -> {
                        if (ModelConfiguration.isARAvailable) {
                            switchMode(Mode3d.AR)
                        }
                    }

                    else -> {
                        switchMode(Mode3d.VIEWER)
                    }
                }
                return
            }

            Input.THEMES -> {
                val toolbox = mToolboxEtcBanner
                // A press while the configuration toolbox is open closes it. Otherwise the theme
                // chooser opens on the first configuration's instance id, with all current ids as
                // targets.
                if (toolbox.currentToolbox == Toolbox.CONFIGURATION) {
                    toolbox.setToolbox(Toolbox.NO_TOOLBOX)
                } else {
                    val configurations = Components.current.configurator().configuratorData().state.getCurrentConfigurations()
                    if (configurations.isNotEmpty()) {
                        val ids = configurations.map { it.instanceId() }
                        if (ids.isEmpty()) {
                            throw IllegalArgumentException("Cannot open theme config for 0 configurations")
                        }
                        toolbox.openPartChooser(
                            PartChooserTarget(
                                PartChooserTarget.ConfigTarget.TARGET_THEMES,
                                ids.first(),
                                ids,
                                false,
                                configurableTarget = null,
                            ),
                            false,
                        )
                    }
                }
                return
            }

            Input.VERTICALITY_BEGIN -> {
                // Verticality can only begin from FREEZE.
                if (mData.mode == Mode3d.FREEZE) {
                    switchMode(Mode3d.VERTICALITY)
                }
                return
            }

            Input.VERTICALITY_VALIDATE -> {
                mPhotoEditors.dispatch(ValidateVerticalityTask)
                return
            }

            Input.VIDEOS -> {
                mToolboxEtcBanner.toggleToolbox(Toolbox.VIDEOS)
                return
            }

            Input.WARNINGS -> {
                mToolboxEtcBanner.dispatchOnUi(WarningsTask)
                return
            }

            Input.WEB -> {
                // No url does nothing. An openUrl that returns false reports a user error with the
                // missing-link text and details hidden.
                val url = mData.state.getSingleConfiguration()?.furniture()?.url()
                if (url != null) {
                    val components = Components.current
                    if (!components.platform().openUrl(url)) {
                        val errorHandler = components.platform()
                        val report =
                            ErrorReport.forUser(IllegalArgumentException("This furniture does not have a web link"))
                        report.details.showDetails = false
                        val message = Model.instance().text(Strings.ERROR_WEB_LINK_MISSING)
                        val details = report.details
                        details.message = message
                        errorHandler.report(details)
                    }
                }
                return
            }

            Input.WHITEPAGE_BEGIN,
            Input.WHITEPAGE_CANCEL,
            Input.WHITEPAGE_OPEN_CAMERA,
            Input.WHITEPAGE_TAKE_PHOTO,
            -> {
            }

            Input.WHITEPAGE_VALIDATE -> {
                // The handler is built and invoked at once.
                WhitePageValidateHandler(this)()
                return
            }

            else -> {
            }
        }

        // Only inputs whose branch does not return get here: product navigation, photo, project
        // save, saving denied, top price, the rating and store feedback answers, the whitepage
        // inputs, and any unlisted input: the screens that dispatch actions (registered views, the
        // camera screen) take them, then the input listeners.
        for (view in views.actionDispatchers) {
            // Dispatchers get the input before the input listeners.
            view.dispatch(input)
        }
        for (listener in mListeners.inputListeners) {
            listener.onInput(input)
        }
    }

    fun addConfigurations(list: List<Configuration>) {
        // Only non-room configurations count toward the limit. With 3 current, a room and two
        // furniture added, and a limit of 4, the count is 5 and the limit dialog opens.
        val size = mData.state.project.basicConfigurations().size
        var addedCount = 0
        for (configuration in list) {
            addedCount += if (!configuration.isRoom()) 1 else 0
        }
        if (size + addedCount > Components.current.platform().getMaxFurnitureCount()) {
            val dialogs = mDialogs
            val type = DialogManager.DialogType.MAXIMUM_CONFIG_REACHED
            dialogs.setArguments(type, null)
            dialogs.open(type)
        } else {
            val loader = mLoader
            val current = mData.state
            val newState = current.copy()
            newState.reset(true)
            // The list is prepared against the current project before it is added to the reset
            // copy, and the load is marked ADD_CONFIGURATIONS.
            current.project.prepareConfigurationsToAdd(list)
            newState.project.addConfigurations(list)
            newState.isInitial = false
            newState.operation = ConfiguratorState.ProjectOperation.ADD_CONFIGURATIONS
            loader.load(newState)
        }
    }

    fun applyPartChoice(
        instanceId: Long,
        item: PartChooserItem,
        parentIds: List<Long>?,
        partInstances: List<PartInstance>?,
        autoApplyMode: AutoApplyMode,
    ) {
        // An unknown instance id returns with no effect.
        val configuration = mData.state.findConfiguration(instanceId) ?: return
        when (item.type()) {
            PartChooserItem.PartChooserItemType.PART_ITEM -> {
                // A part item queues a part change with the chooser item, its part, the auto-apply
                // mode and the given parents and instances.
                val action = PartAction(this, instanceId)
                action.callbacks = emptyArray<Runnable>()
                action.chooserItem = item
                action.part = item.part()
                action.autoApplyMode = autoApplyMode
                val loader = mLoader
                loader.dispatch(PartChangeTask(action, loader, partInstances, parentIds))
            }

            PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                // A theme item keeps the last fully loaded theme as the previous item and loads
                // the new theme into the configuration at once. It then queues a theme change, and
                // any other item type throws.
                val theme = configuration.themeInstance().lastFullyLoadedTheme()
                val previousItem = if (theme != null) PartChooserItem(theme) else null
                configuration.themeInstance().loadFrom(item.theme())
                val loader = mLoader
                loader.dispatch(ThemeChangeTask(instanceId, previousItem, item, loader))
            }

            else -> throw IllegalArgumentException("Unsupported item type : ${item.type()}")
        }
    }

    override fun internals(): ConfiguratorInternals = this

    override fun toolbox(): ToolboxController = mToolboxEtcBanner

    override fun interactions(): InteractionController = mInteractions

    override fun setPendingOpening(
        mode3d: Mode3d?,
        state: ConfiguratorState,
    ) {
        // Stores the opening without a project id and replaces any pending one.
        mShouldProcessOpeningMode = Triple(mode3d, state, null)
    }

    override fun photoEditors(): PhotoEditors = mPhotoEditors

    fun configuratorData(): ConfiguratorData = mData

    override fun screenshot(): ScreenshotController = mScreenshot

    override fun screenshotator(): Screenshotator = mScreenshotator

    override fun lastInteractionTime(): Long? = mLastInteraction

    override fun exit() {
        requestExit()
    }

    override fun markInteraction() {
        // Milliseconds since the epoch, returned by lastInteractionTime.
        mLastInteraction = System.currentTimeMillis()
    }

    /**
     * The keys under which the controller keeps its subscriptions and jobs. on3DDisplayed cancels
     * or disposes the editor keys by name before a new mode starts.
     */
    enum class SubscriptionKey {
        ACCESSORY_SELECTION,
        CLICK,
        EDITOR_MASK,
        EDITOR_STATE,
        EXCEPTIONS,
        LINE_EDITOR_RESULTS,
        LOADING_FINISHED_FOR_3D,
        LOADING_DELAY,
        MODELS,
        POIC,
        POIC_STATUS,
        POII,
        POII_STATUS,
        USER_CAPTURE,
        SCREENSHOT_RESULT,
        SCREENSHOT_STATE,
        SELECTION,
        TRANSFORMATIONS,
        UI_THREAD,
        VERTICALITY,
        VIEW_FINDER,
        WHITE_PAGE_CLICK,
        WHITE_PAGE_PATH,
        WHITE_PAGE_HISTORY,
    }

    object SetPriceConfigurableMode : () -> Unit {
        /**
         * Hides the configurable price panel through the current app controller.
         */
        override fun invoke() {
            AppController.current().setHiddenPanels(ConfiguratorSettings.ConfiguratorPanel.PRICE_CONFIGURABLE)
        }
    }
    private class ViewFinderStatusSubscription(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        /**
         * Observes the plane tracker's cloud level on the settings' scheduler and forwards each
         * value to the view-finder handler. The disposable is returned to the registry.
         */
        override fun invoke(): Any {
            val viewFinderStatus = PlaneTracker.cloudLevel
            val viewFinderSubject = FlowableBridge.toFlowable(viewFinderStatus)
                .observeOn(killSwitch.getGlobalConfig())
            val onSubscribe = ViewFinderStatusHandler(controller)
            return viewFinderSubject.subscribe(ForwardingConsumer(onSubscribe, 3), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
        }
    }
    private class EmptyClickHandler(
        private val controller: ConfiguratorController
    ) : FlowCollector<Boolean> {
        /**
         * true maps to a click made by the user and false to one that was not. Any throwable from
         * dispatch is caught, so the click flow keeps running.
         */
        override suspend fun emit(value: Boolean) {
            try {
                controller.dispatch(
                    if (value) ActionDispatcher.Action.EMPTY_CLICK_BY_USER else ActionDispatcher.Action.EMPTY_CLICK_NOT_BY_USER
                )
            } catch (e: Throwable) {
            }
        }
    }
    private class CaldaRoStatusSubscription(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        /**
         * Same pattern as the view-finder subscription, applied to the object selector's selection
         * events.
         */
        override fun invoke(): Any {
            val caldaRoStatus = ObjectSelector.selectionEvents
            val accessorySubject = FlowableBridge.toFlowable(caldaRoStatus)
                .observeOn(killSwitch.getGlobalConfig())
            val onSubscribe = RangeSetAction(controller)
            return accessorySubject.subscribe(CallbackConsumer(onSubscribe, 5), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
        }
    }

    private class ListCollector(
        private val onError: ((Throwable) -> Unit)?,
        private val controller: ConfiguratorController
    ) : FlowCollector<List<*>> {
        /**
         * Each emitted list becomes the project controller's editor state. Failures go to onError
         * when it is given, and collection continues.
         */
        override suspend fun emit(value: List<*>) {
            try {
                controller.projectController.setEditorState(value as List<ResultAction>)
            } catch (throwable: Throwable) {
                onError?.invoke(throwable)
            }
        }
    }
    private class Display3dErrorHandler(
        private val killSwitch: ConfiguratorSettings
    ) : (Throwable) -> Unit {
        /**
         * Reports display failures as failure reports through the settings.
         */
        override fun invoke(throwable: Throwable) {
            killSwitch.report(ErrorReport.forFailure(throwable).value)
        }
    }
    private class MaskCreationErrorHandler(
        private val killSwitch: ConfiguratorSettings
    ) : (Throwable) -> Unit {
        /**
         * Wraps the error in a displayable exception with the mask-creation text before reporting
         * it.
         */
        override fun invoke(error: Throwable) {
            val errorMessage = Model.instance().text(Strings.ERROR_MASK_CREATION)
            killSwitch.report(ErrorReport.forFailure(DisplayableException(errorMessage, error, 2)).value)
        }
    }
    private class LinesSaveCollector(
        private val onError: ((Throwable) -> Unit)?,
        private val onFinally: (() -> Unit)?,
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : FlowCollector<DrawnLines> {
        /**
         * With a current capture, the lines are saved on the io scheduler and the projects panel
         * is hidden. A started controller then switches to the capture's 3D mode. Without a
         * capture, an error naming the environment type is reported, and onFinally runs after
         * every value.
         */
        override suspend fun emit(value: DrawnLines) {
            try {
                val baseCapture: BaseCapture? = controller.mData.state.project.environment()
                    .currentBaseCapture()
                if (baseCapture != null) {
                    val linesStore = DataLayerRegistry.environmentData
                    Schedulers.io()
                        .scheduleDirect(SaveLinesTask(value, baseCapture, linesStore))
                    killSwitch.setHiddenPanels(ConfiguratorSettings.ConfiguratorPanel.PROJECTS)
                    if (controller.isStarted) {
                        val focusMode: Mode3d = baseCapture.associated3dMode()
                        controller.switchMode(focusMode)
                    }
                } else {
                    val exception = IllegalStateException(
                        "Cannot save the lines for this environment type : " +
                            controller.mData.state.project.environment().type().name
                    )
                    killSwitch.report(ErrorReport.forError(exception).value)
                }
            } catch (t: Throwable) {
                onError?.invoke(t)
            } finally {
                onFinally?.invoke()
            }
        }
    }

    private object ThrowableLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            // Shows the error report through the current app controller.
            AppController.current().showError(ErrorReport.forError(throwable).value)
        }
    }
    private class TimedRequest(
        private val request: PendingRequest?,
        private val controller: ConfiguratorController,
        private val duration: Long?
    ) : () -> Any? {
        /**
         * Waits 300 ms, then runs the opening on the io scheduler. The third value that
         * openWhenReady passes in is the project id.
         */
        override fun invoke(): Any {
            val delayUnit = TimeUnit.MILLISECONDS
            val delayDuration = 300L
            val timer = Completable.timer(delayDuration, delayUnit)
            val requestedAction = ActionRunnable(request, controller, duration, 3)
            return timer.andThen(Completable.fromAction(requestedAction).subscribeOn(Schedulers.io())).subscribe()
        }
    }
    private class Display3dJob(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) {
        /**
         * Collects touch snapshots from the store, and each one runs a config-point select op on
         * the presenter. Cancellation is rethrown, and any other failure is reported once and ends
         * the collection.
         */
        suspend fun run() {
            val store = Locator.store
            val flow = store.cart as Flow<ObjectTouchHandler.TouchSnapshot>
            val onError = Display3dErrorHandler(killSwitch)
            try {
                flow.collect(Display3dCollector(onError, controller))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                onError(t)
            }
        }
    }
    private class SelectionStatusSubscription(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        /**
         * Observes the selection id cache on the settings' scheduler and forwards each value to
         * the selection action.
         */
        override fun invoke(): Any {
            val selectionStatus = SelectionSet.idCache
            val selectionSubject = FlowableBridge.toFlowable(selectionStatus)
                .observeOn(killSwitch.getGlobalConfig())
            val selectionHandler = SelectionSubmitAction(controller)
            return selectionSubject.subscribe(ForwardingConsumer(selectionHandler, 2), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
        }
    }
    private class ListErrorHandler(
        private val killSwitch: ConfiguratorSettings
    ) : (Throwable) -> Unit {
        override fun invoke(updateThrowable: Throwable) {
            // Reports editor state failures through the settings.
            killSwitch.report(ErrorReport.forError(updateThrowable).value)
        }
    }

    private class ListJob(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) {
        /**
         * Collects the store's catalog flow as lists into the editor state. Cancellation is
         * rethrown, and other failures are reported.
         */
        suspend fun run() {
            val store = Locator.store
            val flow = store.catalog as Flow<List<*>>
            val onError = ListErrorHandler(killSwitch)
            try {
                flow.collect(ListCollector(onError, controller))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                onError(t)
            }
        }
    }
    private class Display3dCollector(
        private val onError: ((Throwable) -> Unit)?,
        private val controller: ConfiguratorController
    ) : FlowCollector<ObjectTouchHandler.TouchSnapshot> {
        /**
         * Each snapshot runs as a presenter op. A failure goes to onError and collection
         * continues.
         */
        override suspend fun emit(value: ObjectTouchHandler.TouchSnapshot) {
            try {
                val presenter = controller.presenter
                presenter.runControllerOp(ConfigPointSelectOp(value, presenter))
            } catch (t: Throwable) {
                onError?.invoke(t)
            }
        }
    }
    private class InfoStatusSubscription(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        /**
         * Observes the focus controller's busy flag and forwards each value to the flag handler.
         * Errors go to the error reporter.
         */
        override fun invoke(): Any {
            val infoStatus = FocusController.busyFlag
            val iFocusSubject = FlowableBridge.toFlowable(infoStatus)
                .observeOn(killSwitch.getGlobalConfig())
            val iFocusHandler = SetFlagHandler(controller)
            val iFocusErrorHandler = ErrorReporter(killSwitch)
            return iFocusSubject.subscribe(ForwardingConsumer(iFocusHandler, 7), CallbackConsumer(iFocusErrorHandler, 9), Functions.EMPTY_ACTION)
        }
    }

    internal class ViewRefreshAction(
        private val controller: ConfiguratorController
    ) : () -> Unit {
        /**
         * Refreshes the controller. LinesSaveJob runs it after each drawn-lines value.
         */
        override fun invoke() {
            controller.refresh()
        }
    }

    private class ConfiguratorRefreshAction(
        private val controller: ConfiguratorController
    ) : () -> Unit {
        /**
         * Refreshes the controller when invoked.
         */
        override fun invoke() {
            controller.refresh()
        }
    }
    private class ExceptionListenerSubscription(
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        override fun invoke(): Any {
            // Creates the shared runtime exception holder if it is missing, then reports every
            // throwable it publishes through the settings.
            var throwableSubject: LatestValueSubject<*>? = null
            try {
                // The shared runtime exception holder is created on first use
                if (RuntimeExceptions.instance == null) {
                    RuntimeExceptions.instance = RuntimeExceptions()
                }
                throwableSubject = RuntimeExceptions.instance.listener as LatestValueSubject<*>
            } catch (e: Exception) {
            }
            val exceptionSubject = FlowableBridge.toFlowable(throwableSubject!!)
                .observeOn(killSwitch.getGlobalConfig())
            val onNext = ForwardingConsumer(ErrorReporter(killSwitch), 1)
            val onError = ErrorReporter(killSwitch)
            return exceptionSubject.subscribe(onNext, CallbackConsumer(onError, 4), Functions.EMPTY_ACTION)
        }
    }
    private class QueryStatusSubscription(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        /**
         * Observes the selector's focus state and forwards each value to the toolbox selection
         * handler.
         */
        override fun invoke(): Any {
            val configStatus = ObjectSelector.focusState
            val queryStatusSubject = FlowableBridge.toFlowable(configStatus)
                .observeOn(killSwitch.getGlobalConfig())
            val queryStatusHandler = ToolboxSelectionHandler(controller)
            val queryErrorHandler = ErrorReporter(killSwitch)
            return queryStatusSubject.subscribe(ForwardingConsumer(queryStatusHandler, 6), CallbackConsumer(queryErrorHandler, 8), Functions.EMPTY_ACTION)
        }
    }
    internal class MaskCreationFailureHandler(
        private val killSwitch: ConfiguratorSettings
    ) : (Throwable) -> Unit {
        /**
         * Reports a mask-creation failure with the displayable text.
         */
        override fun invoke(throwable: Throwable) {
            val errorMessage = Model.instance().text(Strings.ERROR_MASK_CREATION)
            killSwitch.report(ErrorReport.forFailure(DisplayableException(errorMessage, throwable, 2)).value)
        }
    }

    private class LinesSaveJob(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) {
        /**
         * Collects the store's orders flow as drawn lines. Each value refreshes the controller
         * afterwards, whatever the outcome.
         */
        suspend fun run() {
            val store = Locator.store
            val flow = store.orders as Flow<DrawnLines>
            val onError = MaskCreationErrorHandler(killSwitch)
            val onFinally = ViewRefreshAction(controller)
            try {
                flow.collect(LinesSaveCollector(onError, onFinally, controller, killSwitch))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                onError(t)
            }
        }
    }
    internal class ExceptionErrorCallback(
        private val killSwitch: ConfiguratorSettings
    ) : ModelLoader.ErrorCallback {
        /**
         * Reports a model loader error through the settings.
         */
        override fun onError(e: Exception) {
            killSwitch.report(ErrorReport.forError(e).value)
        }
    }
}
