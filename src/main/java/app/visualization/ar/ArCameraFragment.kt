/*
 * Hosts the 3D and AR view as a libGDX Android fragment: it builds an ArScreenRenderer from
 * configuration and resources, and, when the cached ARCore flag allows, creates an ARCore session
 * and links it to that renderer. Lifecycle callbacks drive the session: onCreate builds the
 * renderer and then the session, onResume and onPause resume and pause it, onStart and onStop
 * attach and dispose the AR state observers, and onDestroy closes it. The fragment is registered
 * with the chooser state between onAttach and onDetach. It reacts to send events by toggling a
 * loading overlay and by following mode changes. The shared arManager is null whenever no session
 * exists, so the session helpers check it before use.
 */
package app.visualization.ar

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ar.screen.ArScreenRenderer
import app.ar.session.ArSessionManager
import app.command2.ModelLoader
import app.commands.CommandConfigureMode
import app.configurator.ConfigurationHelper
import app.configurator.DisposableRegistry
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings as AppFeatures
import app.deeplink.TypefaceUtils.copyAssetToFile
import app.configuration.DialogManager as DialogState
import app.main.MainListener
import app.scene4.ViewFinder
import app.scene8.PrimaryScene
import app.settings.AppParameters
import app.ui.callback.Refreshable
import app.ui.callback.Reloadable
import app.ui.callback.Sharing
import app.ui.contract.DrawerItem
import app.ui.contract.MessageDisplay
import app.dialog.SimpleMessageDialog
import app.tracking.Lambda
import app.tracking.TrackingCallback
import app.watermark.Watermark
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.google.ar.core.Config
import com.google.ar.core.Session
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler
import engine.FirstEngineRunner
import util.AppUtils
import java.io.File
import java.util.Locale

class ArCameraFragment :
    AndroidFragmentApplication(),
    DrawerItem,
    Reloadable,
    Refreshable,
    Sharing {

    /** ARCore session state; null when ARCore is unavailable or could not be started. */
    var arManager: ArSessionManager? = null

    /** Renderer for the AR screen. */
    private var renderer: ArScreenRenderer? = null

    /**
     * These flags follow the lifecycle: started is true between onStart and onStop, and resumed is
     * true between onResume and onPause. The resumed flag stops onPause from pausing a session
     * that was never resumed.
     */
    private var started = false
    private var resumed = false
    /**
     * The host activity, set in onAttach and cleared in onDetach. It also serves as the
     * ReportHandler when starting the session fails.
     */
    var baseActivity: MessageDisplay? = null

    /**
     * These loading views belong to the activity layout, not to this fragment's view. They are
     * looked up in onCreateView and dropped in onDestroyView so the fragment holds no stale views.
     */
    private var loadingView: View? = null
    private var loadingText: TalrerelTextView? = null

    // Set to true when ARCore is available.
    private var arCoreAvailable = false

    // Current 3D mode.
    var mode = Mode3d.VIEWER

    /**
     * These actions set the presenter's AR-enabled flag: on when the renderer reports ready, and
     * off when the AR message dialog is confirmed.
     */
    private val trackingOn = TrackingOnAction
    private val trackingOff = TrackingOffAction

    /**
     * Keys of the AR state listeners.
     */
    enum class ArStateKey {
        /**
         * These are the keys under which registerArListeners stores observers in sensorListeners
         * and under which unregisterArListeners disposes them.
         */
        DISTANCE_STATE,
        ORIENTATION_STATE,
        TRACKING,
    }

    /** AR state listeners, by key. */
    private val sensorListeners = DisposableRegistry()

    companion object ArCoreSupport {
        /**
         * Returns whether the first feature without a name reports
         * OpenGL ES version 3.0 or greater.
         */
        fun isSupported(context: Context): Boolean {
            // The system feature with a null name is the entry that carries reqGlEsVersion, whose
            // high 16 bits hold the major version. For example, 0x00030002 masks to 0x00030000 and
            // shifts to 3, which gives true, while 0x00020000 gives 2, which gives false. A
            // missing entry or a zero version gives false.
            return context.packageManager.systemAvailableFeatures
                .firstOrNull { it.name == null }
                ?.let {
                    it.reqGlEsVersion != 0 &&
                        ((it.reqGlEsVersion and -0x10000) shr 16) >= 3
                } ?: false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host must implement MessageDisplay; if the cast fails, a ClassCastException is
            // thrown with the activity's class name. The fragment is then passed to the host
            // through setValue.
            val mainActivity = context as MessageDisplay
            baseActivity = mainActivity
            mainActivity.setValue(this)
        } catch (e: ClassCastException) {
            throw ClassCastException(requireActivity().localClassName + " must implement BaseActivityInterface")
        }
        // This registration is paired with the unregister call in onDetach.
        AppController.getChooserState().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This flag is read once here, and startArSession creates a session only when it is true.
        arCoreAvailable =
            AppParameters.getCachedBoolean(context!!, "IS_AR_CORE_AVAILABLE")
        // mode is the mode this view was built for; onSendFinished compares the chooser's current
        // mode against it.
        mode = AppController.getChooserState().data().mode3d

        // Watermark.
        val file: File? =
            if (resources.getBoolean(R.bool.display_watermark)) {
                copyAssetToFile(context!!, "watermark.png")
            } else {
                null
            }
        val watermark =
            if (file != null) {
                // The vertical offset is the watermark height dimension minus 5 px, so a 48 px
                // dimension gives 43.
                Watermark(
                    path = file.absolutePath,
                    verticalPixelsOffset = resources.getDimensionPixelOffset(R.dimen.visualization_watermark_height) - 5,
                )
            } else {
                null
            }

        // View finder.
        val viewFinderMode =
            when {
                // The cached ARCore flag selects the moving pointer. Without it, the string
                // resource chooses SQUARE or CLOCK; it is upper-cased with the English locale so
                // the comparison does not depend on the device locale, and any other value falls
                // back to CLOCK.
                AppParameters.getCachedBoolean(
                    context!!,
                    "IS_AR_CORE_AVAILABLE",
                ) -> ViewFinder.ViewFinderMode.VIEW_FINDER_MOVING_POINTER

                else ->
                    when (getString(R.string.view_finder_representation).uppercase(Locale.ENGLISH)) {
                        "SQUARE" -> ViewFinder.ViewFinderMode.VIEW_FINDER_SQUARE
                        "CLOCK" -> ViewFinder.ViewFinderMode.VIEW_FINDER_CLOCK
                        else -> ViewFinder.ViewFinderMode.VIEW_FINDER_CLOCK
                    }
            }

        // The layer id of the current mode also sets the base flag: 0 for the engine or primary
        // scene layer, 1 for any other. Screenshot generation adds 0x20 and metrics display adds 2
        // with a bitwise OR, so another layer with both gives 1 or 0x20 or 2 = 0x23.
        val layerId = ConfigurationHelper.modeToLayerId(mode)
        var rendererFlags =
            if (layerId == FirstEngineRunner.engineId || layerId == PrimaryScene.TYPE_ID) {
                0
            } else {
                1
            }

        if (ModelConfiguration.isScreenshotGenerator) {
            rendererFlags = rendererFlags or 0x20
        }

        if (ModelConfiguration.isMetricsDisplayEnabled) {
            rendererFlags = rendererFlags or 2
        }

        // Create main renderer.
        val artEnabled =
            AppController.settings
                .isEnabled(AppFeatures.ConfiguratorFeature.IS_A_SMARTPHONE)

        // The renderer must exist before startArSession runs, because that method links the
        // session manager to it.
        renderer =
            ArScreenRenderer(
                layer = layerId,
                renderFlags = rendererFlags,
                watermark = watermark,
                viewFinderOptions = ViewFinder.ViewFinderOptions(viewFinderMode),
                deterministicArt = artEnabled,
            ).also {
                it.generateFloorLayout = resources.getBoolean(R.bool.enable_configurator_floor_layout_generation)
            }

        // A session is started only for modes that use the camera. The failure result is not
        // checked here, because startArSession already reports the error and shows dialogs itself.
        if (mode.useCamera()) {
            startArSession()
        }
        // When the renderer is ready, AR tracking is turned on, and the chooser state is told on
        // the UI thread that the 3D view is displayed, passing true.
        renderer!!.setOnReady(TrackingCallback { trackingOn(); runOnUiThread { AppController.getChooserState().on3DDisplayed(true) } })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // These views are looked up in the activity, so they must already be in its layout when
        // this runs.
        this.loadingView =
            requireActivity().findViewById(R.id.fragment_visualization_ar_camera_loading)
        this.loadingText =
            requireActivity().findViewById(R.id.fragment_visualization_ar_camera_loading_text)
        val config =
            AndroidApplicationConfiguration()
                .apply {
                    // Each colour channel gets 8 bits, and alpha gets 8 only for transparent
                    // screenshots. Depth is 24 bits when OpenGL ES 3 is reported and 16 otherwise,
                    // with 2 samples and an 8-bit stencil.
                    r = 8
                    g = 8
                    b = 8
                    a = if (ModelConfiguration.isScreenshotGeneratorTransparent) 8 else 0
                    depth = if (ArCoreSupport.isSupported(context!!)) 24 else 16
                    numSamples = 2
                    stencil = 8
                    // GL30 is requested only for the screenshot generator, and only when OpenGL ES
                    // 3 is reported.
                    if (ModelConfiguration.isScreenshotGenerator) {
                        if (ArCoreSupport.isSupported(context!!)) {
                            useGL30 = true
                        }
                    }
                }
        val listener = MainListener()
        // The listener is stored in AppUtils.factory before initializeForView starts the
        // application with it.
        AppUtils.factory = listener
        val view = initializeForView(listener, config)
        view.setBackgroundColor(Color.TRANSPARENT)
        // Hiding the loading overlay is posted to the view's queue, so it runs after creation
        // rather than during it.
        view.post { loadingView?.visibility = View.GONE }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clear views.
        loadingView = null
        loadingText = null
    }

    override fun onDetach() {
        // The host is told through select before the reference is dropped and the fragment
        // unregisters from the chooser state.
        baseActivity!!.select(this)
        baseActivity = null
        AppController.getChooserState().unregister(this)
        super.onDetach()
    }

    override fun onPause() {
        // The session is paused only if onResume ran; resumed is cleared after super.onPause.
        if (resumed) {
            pauseArSession()
        }

        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()

        resumed = true
        // Resuming does nothing when arManager is null, and a camera error surfaces as a
        // RuntimeException.
        resumeArSession()

        // When AR help is available but the cached ARCore flag is false, the loading dialog with
        // AR help is requested. The request is posted to the view queue.
        if (AppController.getChooserState().dialogManager.isArHelpAvailable) {
            if (!AppParameters.getCachedBoolean(context!!, "IS_AR_CORE_AVAILABLE")) {
                view!!.post { AppController.getChooserState().dialogManager.requestDialog(DialogState.DialogType.LOADING_WITH_AR_HELP, null) }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Observers are attached after super.onStart and detached in onStop before super.onStop,
        // so they exist only while the fragment is started.
        registerArListeners()
        started = true
    }

    override fun onStop() {
        started = false
        unregisterArListeners()
        // After the per-key disposal, disposeAll releases whatever the registry still holds.
        sensorListeners.disposeAll()
        super.onStop()
    }

    override fun onDestroy() {
        // This closes the ARCore session if one exists; the arManager reference itself is kept.
        arManager?.arCoreSession?.close()
        super.onDestroy()
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
    }

    override fun onSendStarted() {
        // The overlay is shown only outside AR mode and only while the fragment is resumed.
        // onSendFinished hides it again on the UI thread.
        if (AppController.getChooserState().data().mode3d != Mode3d.AR && isResumed) {
            view!!.post { loadingView?.visibility = View.VISIBLE }
        }
    }

    override fun onSendFinished() {
        runOnUiThread { loadingView?.visibility = View.GONE }
        // A new mode that this view stays for (the screen makes it again where the camera need
        // differs) switches its engine to the mode's scene; once laid out, the configurator hears
        // that it shows, as it does of the view's first scene.
        val newMode = AppController.getChooserState().data().mode3d
        // Only a change between two modes with the same camera need updates mode here. For
        // example, two modes that both use the camera qualify, while a switch from a camera mode
        // to a non-camera mode leaves mode unchanged.
        if (newMode != mode && newMode.useCamera() == mode.useCamera()) {
            mode = newMode
            val scene = ConfigurationHelper.modeToLayerId(newMode)
            // The mode command is built while holding the ModelLoader class lock. Its payload,
            // when run, tells the chooser state on the UI thread that the 3D view is displayed,
            // passing false.
            synchronized(ModelLoader::class.java) {
                val switch = CommandConfigureMode(1)
                switch.index = scene
                switch.payload = Lambda { runOnUiThread { AppController.getChooserState().on3DDisplayed(false) } }
            }
        }
    }

    /**
     * Creates and configures the ARCore session when ARCore is available.
     * Returns true when starting failed.
     */
    fun startArSession(): Boolean {
        // When arCoreAvailable is false, no manager is created: arManager becomes null and the
        // method returns false, meaning no failure.
        try {
            val manager = if (arCoreAvailable) ArSessionManager() else null
            arManager = manager
            if (manager != null) {
                AppParameters.getCachedInt(context!!, "CAMERA_QUALITY")
                // The manager and renderer are linked both ways. The scene controller's tracker,
                // if there is one, learns of the session before the ARCore Session is built from
                // the manager's activity.
                manager.activity = activity
                val renderer = this.renderer
                manager.session = renderer
                renderer!!.arManager = manager
                renderer.sceneController?.let { it.arTracker.onSessionCreated(manager) }
                val arCoreSession = Session(manager.activity)
                val config = Config(arCoreSession)
                // The session looks for both horizontal and vertical planes, and is configured
                // before it is stored in the manager.
                config.planeFindingMode = Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL
                arCoreSession.configure(config)
                manager.arCoreSession = arCoreSession
                // Per-session state starts fresh: no tracking message, the first frame pending,
                // and no anchors.
                manager.trackingMessage = null
                manager.firstFrame = true
                manager.anchors.clear()
            }
            return false
        } catch (ex: Exception) {
            // An incompatible device gets the unsupported message; any other exception gets the
            // no-camera message.
            val message =
                if (ex is UnavailableDeviceNotCompatibleException) {
                    R.string.arcore_unsupported
                } else {
                    R.string.error_no_camera
                }

            // The error is reported through the host with the localized text as its message.
            // arManager is cleared so later lifecycle calls skip the session, then the loading and
            // AR help dialogs are shown and the method returns true.
            val reportHandler: ReportHandler = baseActivity!!
            val report = ErrorReport.fromThrowable(ex)
            val text = getString(message)
            val details = report.details
            details.message = text
            reportHandler.handle(details)
            arManager = null
            AppController.getChooserState()
                .dialogManager
                .showDialog(DialogState.DialogType.LOADING)
            AppController.getChooserState()
                .dialogManager
                .showDialog(DialogState.DialogType.LOADING_WITH_AR_HELP)
            return true
        }
    }

    /**
     * Pauses the ARCore session and stops the object tracker.
     */
    fun pauseArSession() {
        // Pausing sets firstFrame back to true, while resumeArSession sets it to false. The
        // renderer session is hidden, and the tracker's delegate is stopped and removed.
        arManager?.let { session ->
            session.firstFrame = true
            session.arCoreSession.pause()
            session.session.setVisible(false)
            session.objectTracker.let { tracker ->
                tracker.delegate?.stop()
                tracker.delegate = null
            }
        }
    }

    /**
     * Restarts the session and reattaches the ObjectTracker.
     */
    fun resumeArSession() {
        arManager?.let { amgr ->
            try {
                // If the camera cannot be opened, the trace is printed and the error is rethrown
                // unchecked, so the tracker is not reattached.
                amgr.arCoreSession.resume()
                amgr.firstFrame = false
            } catch (e: CameraNotAvailableException) {
                e.printStackTrace()
                throw RuntimeException(e)
            }

            // Any earlier delegate is stopped first, so the tracker keeps only the delegate
            // created and started here.
            amgr.objectTracker.let { tracker ->
                tracker.delegate?.stop()
                tracker.delegate = null
                val delegate = ArSessionManager.createTrackable(amgr, tracker)
                tracker.delegate = delegate
                delegate.start()
            }
        }
    }

    fun registerArListeners() {
        // This first runs reload and then registers observers on the state holder. The distance
        // and orientation observers are added only when arCoreAvailable is false; the tracking
        // observer is added in both cases.
        if (arManager != null) {
            reload()
            arManager?.stateHolder?.let { stateHolder ->
                if (!arCoreAvailable) {
                    sensorListeners.replaceWith(ArStateKey.DISTANCE_STATE, ArDistanceStateAction(stateHolder, this))
                    sensorListeners.replaceWith(ArStateKey.ORIENTATION_STATE, OrientationStateObserver(stateHolder, this))
                }
                sensorListeners.replaceWith(ArStateKey.TRACKING, TrackingStateObserver(stateHolder, this))
            }
        }
    }

    fun unregisterArListeners() {
        // The light lock is taken inside the anchor lock, and other code that takes both locks
        // should use the same order to avoid deadlock. The anchor and light estimate are cleared
        // first, then ready, the subscription and the manager's renderer are released.
        arManager?.let { amgr ->
            synchronized(amgr.anchorLock) {
                amgr.anchor = null
                synchronized(amgr.lightLock) {
                    amgr.lightEstimate = null
                }
            }
            amgr.ready = false
            amgr.subscription?.let {
                it.dispose()
                amgr.subscription = null
            }

            // Destroy the renderer
            amgr.renderer?.let {
                it.dispose()
                amgr.renderer = null
            }
        }
        // These observers are disposed by key even when arManager is null.
        sensorListeners.disposeFor(ArStateKey.DISTANCE_STATE)
        sensorListeners.disposeFor(ArStateKey.ORIENTATION_STATE)
        sensorListeners.disposeFor(ArStateKey.TRACKING)
    }

    fun showArMessage(message: Int) {
        // Confirming the dialog turns AR tracking off.
        val okListener: (android.content.DialogInterface, Int) -> Unit = { _, _ -> trackingOff() }
        val dialog = SimpleMessageDialog.create(null, getString(message), getString(R.string.ok))
        dialog.positiveCallback = okListener
        dialog.show(childFragmentManager, "AR_MESSAGE_DIALOG")
    }

    /**
     * The DrawerItem methods give fixed answers: never in the drawer, empty or expanded, always
     * selected, at position 0, with compareTo always returning 1. setPosition does nothing.
     */
    override fun compareTo(other: DrawerItem) = 1

    override fun isInDrawer() = false

    override fun isEmpty() = false

    override fun isExpanded() = false

    override fun setPosition(position: Int) {
    }

    override fun getPosition() = 0

    override fun isSelected() = true

    override fun contains(obj: Any?) = false

    override fun reload() {
        // The tracking filter parameters are read only while a session exists.
        if (arManager != null) {
            // Read the tracking filter parameters.
            AppParameters.getCachedInt(requireContext(), "FILTER_ORDER")
            AppParameters.getDouble(requireContext(), "ROTATION_FILTER_MINCUTOFF")
            AppParameters.getDouble(requireContext(), "ROTATION_FILTER_BETA")
            AppParameters.getDouble(requireContext(), "ROTATION_FILTER_DCUTOFF")
            AppParameters.getDouble(requireContext(), "TRANSLATION_FILTER_MINCUTOFF")
            AppParameters.getDouble(requireContext(), "TRANSLATION_FILTER_BETA")
            AppParameters.getDouble(requireContext(), "TRANSLATION_FILTER_DCUTOFF")
        }
    }

    override fun refresh() {
        // This resets the session manager and does nothing when there is no session.
        arManager?.reset()
    }

    override fun setOptions(vararg refreshables: AppFeatures.ConfiguratorPanel) {
        // no op
    }
}
