package app.ar.screen

import app.ar.session.ArSessionManager
import app.observable.LatestValueSubject
import app.observable.ValueSource
import app.scene.ArSceneController
import app.scene4.ViewFinder
import app.session.SessionSettings
import app.tracking.ChangeType
import app.tracking.Lambda
import app.tracking.PointCloudRenderer
import app.tracking.Trackable
import app.tracking.TrackingCallback
import app.tracking.TrackingConfig
import app.watermark.Watermark
import callbacks.CallbackList
import java.nio.FloatBuffer

/**
 * Renders the AR screen on the libGDX lifecycle that MainListener publishes: ArScreenTask builds
 * the scene on create (0), updates and draws it each frame (1) and turns rendering back on at
 * resume (2). It holds the scene controller, the ARCore session it tracks with, and the point cloud
 * state the session shows.
 *
 * @param layer the scene type shown ([sceneType])
 * @param renderFlags bit 1: camera controller on the camera screen; 2: metrics; 0x20: extended
 * display (screenshot generator)
 * @param deterministicArt the device is a smartphone (the engine's camera rotation follows it)
 */
class ArScreenRenderer(
    layer: Int,
    renderFlags: Int,
    val watermark: Watermark?,
    viewFinderOptions: ViewFinder.ViewFinderOptions,
    deterministicArt: Boolean,
) : PointCloudRenderer {

    @JvmField var sceneType: Int = layer
    @JvmField var sceneController: ArSceneController? = null
    @JvmField var tracking: TrackingConfig? = null
    @JvmField val sceneAssets = SessionSettings.Config(layer, deterministicArt)
    @JvmField val sceneSettings: ViewFinder.ViewFinderOptions = viewFinderOptions
    @JvmField var flooringApp = false
    @JvmField var engineReady = deterministicArt
    @JvmField var renderEnabled = true
    @JvmField var forceRefresh = false
    @JvmField val pendingCallbacks = ArrayList<TrackingCallback>()

    /** Camera layers run their ready callbacks once the AR scene shows, a few frames in. */
    @JvmField var waitForArScene = renderFlags and 1 == 1
    @JvmField var frameDelay = 0

    /** The ARCore session, once started; the scene tracks through it. */
    var arManager: ArSessionManager? = null
        set(value) {
            field = value
            tracking = value
        }

    /** Floors are laid out by the app (FlooringMode.FLOORING_APP) when set before the scene is built. */
    var generateFloorLayout: Boolean
        get() = flooringApp
        set(value) {
            flooringApp = value
        }

    private val pointCloudMode = LatestValueSubject(PointCloudRenderer.PointCloudMode.PT_CLOUD_DISABLE)

    /** Camera intrinsics (fx, fy, cx, cy) then distortion (k1, k2, p1, p2, k3). */
    @JvmField val intrinsics = FloatArray(9)
    @JvmField var points: FloatBuffer? = null
    @JvmField var depthPose: FloatArray? = null

    /** The planes the session tracks now. */
    @JvmField val trackables = LinkedHashSet<Trackable>()

    /** The lifecycle lists this renderer listens to, with its callback on each. */
    private val subscriptions = listOf(
        RenderDefaults.emptyFill to CallbackList.Callback(ArScreenTask(this, 0)::run),
        RenderDefaults.cursorTint to CallbackList.Callback(ArScreenTask(this, 1)::run),
        RenderDefaults.cursorTint to CallbackList.Callback { watermark?.draw() },
        RenderDefaults.hoverTint to CallbackList.Callback { renderEnabled = false },
        RenderDefaults.selectTint to CallbackList.Callback(ArScreenTask(this, 2)::run),
        RenderDefaults.dragTint to CallbackList.Callback { dispose() },
    )

    init {
        flags = renderFlags
        for ((list, callback) in subscriptions) {
            list.addCallback(callback)
        }
    }

    /** Stops listening to the lifecycle and frees the watermark (the GL context goes away). */
    fun dispose() {
        for ((list, callback) in subscriptions) {
            list.removeCallback(callback)
        }
        watermark?.dispose()
    }

    /** [callback] runs on the GL thread once the scene is ready (the AR scene, for camera layers). */
    fun setOnReady(callback: TrackingCallback) {
        pendingCallbacks.add(callback)
        if (waitForArScene) {
            frameDelay = 2
        }
    }

    override fun attachNode(onLoaded: Lambda) {
        pendingCallbacks.add(TrackingCallback { onLoaded.invoke() })
    }

    override fun setPointState(animType: Trackable, changeType: ChangeType) {
        when (changeType) {
            ChangeType.CREATED, ChangeType.UPDATED -> trackables.add(animType)
            ChangeType.REMOVED -> trackables.remove(animType)
        }
    }

    override fun getMode(): ValueSource<PointCloudRenderer.PointCloudMode> = pointCloudMode

    override fun setIntrinsics(fx: Float, fy: Float, cx: Float, cy: Float, k1: Float, k2: Float, p1: Float, p2: Float, k3: Float) {
        floatArrayOf(fx, fy, cx, cy, k1, k2, p1, p2, k3).copyInto(intrinsics)
    }

    override fun updatePoints(points: FloatBuffer, depthPose: FloatArray) {
        this.points = points
        this.depthPose = depthPose
    }

    /** The point cloud shows while the camera image does. */
    override fun setVisible(visible: Boolean) {
        val mode = if (visible) PointCloudRenderer.PointCloudMode.PT_CLOUD_ENABLE else PointCloudRenderer.PointCloudMode.PT_CLOUD_DISABLE
        if (pointCloudMode.value != mode) {
            pointCloudMode.emit(mode)
        }
    }

    companion object {
        /** Size and folder of the 3D icons for the screen density (set when the scene is built). */
        @JvmField var iconSize = 0
        @JvmField var iconPath = ""
        @JvmField var cameraProvider: app.scene3.CameraProvider? = null
        @JvmField var flags = 0
    }
}
