package configurator.data

import app.caldaro.ProjectEditState as ConfiguratorState
import app.tracking.Initialization
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.utils.parts.ShadeRotationData
import configurator.managers.Warnings

/**
 * What the 3D configurator shows and tracks around its project state: the mode, the AR state, the
 * warnings, the selection and accessory visibility, the edit history. Changes go to [listener].
 */
class ConfiguratorData(val listener: Listener, val state: ConfiguratorState) {
    private var currentMode = Mode3d.VIEWER
    private var loaded = false
    private var screenshotMode = false

    val mode: Mode3d
        get() = currentMode

    /** A new mode refreshes the toolbox. */
    fun setMode(mode: Mode3d) {
        if (mode == currentMode) return
        currentMode = mode
        listener.onToolboxRefresh()
    }

    var arState = Initialization.TrackingPhase.SEARCHING
        set(value) {
            val changed = field != value
            field = value
            if (changed) listener.onArSessionChanged()
        }

    var warningStatus = Warnings.Status.IDLE
    var warningVisibility = Warnings.Visibility.HIDDEN
    var generation = 1
    val pendingConfigurations = ArrayList<Configuration>()
    val selectedIds = LinkedHashSet<Long>()
    var lastSelection: Configuration? = null
    var isCaptureUpdating = false

    /** Earlier states, latest last. */
    val history = ArrayList<ConfiguratorState>()

    /** (configuration instance id, accessory id) pairs hidden or shown against the default. */
    val hiddenAccessories = HashSet<Pair<Long, Long>>()
    val shownAccessories = HashSet<Pair<Long, Long>>()
    val modifiedConfigurations = HashSet<Long>()

    /** Whether the config points (POIC) and info points (POII) are active, by instance id. */
    val poicStatuses = HashMap<Long, Boolean>()
    val poiiStatuses = HashMap<Long, Boolean>()
    var sceneScale = 0.0f

    fun isLoaded(): Boolean = loaded

    /** Marks the data loaded, between the loading notifications. */
    fun load() {
        listener.onLoadingStarted()
        loaded = true
        listener.onLoadingEnded()
    }

    fun reset() {
        loaded = false
        screenshotMode = false
        currentMode = Mode3d.VIEWER
    }

    fun enableScreenshotMode() {
        screenshotMode = true
    }

    fun isScreenshotMode(): Boolean = screenshotMode

    fun isAccessoryVisible(instanceId: Long, accessoryId: Long): Boolean =
        (instanceId to accessoryId) !in hiddenAccessories

    /** The deleted project's ids are dropped from the state's project. */
    fun forgetProject(id: Long) {
        if (id > -1 && state.project.id() == id) {
            state.project.removeAllIds()
        }
    }

    /** Loading progress: parts done out of parts loading. */
    data class Progress(val done: Int, val total: Int)

    interface Listener {
        fun onLoadingStarted()
        fun onLoadingEnded()
        fun onDisplayReady()
        fun onProgress(newProgress: Progress)
        fun onArSessionChanged()
        fun onToolboxRefresh()
        fun onCaptureChanged(capture: BaseCapture, shouldSave: Boolean)
        fun onMeasuresChanged(isMeasurable: Boolean)
        fun onShadeRotation(configuration: Configuration, rotationData: ShadeRotationData)
        fun onProjectChanged(
            project: Project,
            isMeasurable: Boolean,
            added: Collection<Configuration>,
            modified: Collection<Configuration>,
            removed: Collection<Configuration>,
            wasSilentlySaved: Boolean,
            shouldMarkAsModified: Boolean,
        )
        fun onSelectionChanged(configuration: Configuration?)
        fun onAccessoryVisibilityChanged(instanceId: Long, accessoryId: Long)
        fun onModelsLoading()
        fun onModelsLoaded()
    }
}
