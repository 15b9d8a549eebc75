/*
 * Coordinates the AR scene with a PlaneTracker. The constructor builds the tracker, camera helper
 * and scale handler, then registers tasks with the frame, update and render events. beginScanning
 * arms the tracker and strips crop masks from floorings. updateTracking reacts to each
 * tracking-state change by pausing, resuming or placing the scene, and resetScene undoes all of
 * it. The shared state is the tracker's initialized flag and its current and previous tracking
 * states: beginScanning sets the flag, updateTracking reads and advances the states, and
 * resetScene clears both, so a reset scene stays idle until beginScanning runs again.
 */
package app.scene;

import app.dimension.TaskRunner;
import app.engine.EngineManager;
import frame.FrameEvents;
import app.manipulation.ProcessChain;
import app.math.vector.Vector32;
import app.planes.ArSessionListener;
import app.planes.PlaneTracker;
import app.render2.CameraListener;
import app.scene3.CameraProvider;
import app.scene4.Furniture2;
import app.scene4.ViewFinder;
import events.ReferencerEvents;
import app.session.SessionSettings;
import app.stats.StatsNotifier;
import app.tracking.ArEngines;
import app.tracking.Initialization;
import app.tracking.PointCloudRenderer;
import app.tracking.TrackingConfig;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraAnimator;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.SceneScaleHandler;
import ecs.EngineRegistry;

/**
 * Drives the AR scene: follows the AR tracking state every frame, starts scanning
 * and resets the scene, camera and floorings.
 */
public final class ArSceneController
        implements ArSessionListener {

    public final SessionSettings.Config config;
    public ViewFinder currentModel;
    public final CameraController cameraHelper;
    public final InnerArray<CameraListener> listeners;
    public final PlaneTracker arTracker;
    public final CameraManipulator camera;
    public final CameraProvider context;
    public final ViewFinder.ViewFinderOptions modelListener;
    public ProcessChain sceneView;
    public StatsNotifier statsOverlay;
    public SceneScaleHandler sceneScaleHandler;
    /** Display options of the scene; flag bit 32 of the AR screen turns on the extended mode. */
    public final DisplayOptions display = new DisplayOptions();
    /** Refresh state; with deferredRefresh set, the AR screen forces a refresh only on request. */
    public final RefreshState state = new RefreshState();

    public static final class DisplayOptions {
        public boolean extendedMode;
    }

    public static final class RefreshState {
        public boolean deferredRefresh;
    }

    /**
     * Registered with the frame events by the constructor; unlike the other two tasks added there,
     * it stays reachable through this field.
     */
    public final SceneLifecycleTask frameListener = new SceneLifecycleTask(this, 0);

    /**
     * Order matters here: the camera is taken from the provider before CameraController and the
     * scale handler are built on it, and the tracker is created and told of the session before the
     * three frame tasks are registered.
     */
    public ArSceneController(
            final CameraProvider context,
            final TrackingConfig arLifeCycle,
            final SessionSettings.Config config,
            final ViewFinder.ViewFinderOptions modelListener
    ) {
        this.config = config;
        this.context = context;
        this.camera = context.manipulator;
        this.modelListener = modelListener;
        this.cameraHelper = new CameraController(camera);
        this.sceneScaleHandler = new SceneScaleHandler(context.camera);
        // The scale handler is built on the provider's camera but installed on its manipulator,
        // linking the two.
        this.camera.setSceneScaleHandler(sceneScaleHandler);
        this.listeners = new InnerArray<>();
        this.arTracker = new PlaneTracker(this);
        this.arTracker.onSessionCreated(arLifeCycle);
        FrameEvents.frameEvents.add(frameListener);
        FrameEvents.FrameStages.UPDATE.register(new TaskRunner(this, 9));
        FrameEvents.renderEvents.add(new SceneLifecycleTask(this, 1));
    }

    /**
     * Hides every Furniture2 in the engine's object collection, not only rooms, then refreshes the
     * scene view; sceneView is not set by the constructor, so it must be assigned before this is
     * called.
     */
    public final void hideRooms() {
        final ObjectCollection al = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
        for (final Furniture2 m : (Iterable<Furniture2>) al) {
            m.hide();
        }
        sceneView.refresh();
    }

    /**
     * Starts the AR scanning: floorings with valid external model bounds lose their crop mask
     * and crop effect.
     */
    public final void beginScanning() {
        // initialized is what lets updateTracking react to tracking states; resetScene clears it
        // again.
        arTracker.pendingRefresh = true;
        arTracker.initialized = true;
        final ObjectCollection al = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
        for (final Furniture2 m : (Iterable<Furniture2>) al) {
            // Only floorings with valid external model bounds lose their mask and effect;
            // resetScene puts the mask back under the same test.
            if ((m.modelSettings.isFlooring && m.getExternalModelBB().isValid())) {
                m.addCropMask(false);
                m.disableCropEffect();
            }
        }
        ReferencerEvents.TICKETS.notifyObservers(new Referencer.Ticket(false));
    }

    private void updateTracking() {

        // Runs on every call, even before scanning starts or while the tracking state is unknown.
        Referencer.updateAllObjects();

        // Nothing below runs until beginScanning has set initialized and the tracker reports a
        // state.
        if (arTracker.initialized && arTracker.trackingState != null) {
            boolean recenter = false;
            // Each transition is handled once; a null previous state counts as a change, so the
            // first known state after a reset is always handled.
            if (arTracker.previousTrackingState == null || arTracker.trackingState != arTracker.previousTrackingState) {

                switch (arTracker.trackingState) {
                    case INITIALIZING:
                        // Pause first when coming from tracking or from no previous state, then resume.
                        if (arTracker.previousTrackingState == null ||
                            arTracker.previousTrackingState == Initialization.TrackingPhase.TRACKING) {
                            arTracker.onPause();
                        }
                        arTracker.onResume();
                        break;
                    case TRACKING:
                        // From no previous state the tracker is paused and then resumed; from
                        // SEARCHING it is only resumed; from INITIALIZING neither call happens.
                        if (arTracker.previousTrackingState == null) {
                            arTracker.onPause();
                        }
                        if (arTracker.previousTrackingState == null ||
                            arTracker.previousTrackingState == Initialization.TrackingPhase.SEARCHING) {
                            arTracker.onResume();
                        }
                        // placeScene recenters only on the bridge engine; recenter is set to true
                        // after the switch, so this value is used only by the placeScene call.
                        recenter = arTracker.engineType == ArEngines.EngineType.BRIDGE_ENGINE;
                        PlaneTracker.cloudState.emit(PointCloudRenderer.PointCloudMode.PT_CLOUD_DISABLE);
                        EngineManager.getCamera().removeEntity();
                        arTracker.placeScene(recenter);
                        arTracker.onTrackingStarted();
                        break;
                    case SEARCHING:
                        arTracker.onPause();
                        break;
                    default:
                        break;

                }
                // Storing the state makes later frames with the same state skip the switch.
                arTracker.previousTrackingState = arTracker.trackingState;
                // Any state change counts for the ARKit camera refresh below
                recenter = true;
            }

            // recenter is false unless the state just changed, so the ARKit camera entity is
            // removed only on the frame that enters TRACKING, in addition to the removal inside
            // the switch.
            if (recenter && arTracker.trackingState == Initialization.TrackingPhase.TRACKING
                    && arTracker.engineType == ArEngines.EngineType.ARKIT_ENGINE) {
                EngineManager.getCamera().removeEntity();
            }
        }
    }

    /**
     * Resets the tracking state, the point cloud, the camera and the floorings.
     */
    public final void resetScene() {
        final ObjectCollection models = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
        // Returns without changing anything when no object collection is registered.
        if (models == null) {
            return;
        }
        // Clearing both states makes the next reported state be handled as a first transition, and
        // clearing initialized keeps updateTracking idle until beginScanning runs.
        arTracker.trackingState = null;
        arTracker.previousTrackingState = null;
        arTracker.setCloudMode((short) 1);
        PlaneTracker.cloudState.emit(PointCloudRenderer.PointCloudMode.PT_CLOUD_DISABLE);
        EngineManager.getCamera().removeEntity();
        arTracker.planeHandler.reset(models);
        arTracker.initialized = false;
        this.camera.recomputeFOV();
        // The furniture goes back to the origin before the default viewpoint is restored.
        CameraController.placeFurnitureAt(new Vector32(0.0F, 0.0F, 0.0F));
        this.camera.resetDefaultViewPoint(true);
        // Restore the crop effect and crop masks on floorings
        for (final Furniture2 m : (Iterable<Furniture2>) models) {
            // Reverses beginScanning: flooring rooms get the crop effect back, and floorings with
            // valid external bounds get their crop mask back.
            if ((m.modelSettings.isFlooring && m.isARoom())) {
                m.enableCropEffect();
            }
            if ((m.modelSettings.isFlooring && m.getExternalModelBB().isValid())) {
                m.addCropMask(true);
            }
        }
    }


    /**
     * Static entry point that takes the controller explicitly and runs one tracking update on it.
     */
    public static void onFrameUpdate(final ArSceneController me) {
        me.updateTracking();
    }


    /**
     * A filterRoomId of -1 matches any furniture; otherwise furnitureId must equal it, so
     * isInRoom(5, m) holds only when m.furnitureId is 5.
     */
    public static boolean isInRoom(
            final long filterRoomId,
            final Furniture2 m
    ) {
        return matchesRoom(filterRoomId, m);
    }

    private static boolean matchesRoom(final long TargetRoomId, final Furniture2 objectToCheck) {
        return TargetRoomId == -1L || objectToCheck.furnitureId == TargetRoomId;
    }

    public final CameraAnimator.AnimationCamMode getAnimationCamMode() {
        return this.camera.getAnimationCamMode();
    }


    public final void addListener(final CameraListener controllerListener) {
        listeners.add(controllerListener);
    }
}
