/*
 * Decides the cloud level (0 shows a view finder, 1 and 2 are the other levels) and whether rooms
 * are visible, from the selected plane, the tracking phase and the object collection. The
 * constructor resets the shared static subjects, gives the plane handler its default type and
 * listens for objects being detached or attached. onSessionCreated subscribes a FrameObserver that
 * keeps trackingState current. updateCloudMode derives a level and hands it to setCloudMode, which
 * toggles the view finder on the owner and emits the level. The owner is cast to ArSceneController
 * throughout, so it must be one.
 */
package app.planes;

import app.ar.session.ArSessionManager;

import app.behavior.BehaviorAction;

import app.engine.EngineManager;

import app.observable.LatestValueSubject;

import physics.PhysicMode;

import app.math.vector.Vector32;
import app.scene.ArSceneController;
import app.scene.CameraController;
import app.scene.ObjectCollection;

import app.scene4.Furniture2;
import app.scene4.UpdateDispatcher;
import app.scene4.ViewFinder;

import app.scene7.SceneManager;

import app.scene8.SecondaryScene;

import app.tracking.ArEngines;
import app.tracking.FlooringMode;
import app.tracking.Initialization;
import app.tracking.PointCloudRenderer;
import app.tracking.TrackingConfig;

import ecs.EngineRegistry;

import engine.FirstEngineRunner;

import java.util.Objects;

public final class PlaneTracker {
	public static final FlooringMode defaultHandlerType = FlooringMode.NONE;
	/**
	 * Static, so every tracker shares these subjects; each new instance re-emits their starting
	 * values.
	 */
	public static final LatestValueSubject<PointCloudRenderer.PointCloudMode> cloudState;
	public static final LatestValueSubject<Short> cloudLevel;

	public final PlaneHandlerProxy planeHandler = new PlaneHandlerProxy();

	public Furniture2 selectedPlane;
	public final ArSessionListener owner;
	public ArEngines.EngineType engineType;
	public Initialization.TrackingPhase trackingState;
	public Initialization.TrackingPhase previousTrackingState;
	public boolean trackingEnabled;
	public Initialization frame;

	/**
	 * Set by a forced refresh in the first engine scene while tracking is off; onResume consumes
	 * it and positions new furniture.
	 */
	public boolean pendingRefresh;
	/** Cloud level: 0 shows the view finder. */
	public short cloudMode = 1;
	/**
	 * While false, updateCloudMode returns at once and canShowPlanes returns true.
	 */
	public boolean initialized = false;

	static {
		cloudState = new LatestValueSubject<>(PointCloudRenderer.PointCloudMode.PT_CLOUD_DISABLE);
		cloudLevel = new LatestValueSubject<>((short) 1);
	}

	public PlaneTracker(ArSessionListener owner) {
		super();
		new BehaviorAction(4, null);

		this.owner = owner;

		// Resets the shared subjects so a new tracker starts with the point cloud disabled and
		// level 1.
		cloudState.emit(PointCloudRenderer.PointCloudMode.PT_CLOUD_DISABLE);
		cloudLevel.emit((short) 1);
		ObjectCollection objects = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);

		planeHandler.setHandlerType(defaultHandlerType, objects);
		ObjectCollection.detachedEvent.addListener(new ModeCallback(this, objects, 0));
		// Attachments go to an UpdateDispatcher built with this tracker and code 12.
		ObjectCollection.attachedEvent.addListener(new UpdateDispatcher(this, 12));
	}

	/**
	 * Clears the selection and refreshes only once the collection is empty; while other items
	 * remain, the current selection is kept.
	 */
	private void resetPlane(ObjectCollection objects, Furniture2 plane) {
		if (!objects.hasItems()) {
			selectedPlane = null;
			refreshPlanes(false, objects);
		}
	}

	/**
	 * The handler is told first, even for null; only a non-null plane becomes selected and
	 * triggers a cloud re-evaluation.
	 */
	private void attachPlane(Furniture2 plane) {
		planeHandler.onAdded(plane);
		if (plane != null) {
			selectedPlane = plane;
			updateCloudMode(false);
		}
	}

	/**
	 * A null config drops the frame and disables tracking, so later cloud decisions take the
	 * non-tracking branch.
	 */
	public void onSessionCreated(TrackingConfig config) {
		if (config != null) {
			frame = config.initialization();
			// The tracker follows the session's tracking phase.
			frame.trackingState().subscribe(new FrameObserver(this));
			// The session always reports the ARCore engine.
			Objects.requireNonNull((ArSessionManager) config.engineType());
			ArEngines.EngineType engine = ArEngines.EngineType.ARCORE_ENGINE;
			// With the engine fixed just above, this is true whenever config is non-null.
			this.trackingEnabled = engine.equals(ArEngines.EngineType.ARCORE_ENGINE)
					|| engine.equals(ArEngines.EngineType.ARKIT_ENGINE)
					|| engine.equals(ArEngines.EngineType.BRIDGE_ENGINE);
			this.engineType = engine;
		} else {
			frame = null;
			trackingEnabled = false;
		}
	}

	/**
	 * The handler is reset first in every scene. In the first engine scene with tracking on, force
	 * clears previousTrackingState before re-evaluating. With tracking off, force only defers the
	 * work to onResume.
	 */
	public void refreshPlanes(boolean force, Iterable<? extends Furniture2> planes) {

		planeHandler.reset(planes);
		if (SceneManager.getCurrentScene().getTypeId() == FirstEngineRunner.engineId) {
			if (trackingEnabled) {
				if (force)
					previousTrackingState = null;
				updateCloudMode(false);
			} else if (force)
				pendingRefresh = true;
		} else if (SceneManager.getCurrentScene().getTypeId() == SecondaryScene.TYPE_ID) {
			((ArSceneController) this.owner).cameraHelper.positionNewFurniture();
		}
	}

	/**
	 * Returns without emitting when the level is unchanged. Only moves into or out of level 0
	 * toggle the view finder. For example, 1 to 2 only emits 2, while 0 to 1 hides the view finder
	 * and then emits 1.
	 */
	public void setCloudMode(short cloud_state) {
		if (this.cloudMode == cloud_state)
			return;
		boolean wasShowing = this.cloudMode == 0;
		this.cloudMode = cloud_state;
		boolean showing = this.cloudMode == 0;
		if (wasShowing != showing) {
			ArSceneController scene = (ArSceneController) owner;
			// The view finder is created lazily on its first showing, with physics and physical
			// support switched off.
			if (scene.currentModel == null && showing) {
				scene.currentModel = new ViewFinder(scene.modelListener, scene.context.camera);
				scene.currentModel.setPhysicMode(PhysicMode.NO_PHYSIC);
				scene.currentModel.setPhysicalSupport(false);
			}

			if (showing) {
				scene.currentModel.show();
				PlaneTracker tracker = scene.arTracker;
				Objects.requireNonNull(tracker);
				// The callback forces evaluation, which lets the tracker leave level 0. Example:
				// with a non-flooring plane selected and tracking on, the forced call skips the
				// level 0 branch and yields 2 if there are objects.
				scene.currentModel.setCallback(
						(position, rotation) -> tracker.updateCloudMode(true), true);
			} else if (scene.currentModel != null)
				scene.currentModel.hide();
		}
		cloudLevel.emit(this.cloudMode);
	}

	public boolean canShowPlanes() {
		// Before initialization this is always true. Afterwards tracking is required and, when
		// tracking is enabled, also level 2 and a selected plane. Example: initialized, TRACKING,
		// enabled, level 1 gives false.
		return !initialized || (isTracking() && (!trackingEnabled || cloudMode == 2 && selectedPlane != null));
	}

	public void onResume() {
		updateVisibility();

		updateCloudMode(false);

		if (pendingRefresh) {
			((ArSceneController) this.owner).cameraHelper.positionNewFurniture();
			pendingRefresh = false;
		}
	}

	/**
	 * With tracking enabled, the camera entity is removed and the point cloud is enabled before
	 * cloud and visibility are re-evaluated.
	 */
	public void onPause() {
		if (trackingEnabled) {
			EngineManager.getCamera().removeEntity();
			cloudState.emit(PointCloudRenderer.PointCloudMode.PT_CLOUD_ENABLE);
		}
		updateCloudMode(false);
		updateVisibility();
	}

	public void updateVisibility() {
		if (canShowPlanes()) {
			Objects.requireNonNull((ArSceneController) owner);
			ObjectCollection.refreshVisibility(SceneManager.getCurrentScene().getTypeId());
		} else {
			((ArSceneController) owner).hideRooms();
		}
	}

	/**
	 * A flooring plane forces level 2. Otherwise, a selected plane gives 0 while tracking has not
	 * yet been confirmed ready (without tracking: while the phase is INITIALIZING). Otherwise it
	 * gives 2 only when ready, with items and tracking, else 1. Example: chair plane, TRACKING,
	 * level 1, no force gives 0.
	 */
	public void updateCloudMode(boolean forceEval) {
		if (!initialized)
			return;
		Furniture2 plane = this.selectedPlane;
		short mode;
		if (plane != null && plane.modelSettings.isFlooring)
			mode = 2;
		else {
			boolean trackingReady = forceEval || this.cloudMode == 2;
			if (plane != null
					&& (trackingEnabled ? isTracking() && !trackingReady
							: trackingState == Initialization.TrackingPhase.INITIALIZING))
				mode = 0;
			else {
				ObjectCollection objects = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);

				if (!trackingReady || !objects.hasItems() || !isTracking())
					mode = 1;
				else
					mode = 2;
			}
		}
		setCloudMode(mode);
	}

	public static void attachPlaneTo(PlaneTracker modeRef, Furniture2 updated) {
		modeRef.attachPlane(updated);
	}

	public static void resetPlaneTo(PlaneTracker mode, ObjectCollection objects, Furniture2 plane) {
		mode.resetPlane(objects, plane);
	}

	/**
	 * Used by FrameObserver; null means the phase stream has completed. Returns the state it
	 * stored.
	 */
	public static Initialization.TrackingPhase setTrackingState(PlaneTracker modeRef, Initialization.TrackingPhase state) {
		modeRef.trackingState = state;
		return state;
	}

	/**
	 * Lays the scene on the tracked world once tracking starts: with recenter the furniture is put
	 * back around the origin, and the plane handler takes the items again.
	 */
	public void placeScene(boolean recenter) {
		ObjectCollection objects = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
		if (recenter)
			CameraController.placeFurnitureAt(new Vector32(0f, 0f, 0f));
		// Runs after any recentering, so the handler receives the objects at their final
		// positions.
		planeHandler.reset(objects);
	}

	/** Tracking has started: the planes may show, and the cloud mode follows the new state. */
	public void onTrackingStarted() {
		updateVisibility();
		updateCloudMode(false);
	}

	/**
	 * A null state, as after stream completion, counts as not tracking.
	 */
	public boolean isTracking() {
		return this.trackingState == Initialization.TrackingPhase.TRACKING;
	}
}
