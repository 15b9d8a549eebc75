/*
 * Drives loading of a project and its parts into the 3D scene as a state machine held in state,
 * loadDepth and a FIFO of Rx loads. pendingState starts a big load in LOADING_DATA. on3dDataLoaded
 * moves to LOADING_IN_3D and calls applyProjectState, which removes or adds configurations and
 * ends in onStateLoaded. loadDepth counts additive loads still outstanding. Part edits (addPart,
 * removePart) go through enqueueLoad: only the queue head runs, and processNextQueued starts the
 * next one once it settles. Callbacks check state first and report an IllegalStateException when
 * it is not one they expect.
 */
package app.configuration

import app.command.EditorLoadCommand
import app.fragments.ConsumerAdapter as RxConsumerAdapter
import app.fragments.ConsumerAdapter as RxFunctionAdapter
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings
import source.ModelData
import source.StreamSource
import cache.ConfigurationCache
import app.camera.CameraParams
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonWriter
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.environments.EnvironmentManager
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.Capture
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import app.asset2.TypedAsset as InnerAssetFileContent
import app.scene5.AddPartState as ListPartState
import app.scene5.RemovePartState
import app.scene5.SceneContent
import app.commands.CommandAnimateLoad
import app.commands.CommandNotifyMessage
import app.flooring.PlacedItemTransform
import app.configurator3.BiFunctionAdapter
import controller.CaptureMasks
import app.configurator3.ConfiguratorController
import app.configurator3.ControllerHolder
import controller.ServerCaptureMasks
import diagnostics.DiagnosticEvent
import diagnostics.Diagnostics
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.InstanceState
import app.command2.ModelLoader
import diagnostics2.ErrorReport
import errors.ProjectStateContext
import app.furniture.link.AccessoryException
import app.furniture.link.AccessoryNoSpaceException
import app.furniture.link.FurnitureNoSpaceException
import app.error.EmptyException
import app.math.vector.Vector32
import app.gdx.texture.PixmapTextureData
import holders.ImageHelper
import actions.KindedAction as PartProgressListener
import actions.KindedCall as StateProgressListener
import app.configurator.ConfigurationHelper
import app.configurator.Downloader2
import app.configurator4.ResetAccessoryViews
import app.configurator4.ResetInAppConfig
import app.configurator4.RefreshOp
import app.caldaro.OrderType as DisplayMode
import app.caldaro.ProjectController
import app.caldaro.ProjectEditState
import render2.Renderer
import app.math.quaternion.Quaternion2
import app.error2.TypedException as TypedErrors
import coroutines.ExceptionUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnError
import io.reactivex.rxjava3.internal.operators.single.SingleMap
import io.reactivex.rxjava3.schedulers.Schedulers

@Suppress("TooManyFunctions")
class ConfiguratorModel : ControllerHolder() {
    /**
     * Keys for the controller's subscription groups: big loads register under MODELS and queued
     * part loads under PARTS. ClearModelsAction disposes both.
     */
    enum class ModelKind {
        MODELS,
        PARTS
    }

    /**
     * isOperationInProgress is false only for ABSENT and DISPLAYED. isBigLoadInProgress is true
     * for the three project-load states. The private flag marks LOADING_DATA and WAITING_FOR_3D,
     * the two states in which areProductsCurrentlyLoading looks at nextProjectState.
     */
    enum class LoadState(
        val isOperationInProgress: Boolean,
        val isBigLoadInProgress: Boolean,
        private val isPendingStateAvailable: Boolean
    ) {
        ABSENT(isOperationInProgress = false, isBigLoadInProgress = false, isPendingStateAvailable = false),
        LOADING_DATA(isOperationInProgress = true, isBigLoadInProgress = true, isPendingStateAvailable = true),
        WAITING_FOR_3D(isOperationInProgress = true, isBigLoadInProgress = true, isPendingStateAvailable = true),
        LOADING_IN_3D(isOperationInProgress = true, isBigLoadInProgress = true, isPendingStateAvailable = false),
        DISPLAYED(isOperationInProgress = false, isBigLoadInProgress = false, isPendingStateAvailable = false),
        LOADING_PART_DATA(isOperationInProgress = true, isBigLoadInProgress = false, isPendingStateAvailable = false),
        LOADING_PARTS_IN_3D(isOperationInProgress = true, isBigLoadInProgress = false, isPendingStateAvailable = false);

        /**
         * For LOADING_DATA and WAITING_FOR_3D the answer is whether the pending project has any
         * basic configuration, so loading a project without one counts as not loading products.
         * Every other state falls back to isBigLoadInProgress: true for LOADING_IN_3D, false for
         * LOADING_PART_DATA or DISPLAYED.
         */
        fun areProductsCurrentlyLoading(state: ProjectController): Boolean =
            if (isPendingStateAvailable) {
                state.nextProjectState.project.basicConfigurations().isNotEmpty()
            } else {
                isBigLoadInProgress
            }
    }

    /**
     * on3dDataLoaded branches on this value. LOADED applies the pending state at once, while
     * NOT_LOADED parks the model in WAITING_FOR_3D. reset puts it back to NOT_LOADED.
     */
    enum class DataState {
        NOT_LOADED,
        LOADED
    }

    /**
     * Turns the path strings returned by the file layer back into File objects. loadModels uses it
     * to find the json, bin and pack files extracted into the temp directory.
     */
    fun listFilesWithExtension(dir: File, extension: String): List<File> =
        Model.files().listFiles(dir.absolutePath, extension).map { File(it) }

    /**
     * Shared error path for part loads and unloads. Every part is reported to the project
     * controller with an error action picked from in3d and unload. The part state is recomputed if
     * a part operation is under way. Unless silent, the user then sees an error report whose text
     * depends on the error's type.
     */
    fun notifyPartsError(
        controller: ConfiguratorController,
        error: Throwable,
        instanceId: Long,
        parts: List<BasePart<*, *>>,
        item: PartChooserItem?,
        in3d: Boolean,
        unload: Boolean,
        silent: Boolean
    ) {
        // May be null when the instance is not in the project; it is passed on to onPartAction as
        // is.
        val structure = controller.projectController.projectState.findConfiguration(instanceId)

        for (p in parts) {
            // Notify the project controller
            controller.projectController.onPartAction(
                when {
                    // Example: in3d = true and unload = false give LOADING_IN_3D_ERROR. Both false
                    // give LOADING_FROM_CACHE_ERROR, the case onPartLoadError uses.
                    in3d && unload -> ProjectController.PartAction.UNLOADING_IN_3D_ERROR
                    in3d -> ProjectController.PartAction.LOADING_IN_3D_ERROR
                    unload -> ProjectController.PartAction.UNLOADING_FROM_CACHE_ERROR
                    else -> ProjectController.PartAction.LOADING_FROM_CACHE_ERROR
                },
                structure,
                p,
                item
            )
        }

        // Only the part states are recomputed. A big load in progress keeps its state, so a part
        // error cannot end it.
        when (state) {
            LoadState.LOADING_PART_DATA, LoadState.LOADING_PARTS_IN_3D -> refreshStateFromParts(controller)
            else -> Unit
        }

        // Silent errors still update the part events and state above; they only skip the report
        // and the panel change below.
        if (silent) {
            return
        }

        val errorReport = ErrorReport.withText(error)
        errorReport.withParts(parts)
        // Branches are tested in order, so an error matching several gets the first text. The
        // EmptyException test compares exact classes, so a subclass of it falls through to the
        // later branches.
        val message = when {
            error is AccessoryException -> Model.instance().text(Strings.ERROR_ON_ACCESSORY)
            // The report is logged silently, and the no-room text is still set and sent.
            error is AccessoryNoSpaceException -> {
                errorReport.silent()
                Model.instance().text(Strings.ERROR_ON_ACCESSORY_NO_ROOM)
            }
            error.javaClass == EmptyException::class.java -> Model.instance().text(Strings.ERROR_ON_ELEMENT_DOWNLOAD)
            TypedErrors.isInstanceOf(error) -> Model.instance().text(Strings.ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE)
            else -> Model.instance().text(Strings.ERROR_ON_ELEMENT)
        }
        errorReport.state.message = message
        AppController.get().showError(errorReport.state)
        AppController.get().setHiddenPanels(ConfiguratorSettings.ConfiguratorPanel.PART_CHOOSER_SELECTION)
    }

    /**
     * Number of additive 3D loads started by applyProjectState and not yet settled. onStateLoaded
     * and onLoadFailed decrement it. The end-of-load steps (recomputing the state, onLoadingEnded)
     * run only once it is zero or below.
     */
    var loadDepth = 0
    /**
     * FIFO of part loads paired with their optional completion tasks. The running load stays at
     * the head until processNextQueued removes it, so a size of one right after offer means
     * nothing else is running. Pairs compare by both members, which lets processNextQueued find
     * the finished entry.
     */
    val pendingQueue = ConcurrentLinkedQueue<androidx.core.util.Pair<Single<*>, (() -> Unit)?>>()
    /**
     * Current step of the load state machine. Most entry points branch on it and reject the states
     * they do not expect.
     */
    var state = LoadState.ABSENT
    var dataState = DataState.NOT_LOADED

    /** Shows [photo] on the scene as the photo of [capture], seen from its camera. */
    fun showCapturePhoto(capture: BaseCapture, photo: String) {
        // The transform's fields carry the capture camera: rotation holds the view direction,
        // opacity the field of view and scale the up vector, with the photo as its material.
        val camera = PlacedItemTransform()
        val cameraDirection = capture.cameraDirection
        camera.rotation = Vector32(cameraDirection.x, cameraDirection.y, cameraDirection.z)
        camera.opacity = capture.fov
        val cameraPosition = capture.cameraPosition
        camera.position = Vector32(cameraPosition.x, cameraPosition.y, cameraPosition.z)
        val cameraUp = capture.cameraUp
        camera.scale = Vector32(cameraUp.x, cameraUp.y, cameraUp.z)
        camera.material = PixmapTextureData(Pixmap(FileHandle(photo)))
        // Filled under the lock the render loop takes its commands with.
        synchronized(ModelLoader::class.java) {
            CommandNotifyMessage().apply {
                message = camera
                onDone = null
                onError = null
            }
        }
    }

    fun applyCapture(capture: BaseCapture) {
        // An invalid mask passes null for the user mask instead of an image.
        val value = if (capture.mask().isValid) capture.mask().maskAsImage else null
        ImageHelper.set(CaptureMasks.userMask, value)
    }

    /**
     * The listener's onLoadingEnded is called every time, but the part state is recomputed only
     * when no additive load is outstanding, so a removal failing during a big load leaves the
     * big-load state in place.
     */
    fun onRemoveError(controller: ConfiguratorController, error: Throwable) {
        if (loadDepth <= 0) {
            refreshStateFromParts(controller)
        }
        controller.mData.listener.onLoadingEnded()

        val sink = AppController.get()
        val reportState = ErrorReport.withText(error).state
        reportState.message = Model.instance().text(Strings.ERROR_ON_MODEL_REMOVE)
        sink.showError(reportState)
    }

    /**
     * With additive loads still outstanding, the state is set back to LOADING_IN_3D and the
     * listener is not told that loading ended, leaving that to the remaining loads. At depth zero
     * or below, the state is recomputed from the parts and loading ends.
     */
    fun onModelLoadError(controller: ConfiguratorController, error: Throwable, message: Strings) {
        var msg = message
        if (loadDepth <= 0) {
            refreshStateFromParts(controller)
            controller.mData.listener.onLoadingEnded()
        } else {
            state = LoadState.LOADING_IN_3D
        }
        // A FurnitureNoSpaceException replaces the caller's message with the no-room text.
        if (error is FurnitureNoSpaceException) {
            msg = Strings.ERROR_ON_MODEL_NO_ROOM
        }
        runWithController(ErrorDisplayAction(error, msg))
        controller.scripts.logError(error)
    }

    /**
     * Failure path of an additive load. The depth is decremented before onModelLoadError so that
     * it sees the remaining count. Example: with one load outstanding, 1 becomes 0, so the state
     * is recomputed and loading ends.
     */
    fun onLoadFailed(
        controller: ConfiguratorController,
        error: Throwable,
        message: Strings,
        pending: ProjectEditState,
        keptConfigs: List<Configuration>
    ) {
        --loadDepth

        onModelLoadError(controller, error, message)

        // The pending state is still committed. A failed commit is only shown, and the kept
        // configurations are handled regardless.
        try {
            controller.projectController.commitState(pending)
        } catch (e: Exception) {
            AppController.get().showError(ErrorReport.of(e).state)
        }

        // keptConfigs holds the copy of the old room taken by applyProjectState. For each room in
        // it, the current project's room is hidden before the kept configurations are added back.
        for (config in keptConfigs) {
            if (config.isRoom) {
                controller.projectController.projectState.project.hideRoomConfiguration()
            }
        }

        if (keptConfigs.isNotEmpty()) {
            controller.addConfigurations(keptConfigs)
        }
    }

    /**
     * Completion of a part add. Theme loading ends when the chooser item was a theme, and each
     * part is marked ADDED. The configuration is stored in ConfigurationCache and its change is
     * notified. The state is then recomputed and becomes DISPLAYED once no cache or 3D part event
     * is left.
     */
    fun onPartAdded(
        controller: ConfiguratorController,
        instanceId: Long,
        parts: List<BasePart<*, *>>,
        item: PartChooserItem?
    ) {
        when (state) {
            LoadState.LOADING_PART_DATA, LoadState.LOADING_PARTS_IN_3D -> {
                val structure = controller.projectController.projectState.findConfiguration(instanceId)
                if (structure != null && item != null && item.type() == PartChooserItem.PartChooserItemType.THEME_ITEM) {
                    structure.themeInstance().endLoadingFor(item.theme())
                }
                for (p in parts) {
                    controller.projectController.onPartAction(
                        ProjectController.PartAction.ADDED,
                        structure,
                        p,
                        item
                    )
                }

                // Notify to caches
                controller.projectController.projectState.findConfiguration(instanceId)?.let {
                    ConfigurationCache.get().put(it)
                }
                structure?.let(controller.projectController::notifyConfigurationChanged)
                refreshStateFromParts(controller)
                controller.presenter.runWithController(ResetAccessoryViews(controller.presenter))
            }
            else -> AppController.get().showError(
                ErrorReport
                    .of(IllegalStateException("ConfiguratorModel.onPartDisplayed() called when 3D state = $state"))
                    .apply { withParts(parts) }
                    .state
            )
        }
    }

    /**
     * Completion of a big load or of one of its additive steps, with the depth decremented first.
     * In LOADING_DATA the state is replaced at once. In LOADING_IN_3D the end-of-load steps wait
     * for depth zero or below. Any other state is reported as an error.
     */
    fun onStateLoaded(controller: ConfiguratorController, projectState: ProjectEditState) {
        val recorder = Diagnostics.recorder
        // With timing enabled, this is the end of the 3D load, so the recorder is stopped and
        // flushed here.
        if (ExceptionUtils.timingEnabled) {
            recorder.mark(DiagnosticEvent.MODEL3D_LOAD_END)
            recorder.stop()
            recorder.flush()
        }

        --loadDepth

        when (state) {
            LoadState.LOADING_DATA -> {
                controller.projectController.replaceState(projectState)
                controller.projectController.updateLoadMode(ProjectEditState.ProjectOperation.IDLE)
                state = LoadState.LOADING_DATA
            }
            LoadState.LOADING_IN_3D -> {
                // Example: with two additive loads outstanding, the first completion leaves depth
                // 1 and keeps LOADING_IN_3D. The second brings it to 0, recomputes the state from
                // the parts and sets the load mode to IDLE.
                if (loadDepth <= 0) {
                    refreshStateFromParts(controller)
                    controller.projectController.updateLoadMode(ProjectEditState.ProjectOperation.IDLE)
                } else {
                    state = LoadState.LOADING_IN_3D
                }

                if (loadDepth <= 0) {
                    controller.mData.listener.onLoadingEnded()
                }

                // POIC starts as wanted only when isPOICAtStartupEnabled is set and the operation
                // is clean or a replacement. It is then vetoed for display mode NONE or IN_APP, or
                // when the single configuration's banner is on without the accessory chooser.
                // Example: a mode other than NONE or IN_APP, banner enabled, chooser hidden gives
                // false; with the chooser shown, true. With no single configuration, the flag
                // stays true.
                var showPoic = ModelConfiguration.isPOICAtStartupEnabled &&
                    (projectState.operation.isClean || projectState.operation.isReplacement)
                if (showPoic) {
                    val displayMode = projectState.resolveDisplayMode()
                    if (displayMode != DisplayMode.NONE) {
                        val configuration = projectState.getSingleConfiguration()
                        if (configuration != null) {
                            if (displayMode != DisplayMode.IN_APP) {
                                val bannerMode: TopBannerMode = TopBannerRecap.bannerMode(configuration)
                                if (bannerMode.isBannerEnabled && !bannerMode.displayAccessoryChooser) {
                                    showPoic = false
                                }
                            } else {
                                showPoic = false
                            }
                        }
                    } else {
                        showPoic = false
                    }
                }
                when {
                    // The first matching branch wins. POIC takes precedence, and the load command
                    // otherwise applies only to an initial state in a mode that does not use the
                    // camera.
                    showPoic -> {
                        CommandAnimateLoad().apply {
                            animated = true
                            scaleFactor = 0
                            resetScene = false
                        }
                        // Registered under a fixed key instead of being run inline.
                        // PoicEnablingAction subscribes a zero-delay timer on the IO scheduler
                        // that calls setPoicEnabled(true).
                        controller.subscriptions.register("POIC_ENABLING_STARTUP", PoicEnablingAction(controller))
                    }
                    !controller.projectController.mode3d.useCamera() && projectState.isInitial -> {
                        // The screenshot generator gets the same settings as the POIC branch.
                        // Otherwise the command is not animated and has resetScene set.
                        if (ModelConfiguration.isScreenshotGenerator) {
                            CommandAnimateLoad().apply {
                                animated = true
                                scaleFactor = 0
                                resetScene = false
                            }
                        } else {
                            CommandAnimateLoad().apply {
                                animated = false
                                scaleFactor = 10
                                resetScene = true
                            }
                        }
                    }
                }

                controller.projectController.replaceState(projectState)
                controller.arPresenter.runWithController(TutorialCheckAction(controller.arPresenter, true))
            }
            else -> AppController.get().showError(
                ErrorReport.of(IllegalStateException("ConfiguratorModel.onStateLoaded() called when model state = $state")).state
            )
        }
    }

    /**
     * Cache-level part events win over 3D ones. Example: one LOADING_FROM_CACHE and one
     * LOADING_IN_3D event give LOADING_PART_DATA. An UNLOADING_FROM_3D event alone gives
     * LOADING_PARTS_IN_3D. No such events, or an empty map, give DISPLAYED. It overwrites any
     * big-load state, so callers guard it with loadDepth or the current state.
     */
    fun refreshStateFromParts(controller: ConfiguratorController) {
        val hasParts = controller.projectController.partEvents.values.asSequence().flatMap { it.asSequence() }.any {
            it.type == ProjectController.PartEventType.LOADING_FROM_CACHE || it.type == ProjectController.PartEventType.UNLOADING_FROM_CACHE
        }
        state = if (hasParts) {
            LoadState.LOADING_PART_DATA
        } else {
            when {
                controller.projectController.partEvents.values.asSequence()
                    .flatMap { it.asSequence() }.any {
                        it.type == ProjectController.PartEventType.LOADING_IN_3D ||
                            it.type == ProjectController.PartEventType.UNLOADING_FROM_3D
                    } ->
                    LoadState.LOADING_PARTS_IN_3D
                else -> LoadState.DISPLAYED
            }
        }
    }

    /**
     * Unlike cancelAll, this also clears dataState, loadDepth and the controller. cancelAll comes
     * first because it passes ClearModelsAction to runWithController before the controller is
     * dropped.
     */
    fun reset() {
        cancelAll()
        dataState = DataState.NOT_LOADED
        state = LoadState.ABSENT
        loadDepth = 0
        controller = null
    }

    /**
     * Adds a loading operation to the pending operation FIFO
     * If this is the only operation in the queue, it will be executed immediately
     * When complete, run the on-complete task and pick up the next operation in the queue if any
     */
    fun enqueueLoad(controller: ConfiguratorController, load: Single<*>, onComplete: (() -> Unit)?) {
        pendingQueue.offer(androidx.core.util.Pair(load, onComplete))
        if (pendingQueue.size == 1) {
            startLoad(controller, load, onComplete)
        }
    }

    /**
     * Wraps one load so that, however it settles, onComplete runs and processNextQueued is called
     * for the next load. The subscription is registered under PARTS, where ClearModelsAction can
     * dispose it.
     */
    fun startLoad(controller: ConfiguratorController, load: Single<*>, onComplete: (() -> Unit)?) {
        val completeTasks = mutableListOf<() -> Unit>({
            // Receives the same load and onComplete instances that were queued, so the pair
            // compares equal and is found for removal.
            processNextQueued(this, controller, load, onComplete)
        })
        val runComplete = RunAllOnceAction(completeTasks)
        val finishTasks = mutableListOf<() -> Unit?>(NullableInvokeAction(onComplete))
        val runFinish = RunAllAction(finishTasks)
        controller.subscriptions.register(
            ModelKind.PARTS,
            ChainedLoadAction(load, runFinish, runComplete, finishTasks)
        )
    }

    /**
     * True only when both the old and the new project have a room, the 3D mode displays rooms and
     * the new operation is additive. applyProjectState then treats the old room as one to replace.
     */
    fun isRoomConfigurationAdditive(
        mode3d: Mode3d,
        old: ProjectEditState,
        new: ProjectEditState
    ): Boolean {
        val room = new.project.roomConfiguration(false)
        return old.project.roomConfiguration(false) != null &&
            mode3d.displayRoomConfiguration() &&
            new.operation.isAdditive &&
            room != null
    }

    /**
     * Every queued completion task runs, including the running one, since it stays at the head.
     * Because the queue is cleared before the subscriptions are disposed, a disposed load's
     * finally step that reaches processNextQueued finds no pair to remove and starts nothing.
     * loadDepth and dataState are kept; reset clears them.
     */
    fun cancelAll() {
        for (queued in pendingQueue) {
            queued.second?.invoke()
        }
        pendingQueue.clear()
        runWithController(ClearModelsAction)
        Downloader2.resetExecutor()
        state = LoadState.ABSENT
    }

    /**
     * Prepares each model's primary shape for the renderer. When the scripts give an empty-model
     * path, every furniture and accessory model gets that model as its shape first, so the format
     * handling below sees the replacement. A bm3 asset is a zip extracted to the temp directory
     * and turned into ModelData. An i3db asset is read whole into memory. Other assets are left
     * untouched. Failures propagate to the caller.
     */
    @Throws(IOException::class)
    fun loadModels(controller: ConfiguratorController, items: List<Model3D>) {
        val path = controller.scripts.getEmptyModelPath()
        if (path != null) {
            val emptyModel = File(path)
            for (model in items) {
                when (model.type) {
                    Model3D.Type.furniture, Model3D.Type.accessory -> model.primaryShape = InnerAssetFileContent.modelAsset<Any>(emptyModel.absolutePath, null, false)
                    else -> Unit
                }
            }
        }

        for (imf in items) {
            val asset = imf.primaryShape ?: continue
            val extension = ExceptionUtils.extensionOf(asset.name)
            if (extension == "bm3") {
                val data = ModelData<Renderer>()
                val tmpDir = File(Model.files().directoryFor(DirectoryType.TEMP))
                val path1: String = asset.name
                val outputDir = tmpDir.absolutePath
                val outputFolder = File(outputDir)
                if (!outputFolder.exists()) {
                    outputFolder.mkdirs()
                }
                // Every entry's canonical path must equal this folder or start with it plus a
                // separator; the separator keeps a sibling folder with a longer name from passing.
                // An entry such as ../x resolves outside and throws SecurityException before
                // anything is written.
                val canonicalPath = File(outputDir).canonicalPath
                val zipIs = ZipInputStream(FileInputStream(path1))
                try {
                    var entry: ZipEntry? = zipIs.nextEntry
                    while (entry != null) {
                        val filePath: String = entry.name
                        val newFile = File(outputDir + File.separator + filePath)
                        val destinationPath = newFile.canonicalPath
                        if (destinationPath != canonicalPath &&
                            !destinationPath.startsWith(canonicalPath + File.separator)
                        ) {
                            throw SecurityException(
                                "Trying to unzip a file outside the required directory: " + newFile.canonicalPath
                            )
                        }
                        // A directory entry only creates its directory. An existing directory is
                        // accepted, and a failed mkdirs throws.
                        if (entry.isDirectory) {
                            if (!newFile.isDirectory && !newFile.mkdirs()) {
                                throw IOException("Cannot create directory : " + newFile.absolutePath)
                            }
                            entry = zipIs.nextEntry
                            continue
                        }
                        // Parent folders are created as needed, since a file entry can come before
                        // its directory entry or have none.
                        val parentFile = newFile.parentFile
                        if (!parentFile.exists() && !parentFile.mkdirs()) {
                            throw IOException("Cannot create directory : " + parentFile.absolutePath)
                        }
                        FileOutputStream(newFile).use { fos ->
                            zipIs.copyTo(fos)
                        }
                        entry = zipIs.nextEntry
                    }
                } finally {
                    zipIs.closeEntry()
                    zipIs.close()
                }

                // The lookups cover the whole temp directory. The first json and the first pack
                // found are used, along with every bin file. A missing json or no bin file throws
                // IllegalArgumentException with what was found.
                val jsonFile = listFilesWithExtension(tmpDir, "json").firstOrNull()
                val binFiles = listFilesWithExtension(tmpDir, "bin")
                val packFile = listFilesWithExtension(tmpDir, "pack").firstOrNull()

                if (jsonFile == null || binFiles.isEmpty()) {
                    throw IllegalArgumentException("Missing files for bm3 : json : ${jsonFile != null} bin : ${binFiles.size}")
                }

                val json = JsonReader().parse(FileHandle(jsonFile)).prettyPrint(JsonWriter.OutputType.json, 0)
                val binMap = LinkedHashMap<String, Int>()
                // Indexes follow listing order, with the pack after the bins. Example: a.bin,
                // b.bin and a pack give binMap {a.bin: 0, b.bin: 1}, packIndex 2 and three streams
                // in that order.
                var index = -1
                val streams = mutableListOf<ByteArrayInputStream>().apply {
                    for (bin in binFiles) {
                        add(ByteArrayInputStream(bin.readBytes()))
                        binMap[bin.name] = ++index
                    }
                    if (packFile != null) {
                        add(ByteArrayInputStream(packFile.readBytes()))
                        data.packIndex = ++index
                    }
                }
                data.streams = streams.toTypedArray()
                data.json = json
                data.binIndexes = binMap

                @Suppress("UNCHECKED_CAST")
                val content = asset as InnerAssetFileContent<Any>
                // The new asset keeps the old name, content and persistence but carries the
                // ModelData, typed as Renderer.
                imf.primaryShape = InnerAssetFileContent(
                    asset.name,
                    data,
                    content.content,
                    Renderer::class.java,
                    content.persistent
                )

                // The temp directory is deleted after each bm3 asset, so the next one extracts
                // into a new folder and its lookups do not see this asset's files.
                Model.files().delete(tmpDir.absolutePath)
                continue
            }
            if (extension == "i3db") {
                val file = File(asset.name)
                // An unreadable i3db file is rethrown as IllegalArgumentException with the
                // IOException as its cause. The stream source also gets the file's parent folder
                // path.
                val stream = try {
                    ByteArrayInputStream(file.readBytes())
                } catch (io: IOException) {
                    throw IllegalArgumentException("Cannot read i3db file", io)
                }
                val bundle = StreamSource<Renderer>(file.parentFile.absolutePath, stream)
                @Suppress("UNCHECKED_CAST")
                val content = asset as InnerAssetFileContent<Any>
                imf.primaryShape = InnerAssetFileContent(
                    asset.name,
                    bundle,
                    content.content,
                    Renderer::class.java,
                    content.persistent
                )
            }
        }
    }

    /**
     * Applies a loaded project state in stages. It settles the 3D mode, possibly switching and
     * returning early, then refreshes the capture background and removes the configurations being
     * replaced. Finally it loads the added models and parametrics. Completion comes through
     * onStateLoaded, called directly or through the callbacks given to ModelLoader.
     */
    fun applyProjectState(controller: ConfiguratorController, projectState: ProjectEditState) {
        controller.presenter.setEnabled(false)
        val presenter = controller.presenter
        presenter.setLoading(false)
        controller.projectController.updateLoadMode(projectState.operation)
        // An explicit display mode wins. Otherwise a clean operation resolves a mode and keeps it
        // for capture, ROOM_3D and draft environments; captures also force a capture reload. For
        // other environments the mode is dropped unless the current or the resolved mode needs a
        // specific environment. A non-clean operation resolves a mode only for a white page draft.
        var mode3d: Mode3d? = projectState.displayMode
        if (mode3d == null) {
            if (projectState.operation.isClean) {
                mode3d = ConfigurationHelper.resolveMode3d(projectState)
                when (projectState.project.environment().type()) {
                    EnvironmentType.SERVER_CAPTURE, EnvironmentType.USER_CAPTURE, EnvironmentType.WHITEPAGE_CAPTURE ->
                        controller.projectController.forceCaptureReload = true
                    EnvironmentType.ROOM_3D, EnvironmentType.WHITEPAGE_DRAFT -> Unit
                    else -> if (!controller.projectController.mode3d.needsSpecificEnvironment() &&
                        !mode3d.needsSpecificEnvironment()
                    ) {
                        mode3d = null
                    }
                }
            } else {
                mode3d = if (projectState.project.environment().type() == EnvironmentType.WHITEPAGE_DRAFT) {
                    ConfigurationHelper.resolveMode3d(projectState)
                } else {
                    null
                }
            }
        }
        if (mode3d != null) {
            val projectController = controller.projectController
            // A mode change parks the state as pending and returns. on3dDataLoaded resumes it once
            // the new mode's scene is ready. The mode stays on the state, so that the resumed pass
            // keeps it (applyTo clears it once the state is applied).
            if (mode3d != projectController.mode3d) {
                state = LoadState.WAITING_FOR_3D
                projectController.nextProjectState = projectState
                controller.switchMode(mode3d)
                return
            }
        }

        // The capture background is touched only for clean operations or ones that leave furniture
        // alone, and only in a mode that displays captures.
        if ((projectState.operation.isClean || !projectState.operation.changesFurnitures()) &&
            controller.projectController.mode3d.displayCapture()
        ) {
            // displayCapture() is already true here, so useCurrent reduces to not forcing a
            // reload. A forced reload leaves currentCapture null, which makes photoChanged true
            // and reshows the photo.
            val useCurrent = controller.projectController.mode3d.displayCapture() &&
                !controller.projectController.forceCaptureReload
            val currentEnvironment: EnvironmentManager = controller.projectController.projectState.project.environment()
            val newEnvironment: EnvironmentManager = projectState.project.environment()
            val currentCapture: Capture?
            val currentMask: BaseCapture.Mask?
            if (useCurrent) {
                currentCapture = currentEnvironment.currentCapture()
                currentMask = if (currentCapture != null) {
                    when (currentEnvironment.type()) {
                        EnvironmentType.USER_CAPTURE, EnvironmentType.WHITEPAGE_CAPTURE ->
                            (currentCapture as BaseCapture).mask()
                        else -> null
                    }
                } else {
                    null
                }
            } else {
                currentCapture = null
                currentMask = null
            }
            // A server environment uses its capture(), a user environment the first of its
            // captures, and a white page environment its capture(). Other environments have none.
            val captureToLoad: Capture? = when (newEnvironment.type()) {
                EnvironmentType.SERVER_CAPTURE -> newEnvironment.serverCaptures().capture()
                EnvironmentType.USER_CAPTURE -> newEnvironment.userCaptures().first()
                EnvironmentType.WHITEPAGE_CAPTURE -> newEnvironment.whitePageCaptures().capture()
                else -> null
            }
            // A capture without a displayable photo is reported, and the camera is left as it was.
            // The white page editor shows its draft's photo.
            if (newEnvironment.type() == EnvironmentType.WHITEPAGE_DRAFT) {
                EditorLoadCommand(1).path = newEnvironment.whitePageDraft().mainPhoto()
            } else if (captureToLoad?.photoToDisplay() == null) {
                controller.handleError(IllegalStateException("Invalid project capture"))
            } else {
                val photoChanged = !(currentCapture != null &&
                    androidx.core.util.ObjectsCompat.equals(captureToLoad?.photoToDisplay(), currentCapture.photoToDisplay()))
                // A server capture is applied directly as camera settings and yields null, so the
                // photo and mask step below handles only user and white page captures. A failure
                // while building the camera is reported, and the state is still applied.
                val baseCaptureToLoad: BaseCapture? = when (newEnvironment.type()) {
                    EnvironmentType.SERVER_CAPTURE -> {
                        val serverCamera = CameraParams()
                        val serverCapture = captureToLoad as ServerCapture
                        try {
                            serverCamera.width = serverCapture.focalLength().toFloat()
                            serverCamera.height = serverCapture.sensorHeight().toFloat()
                            val position = serverCapture.position()
                            serverCamera.offset = Vector32(position.x, position.y, position.z)
                            val rotation = serverCapture.rotation()
                            serverCamera.state = Quaternion2(rotation.x, rotation.y, rotation.z, rotation.w)
                            val photo = serverCapture.photoToDisplay()!!
                            serverCamera.surface = PixmapTextureData(Pixmap(FileHandle(photo)))
                            ModelLoader.applyCameraSettings(serverCamera)
                            ImageHelper.set(ServerCaptureMasks.mask, null)
                            controller.projectController.forceCaptureReload = false
                        } catch (e: Exception) {
                            onModelLoadError(controller, e, Strings.ERROR_PROJECT_INVALID)
                        }
                        null
                    }
                    EnvironmentType.USER_CAPTURE -> captureToLoad as BaseCapture
                    EnvironmentType.WHITEPAGE_CAPTURE -> captureToLoad as BaseCapture
                    else -> null
                }
                if (baseCaptureToLoad != null) {
                    // Example: the same photo, an equal mask and no forced reload mean nothing is
                    // redone. A changed mask alone reshows both the photo and the mask.
                    if (photoChanged || !androidx.core.util.ObjectsCompat.equals(baseCaptureToLoad.mask(), currentMask)) {
                        try {
                            showCapturePhoto(baseCaptureToLoad, baseCaptureToLoad.photoToDisplay()!!)
                            applyCapture(baseCaptureToLoad)
                            controller.projectController.forceCaptureReload = false
                        } catch (e: Exception) {
                            onModelLoadError(controller, e, Strings.ERROR_PROJECT_INVALID)
                        }
                    }
                }
            }
        }
        try {
            // A missing scene view is reported, but application continues. The screen's view of the
            // configurator is the controller that the screen started (HomeScreen drives its lifecycle).
            check(controller.isStarted)
        } catch (e: Exception) {
            onModelLoadError(controller, e, Strings.ERROR_PROJECT_INVALID)
        }

        // replacingAll is true for a furniture-changing operation that is not additive. Removal
        // then leaves completion to the last removal's callback, and the method returns.
        val replacingAll: Boolean
        if (!projectState.operation.changesFurnitures()) {
            replacingAll = false
        } else {
            val toRemove = ArrayList<Configuration>()
            replacingAll = !projectState.operation.isAdditive
            // A clean operation removes every current configuration. Otherwise only the current
            // room is removed, and only when the new state replaces it additively. Negative
            // operations add their listed configurations.
            if (projectState.operation.isClean) {
                toRemove.addAll(controller.projectController.projectState.project.allConfigurations())
            } else {
                val room = controller.projectController.projectState.project.roomConfiguration(false)
                if (room != null) {
                    val projectController = controller.projectController
                    if (isRoomConfigurationAdditive(projectController.mode3d, projectController.projectState, projectState)) {
                        toRemove.add(room)
                    }
                }
            }
            if (projectState.operation.isNegative) {
                toRemove.addAll(projectState.configurationsToRemove)
            }
            val replacement = projectState.operation.isReplacement
            if (toRemove.isNotEmpty()) {
                val size = toRemove.size
                // Only the last removal carries PendingStateRunnable; earlier ones just record
                // their id in pendingConfigurations. Example: three configurations give two
                // recorded ids and one PendingStateRunnable on the third.
                for (i in 0 until size) {
                    val instanceId = toRemove[i].instanceId()
                    if (i == toRemove.size - 1) {
                        ModelLoader.loadTexture(
                            null, instanceId, -1L, replacement,
                            PendingStateRunnable(projectState, instanceId, replacingAll, this, controller),
                            ConfigurationErrorCallback(this, controller, 0)
                        )
                    } else {
                        ModelLoader.loadTexture(
                            null, instanceId, -1L, replacement,
                            ModelLoader.CompletionCallback { projectState.pendingConfigurations.add(instanceId) },
                            ConfigurationErrorCallback(this, controller, 1)
                        )
                    }
                }
            } else if (replacingAll) {
                // With nothing to remove, a full replacement completes at once. onStateLoaded
                // still decrements loadDepth.
                onStateLoaded(controller, projectState)
            }
        }
        if (replacingAll) {
            return
        }

        val recorder = Diagnostics.recorder
        if (ExceptionUtils.timingEnabled) {
            recorder.mark(DiagnosticEvent.MODEL3D_LOAD_START)
        }
        // Only an additive operation that changes furniture loads models here. Any other operation
        // is already complete and goes straight to onStateLoaded.
        if (projectState.operation.isAdditive && projectState.operation.changesFurnitures()) {
            val content = controller.projectController.sceneLoader
            if (content.hasModels || content.hasParametrics) {
                // maxOf clamps a negative depth first, which onStateLoaded can leave when it is
                // reached without an increment. Example: -1 becomes 1, not 0.
                loadDepth = maxOf(0, loadDepth) + 1
                val keptConfigs = ArrayList<Configuration>()
                val projectController = controller.projectController
                // When the additive state brings a different room, a copy of the current room is
                // kept and handed to the error callbacks.
                if (isRoomConfigurationAdditive(projectController.mode3d, projectController.projectState, projectState)) {
                    val room = controller.projectController.projectState.project.roomConfiguration(false)!!
                    if (room != projectState.project.roomConfiguration(false)) {
                        val roomCopy = controller.projectController.projectState.project.roomConfiguration(false)!!.copy()
                        keptConfigs.add(roomCopy)
                    }
                }
                if (content.hasModels) {
                    val replacement = projectState.operation.isReplacement
                    // The model load gets the progress listener only when there are no
                    // parametrics. Otherwise the parametric completion calls onStateLoaded, so
                    // completion is reported from one place.
                    val progress = if (content.hasParametrics) null else InitialLoadAction(this, controller, projectState)
                    try {
                        loadModels(controller, content.models)
                    } catch (e: Exception) {
                        val failedState = projectState.copy()
                        for (configuration in failedState.project.allConfigurations()) {
                            failedState.project.removeConfiguration(configuration.instanceId())
                        }
                        onStateLoaded(controller, failedState)
                        onModelLoadError(controller, e, Strings.ERROR_ON_MODEL)
                        return
                    }
                    ModelLoader.loadModels3D(
                        content.models,
                        replacement,
                        if (progress != null) StateProgressListener(progress, 2) else null,
                        ReplacementErrorCallback(this, controller, projectState, keptConfigs, 0)
                    )
                }
                if (content.hasParametrics) {
                    ModelLoader.loadModelParams(
                        content.parametricModels,
                        ModelLoader.CompletionCallback { onStateLoaded(controller, projectState) },
                        ReplacementErrorCallback(this, controller, projectState, keptConfigs, 1)
                    )
                }
            } else {
                onStateLoaded(controller, projectState)
            }
            return
        }
        onStateLoaded(controller, projectState)
    }

    /**
     * A cache-level load error that is never silent: reported as LOADING_FROM_CACHE_ERROR and
     * always shown.
     */
    fun onPartLoadError(
        controller: ConfiguratorController,
        error: Throwable,
        instanceId: Long,
        list: List<BasePart<*, *>>,
        item: PartChooserItem?
    ) = notifyPartsError(controller, error, instanceId, list, item, false, false, false)

    /**
     * Starts a big load. A load already in LOADING_DATA or LOADING_IN_3D is cancelled and its
     * loading ended first. The new state is stored as nextProjectState and as the error context,
     * the model moves to LOADING_DATA, and PrepareModelLoadAction is registered under MODELS.
     */
    fun pendingState(pendingState: ProjectEditState) {
        runWithController { controller ->
            when (state) {
                LoadState.LOADING_DATA, LoadState.LOADING_IN_3D -> {
                    cancelAll()
                    controller.mData.listener.onLoadingEnded()
                }
                else -> Unit
            }
            controller.projectController.nextProjectState = pendingState
            ErrorReport.setContext(ProjectStateContext(pendingState))
            // An additive load in a mode that does not show rooms has its room hidden before
            // loading starts.
            if (pendingState.operation.isAdditive && !controller.projectController.mode3d.displayRoomConfiguration()) {
                pendingState.project.hideRoomConfiguration()
            }
            state = LoadState.LOADING_DATA
            controller.mData.listener.onLoadingStarted()
            val recorder = Diagnostics.recorder
            if (ExceptionUtils.timingEnabled) {
                recorder.mark(DiagnosticEvent.MODEL3D_PREPARATION_START)
            }
            controller.subscriptions.register(ModelKind.MODELS, PrepareModelLoadAction(this, pendingState, controller))
        }
    }

    companion object {
        @JvmStatic
        fun addPart(
            model: ConfiguratorModel,
            controller: ConfiguratorController,
            command: ListPartState,
            partsSupplier: () -> Any?,
            list: List<PartInstance>
        ) {
            // Accepted only in DISPLAYED or a part state. During a big load it becomes an error
            // reported for the part, or for no part when the command has none.
            val p = command.part
            when (model.state) {
                LoadState.DISPLAYED, LoadState.LOADING_PART_DATA, LoadState.LOADING_PARTS_IN_3D -> {
                    model.state = LoadState.LOADING_PART_DATA
                    if (p != null) {
                        controller.projectController.onPartAction(
                            ProjectController.PartAction.WILL_LOAD_FROM_CACHE,
                            command.originalConfig,
                            p,
                            command.chooserItem
                        )
                    } else {
                        controller.projectController.onElementAction(
                            ProjectController.PartAction.WILL_LOAD_FROM_CACHE,
                            command.originalConfig,
                            command.chooserItem
                        )
                    }
                    // buf starts with the part and is shared by the parts chain and its callbacks.
                    // When there is a part, its data task is queued before the parts chain, so the
                    // FIFO runs it first.
                    val buf = LinkedHashSet<BasePart<*, *>>()
                    if (p != null) {
                        buf.add(p)
                        val partDataTask = LinkedPartsSubscriber(command, controller, p, list, model)
                        model.enqueueLoad(controller, Single.create(partDataTask), null)
                    }
                    val complete = CancelLoadingAction(buf, controller, command)
                    val source = Single.fromCallable(FunctionCallable(partsSupplier, 0))
                    // A supplied value that is not a List fails inside the chain and reaches
                    // PartsLoadErrorCallback.
                    val mapped = source.flatMap { StoreAndLoadPartsAction(controller, buf, command, p, model)(it as List<BasePart<*, *>>) }
                    val withSuccess = SingleMap(mapped, RxFunctionAdapter(PartsLoadedCallback(model, command, buf), 16))
                    val obs = SingleDoOnError(withSuccess, RxConsumerAdapter(PartsLoadErrorCallback(model, command, buf), 15))
                    model.enqueueLoad(controller, obs, complete)
                }
                else -> model.onPartLoadError(
                    controller,
                    IllegalStateException("ConfiguratorModel.addPart() called when state = ${model.state}"),
                    command.originalConfig.instanceId(),
                    p?.let(::listOf) ?: emptyList(),
                    command.chooserItem
                )
            }
        }

        @JvmStatic
        fun processNextQueued(
            model: ConfiguratorModel,
            controller: ConfiguratorController,
            load: Single<*>,
            onComplete: (() -> Unit)?
        ) {
            // Only a load still in the queue advances it. After cancelAll has cleared the queue,
            // the remove fails and nothing starts. The next head is started but stays queued until
            // it finishes. Example: with A running and B waiting, A's end removes A and starts B.
            if (model.pendingQueue.remove(androidx.core.util.Pair(load, onComplete))) {
                val toLaunch = model.pendingQueue.peek()
                if (toLaunch != null) {
                    model.startLoad(controller, toLaunch.first, toLaunch.second)
                }
            }
        }

        @JvmStatic
        fun on3dDataLoaded(model: ConfiguratorModel, controller: ConfiguratorController, other: SceneContent) {
            val recorder = Diagnostics.recorder
            if (ExceptionUtils.timingEnabled) {
                recorder.mark(DiagnosticEvent.MODEL3D_PREPARATION_END)
            }
            when (model.state) {
                LoadState.LOADING_DATA -> {
                    when (model.dataState) {
                        DataState.LOADED -> {
                            model.state = LoadState.LOADING_IN_3D
                            controller.projectController.sceneLoader.load(other.modelEntries, other.parametricEntries, other.documents)
                            val pending = controller.projectController.nextProjectState.copy()
                            controller.projectController.refresh()
                            model.applyProjectState(controller, pending)
                        }
                        DataState.NOT_LOADED -> {
                            model.state = LoadState.WAITING_FOR_3D
                            controller.projectController.sceneLoader.load(other.modelEntries, other.parametricEntries, other.documents)
                        }
                    }
                }
                else -> model.onModelLoadError(
                    controller,
                    IllegalStateException("ConfiguratorModel.on3dDataLoaded() called when state = ${model.state}"),
                    Strings.ERROR_ON_MODEL
                )
            }
        }

        @JvmStatic
        fun onPartModelLoaded(
            model: ConfiguratorModel,
            controller: ConfiguratorController,
            instanceId: Long,
            list: List<BasePart<*, *>>,
            item: PartChooserItem?,
            models: SceneContent
        ) {
            when (model.state) {
                LoadState.LOADING_PART_DATA, LoadState.LOADING_PARTS_IN_3D -> {
                    model.state = LoadState.LOADING_PARTS_IN_3D
                    controller.presenter.runWithController(ResetInAppConfig(controller.presenter))
                    if (models.hasModels || models.hasParametrics) {
                        for (part in list) {
                            val projectController = controller.projectController
                            projectController.onPartAction(
                                ProjectController.PartAction.WILL_ADD_IN_3D,
                                projectController.projectState.findConfiguration(instanceId),
                                part,
                                item
                            )
                        }
                        val progress = PartsLoadingAction(model, controller, instanceId, list, item)
                        if (models.hasModels) {
                            try {
                                model.loadModels(controller, models.models)
                            } catch (e: Exception) {
                                model.onPartLoadError(controller, e, instanceId, list, item)
                                return
                            }
                            ModelLoader.loadModels3D(
                                models.models,
                                false,
                                if (models.hasParametrics) null else PartProgressListener(progress, 2),
                                PartModelsErrorCallback(model, controller, instanceId, list, item, 0)
                            )
                        }
                        if (models.hasParametrics) {
                            ModelLoader.loadModelParams(
                                models.parametricModels,
                                PartProgressListener(progress, 3),
                                PartModelsErrorCallback(model, controller, instanceId, list, item, 1)
                            )
                        }
                        return
                    }
                    model.onPartAdded(controller, instanceId, list, item)
                }
                else -> model.onPartLoadError(
                    controller,
                    IllegalStateException("ConfiguratorModel.onPartModelLoaded() called when state = ${model.state}"),
                    instanceId,
                    list,
                    item
                )
            }
        }

        @JvmStatic
        fun onPartRemoved(
            model: ConfiguratorModel,
            controller: ConfiguratorController,
            instanceId: Long,
            part: BasePart<*, *>,
            item: PartChooserItem?
        ) {
            when (model.state) {
                LoadState.LOADING_PART_DATA, LoadState.LOADING_PARTS_IN_3D -> {
                    val structure = controller.projectController.projectState.findConfiguration(instanceId)
                    controller.projectController.onPartAction(
                        ProjectController.PartAction.REMOVED,
                        structure,
                        part,
                        item
                    )

                    // Notify to caches
                    controller.projectController.projectState.findConfiguration(instanceId)?.let {
                        ConfigurationCache.get().put(it)
                    }
                    structure?.let(controller.projectController::notifyConfigurationChanged)
                    model.refreshStateFromParts(controller)
                    controller.presenter.runWithController(ResetAccessoryViews(controller.presenter))
                }
                else -> AppController.get().showError(
                    ErrorReport.of(IllegalStateException("ConfiguratorModel.onPartRemoved() called when state = ${model.state}"))
                        .apply {
                            withParts(listOf(part))
                        }.state
                )
            }
        }

        @JvmStatic
        fun buildProjectSnapshot(model: ConfiguratorModel, project: ProjectEditState): Single<SceneContent> {
            val configurations = ArrayList<Configuration>(5).apply {
                addAll(project.project.allConfigurations())
            }
            val captures = ArrayList<Document>().apply {
                if (project.project.environment().type() == EnvironmentType.SERVER_CAPTURE) {
                    project.project.environment().serverCaptures().capture()?.photo()?.asDocument()?.let(::add)
                }
            }
            val structures = ArrayList<Configuration>()
            val accessories = LinkedHashMap<Configuration, List<Accessory>>()
            val structuresShades = LinkedHashMap<Configuration, List<Pair2<Shade, InstanceState>>>()
            val parametrics = ArrayList<Configuration>()
            val parametricsParts = LinkedHashMap<Configuration, List<Accessory>>()
            val parametricsShades = LinkedHashMap<Configuration, List<Pair2<Shade, InstanceState>>>()

            // The destructured Triple picks the three collections for the configuration's kind, so
            // both kinds share one filling path. The linked maps keep the configurations' order.
            configurations.forEach { configuration ->
                val (list: MutableList<Configuration>, partsAssoc, shadesAssoc) =
                    if (configuration.isParametric) {
                        Triple(parametrics, parametricsParts, parametricsShades)
                    } else {
                        Triple(structures, accessories, structuresShades)
                    }
                list.add(configuration)
                partsAssoc[configuration] = configuration.accessories().values.toList()
                shadesAssoc[configuration] = ArrayList<Pair2<Shade, InstanceState>>().apply {
                    for (shade in configuration.shades().values) {
                        add(Pair2(shade, configuration.instanceState(shade.relationship().location().parentId)))
                    }
                }
            }

            val automaticPositioning = project.operation.automaticPositioning()

            return Single.create(
                ModelDataSubscriber(
                    structures,
                    accessories,
                    structuresShades,
                    parametrics,
                    parametricsParts,
                    parametricsShades,
                    captures,
                    automaticPositioning
                )
            )
        }

        @JvmStatic
        fun prepareDownload(model: ConfiguratorModel, parts: List<BasePart<*, *>>, configuration: Configuration): Single<*> {
            val accessories = arrayListOf<Accessory>()
            val shades = arrayListOf<Pair2<Shade, InstanceState>>()
            val clone = configuration.copy()

            for (part in parts) {
                when (part) {
                    is Accessory -> accessories.add(part)
                    is Shade -> shades.add(Pair2(part, configuration.instanceState(part.relationship().location().parentId)))
                    else -> AppController.get().showError(
                        ErrorReport.of(IllegalArgumentException("Unknow part type, cannot download models !")).state
                    )
                }
            }

            return Single.zip(
                Single.just(parts),
                Single.fromCallable { ModelBuilder2.buildScene(clone, accessories, shades) },
                BiFunctionAdapter(ListPairFactory, 2)
            ).subscribeOn(Schedulers.io())
        }

        /**
         * Removes a part from the current configuration.
         *
         * @param command       the command holding the part to remove.
         * @param partsSupplier supplies the parts to remove.
         * @param immediate     removes the parts at once instead of queueing the operation.
         */
        @JvmStatic
        fun removePart(
            model: ConfiguratorModel,
            controller: ConfiguratorController,
            command: RemovePartState,
            partsSupplier: () -> Any?,
            immediate: Boolean
        ) {
            when (model.state) {
                LoadState.DISPLAYED, LoadState.LOADING_PART_DATA, LoadState.LOADING_PARTS_IN_3D -> {
                    model.state = LoadState.LOADING_PART_DATA
                    // The command must hold a part; without one, this throws before anything is
                    // queued.
                    controller.projectController.onPartAction(
                        ProjectController.PartAction.WILL_UNLOAD_FROM_CACHE,
                        command.originalConfig,
                        command.part!!,
                        command.chooserItem
                    )
                    val removedParts = LinkedHashSet<BasePart<*, *>>()
                    val doRemove = RemovePartsAction(model, command, removedParts)
                    // Immediate removal runs synchronously and skips the queue with its completion
                    // and error handlers.
                    if (immediate) {
                        @Suppress("UNCHECKED_CAST")
                        doRemove(partsSupplier() as List<BasePart<*, *>>)
                    } else {
                        val complete = ReportUnloadErrorsAction(removedParts, controller, command)
                        // Single.just evaluates partsSupplier now, so the parts are fixed at call
                        // time even though the removal waits in the queue.
                        val removeObs = Single.just(partsSupplier() as Any)
                        val mapped = SingleMap(removeObs, RxFunctionAdapter(PartsListCallback(doRemove), 15))
                        val obs = SingleDoOnError(mapped, RxConsumerAdapter(UnloadFailureHandler(model, command, removedParts), 14))
                        model.enqueueLoad(controller, obs, complete)
                    }
                }
                else -> model.notifyPartsError(
                    controller,
                    IllegalStateException("ConfiguratorModel.removePart() called when state = ${model.state}"),
                    command.originalConfig.instanceId(),
                    emptyList(),
                    command.chooserItem,
                    false,
                    true,
                    command.confirmed
                )
            }
        }

        @JvmStatic
        fun scheduleRefresh(model: ConfiguratorModel) {
            model.runWithController { controller -> RefreshOp(controller.presenter)(controller) }
        }

        @JvmStatic
        fun onPartsUnloadFromCacheError(
            model: ConfiguratorModel,
            controller: ConfiguratorController,
            error: Throwable,
            instanceId: Long,
            list: List<BasePart<*, *>>,
            item: PartChooserItem?,
            silent: Boolean
        ) = model.notifyPartsError(controller, error, instanceId, list, item, false, true, silent)

        @JvmStatic
        fun onPartsUnloadFrom3dError(
            model: ConfiguratorModel,
            controller: ConfiguratorController,
            error: Throwable,
            instanceId: Long,
            list: List<BasePart<*, *>>,
            item: PartChooserItem?,
            silent: Boolean
        ) = model.notifyPartsError(controller, error, instanceId, list, item, true, true, silent)
    }
}
