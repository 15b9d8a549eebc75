package app.ar.screen

import app.ar.session.ArSessionManager
import app.command2.CommandQueue
import app.observable.ValueSource
import app.planes.PlaneTracker
import app.scene.ArSceneController
import app.scene3.CameraProvider
import app.scene4.UpdateDispatcher
import app.scene4.ViewFinder
import app.session.SessionSettings
import app.tracking.ChangeType
import app.tracking.Lambda
import app.tracking.PointCloudRenderer
import app.tracking.Trackable
import app.tracking.TrackingCallback
import app.watermark.Watermark
import app.math.vector.Vector22
import engine.FirstEngineRunner
import engine.SecondEngineRunner
import event.Observable2
import event.Publisher
import frame.FrameEvents
import screen.ScreenRenderer
import java.nio.FloatBuffer

/**
 * The AR (3D) screen that the libGDX listener runs. It puts its steps on the listener's lifecycle
 * lists (RenderDefaults): the scene is built on create, one frame runs per render, rendering comes
 * back on resume, stops on pause, and everything is released on dispose. It holds what those steps
 * share, and it is the point cloud renderer the AR session feeds.
 */
class ArScreenRenderer(
    layer: Int,
    renderFlags: Int,
    @JvmField val watermark: Watermark?,
    viewFinderOptions: ViewFinder.ViewFinderOptions,
    /** Rendering is the same on every run (no random effects), as on smartphones. */
    @JvmField val deterministicArt: Boolean,
) : PointCloudRenderer, ScreenRenderer {
    /** The scene shown: the type id SceneManager registered for it. */
    @JvmField val sceneType: Int = layer

    @JvmField val sceneSettings: ViewFinder.ViewFinderOptions = viewFinderOptions

    /** The input bindings this screen brings for its scene; none on Android. */
    @JvmField var sceneAssets: SessionSettings.Config? = null

    /** Built on create. */
    @JvmField var sceneController: ArSceneController? = null

    /** The AR session; null for the screens without a camera. */
    @JvmField var tracking: ArSessionManager? = null

    @JvmField var flooringApp: Boolean = false

    /** Set and handed to the engine when the scene is built (ArScreenTask); cleared on dispose. */
    @JvmField var engineReady: Boolean = false

    /** Off from pause to resume: the frame only shows the screen. */
    @JvmField var renderEnabled: Boolean = true

    /** The next frame shows the screen with a refresh. */
    @JvmField var forceRefresh: Boolean = false

    /** The pending callbacks wait for the AR scene (else for another scene). */
    @JvmField var waitForArScene: Boolean = false

    /** Frames left before the pending callbacks may run. */
    @JvmField var frameDelay: Int = 0

    @JvmField val pendingCallbacks: MutableList<TrackingCallback> = ArrayList()

    /** The session of the AR screen (the tracking the scene runs on). */
    var arManager: ArSessionManager?
        get() = tracking
        set(value) {
            tracking = value
        }

    /** The scene lays out a floor (flooring app). */
    var generateFloorLayout: Boolean
        get() = flooringApp
        set(value) {
            flooringApp = value
        }

    /** The nine camera values the session gave last, in the order it passes them. */
    val cameraPose = FloatArray(9)

    /** The latest point cloud (null once cleared) and the pose it was taken from. */
    var points: FloatArray? = null
        private set
    var pointsPose: FloatArray? = null
        private set

    /** The planes the session tracks. */
    val planes: MutableSet<Trackable> = LinkedHashSet()

    init {
        flags = renderFlags
        // A screen that ended without its dispose (its activity finished while stopped, as a task
        // cleared by a new start) left its steps and the engine's listeners registered: it is
        // released first, else both scenes' selection tools would answer each other's activation
        // without end. The commands already queued are this screen's: they stay.
        if (RenderDefaults.dragTint.callbacks.size > 0) {
            val queued = ArrayList(CommandQueue.InstanceHolder.getInstance().queue)
            RenderDefaults.dragTint.runAll()
            CommandQueue.InstanceHolder.getInstance().queue.addAll(queued)
        }
        RenderDefaults.emptyFill.addCallback(ArScreenTask(this, 0))
        RenderDefaults.renderTick.addCallback(ArScreenTask(this, 1))
        RenderDefaults.selectTint.addCallback(ArScreenTask(this, 2))
        RenderDefaults.hoverTint.addCallback(CacheReset(this, 0))
        RenderDefaults.dragTint.addCallback(CacheReset(this, 1))
        @Suppress("UNCHECKED_CAST")
        RenderDefaults.pool.addListener(UpdateDispatcher(this, 10) as Observable2.Listener<RenderDefaults.Vec2>)
    }

    /**
     * Runs [callback] once the screen's scene shows, from the render loop: an AR scene no earlier
     * than the third frame after that.
     */
    fun setOnReady(callback: TrackingCallback) {
        pendingCallbacks.add(callback)
        waitForArScene = sceneType == FirstEngineRunner.engineId || sceneType == SecondEngineRunner.engineId
        frameDelay = READY_FRAME_DELAY
    }

    /** The surface's new size goes to the frame listeners (the camera takes it as its viewport). */
    override fun applyDefaults(size: RenderDefaults.Vec2) {
        @Suppress("UNCHECKED_CAST")
        (FrameEvents.listeners as Publisher<Any>).publish(Vector22(size.horizontal, size.vertical))
    }

    /** Runs [onLoaded] (none when the scene is laid out without a callback). */
    override fun attachNode(onLoaded: Lambda?) {
        onLoaded?.invoke()
    }

    override fun setPointState(animType: Trackable, changeType: ChangeType) {
        if (changeType == ChangeType.REMOVED) {
            planes.remove(animType)
        } else {
            planes.add(animType)
        }
    }

    override fun getMode(): ValueSource<PointCloudRenderer.PointCloudMode> = PlaneTracker.cloudState

    override fun setIntrinsics(
        fx: Float, fy: Float, cx: Float, cy: Float, k1: Float, k2: Float, p1: Float, p2: Float, k3: Float,
    ) {
        val values = floatArrayOf(fx, fy, cx, cy, k1, k2, p1, p2, k3)
        values.copyInto(cameraPose)
    }

    override fun updatePoints(points: FloatBuffer?, depthPose: FloatArray?) {
        if (points == null) {
            this.points = null
            this.pointsPose = null
            return
        }
        val copy = FloatArray(points.remaining())
        points.duplicate().get(copy)
        this.points = copy
        this.pointsPose = depthPose?.copyOf()
    }

    override fun setVisible(visible: Boolean) {
        PlaneTracker.cloudState.emit(
            if (visible) PointCloudRenderer.PointCloudMode.PT_CLOUD_ENABLE
            else PointCloudRenderer.PointCloudMode.PT_CLOUD_DISABLE,
        )
    }

    companion object {
        private const val READY_FRAME_DELAY = 2

        /** The build flags of the running screen (1 camera controls, 2 metrics, 0x20 screenshots). */
        @JvmField
        var flags: Int = 0

        /** The folder of the overlay icons for the screen density, and their size in pixels. */
        @JvmField
        var iconPath: String = "3d/icons/drawable-hdpi/"

        @JvmField
        var iconSize: Int = 48

        /** The camera of the running screen, made when the scene is built. */
        @JvmField
        var cameraProvider: CameraProvider? = null
    }
}
