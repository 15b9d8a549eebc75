/*
 * Wraps one camera with an optional trackball manipulator, which is built on enable or when an
 * interaction chain is set, and dropped on disable or dispose. The constructor hooks the instance
 * to scene screenshot state, the begin-update frame stage, dispose events, pinch zoom and mouse
 * presses. While enabled, input only pushes TRUE to the shared static observable. A screenshot
 * state with a pose moves the camera to a framing computed by the SceneScaleHandler and keeps the
 * previous camera data, which goes back to the trackball once the state turns disabled.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import app.main.DeviceInfo2;
import ecs.EngineRegistry;
import frame.FrameEvents;
import app.scene4.Furniture2;
import app.geometry.OrientedBox;
import input.InputBindings;
import app.manipulation.ProcessChain;
import app.observable.IdleSubject;
import app.render4.Spatial;
import scene.SceneComponent;
import scene.SceneState;
import util.AppUtils;
import app.math.vector.Vector32;
import app.scene.ManipulatorSettings;

public class CameraManipulator {
    /**
     * Width-to-height ratio that computeFOV uses to decide whether width or height limits the
     * view.
     */
    private static final float DEFAULT_SCREEN_RATIO =
            1920f / 1080f;
    private static final float ANIMATION_DEFAULT_DURATION = 4.0f;
    public static final IdleSubject<Boolean>
            manipulationObservable =
            new IdleSubject<>();
    /**
     * Public and mutable; set to 2 in the static block, and computeFOV divides by it, so a larger
     * value narrows the angle.
     */
    public static int distance_user_cam_factor;

    public final Spatial.Steppable camera;
    private boolean isEnabled;
    public TrackballManipulator trackballManipulator;
    private ProcessChain interactionManager;
    public SceneScaleHandler sceneScaleHandler;
    private CameraDataSnapshot cameraDataSnapshot;
    /**
     * Cached so each new trackball built by enable or setConfigurationManager gets the same
     * turn-around settings.
     */
    private float turningAroundTime = -1f;
    private float timeFor1Turn = 3;

    static {
        distance_user_cam_factor = 2;
    }

    public CameraManipulator(final Spatial.Steppable camera) {
        this.camera = camera;
        // Starts disabled, so every listener registered below does nothing until enable is called.
        this.isEnabled = false;

        ((SceneComponent) EngineRegistry.lookup(SceneComponent.TYPE_ID))
                .subscribe(this::onScreenshotUpdate);

        FrameEvents.FrameStages.BEGIN_UPDATE.register(this::updateTrackball);
        FrameEvents.disposeEvents.add(this::disposeTrackball);
        InputBindings.zoomEvents.addListener(this::onPinchZoom);
        InputBindings.mousePressEvents.addListener(this::onMouseEvent);
    }

    /**
     * Worked example with 1920 by 1080 and a factor of 2: tangent is max(1920, 1.7778 * 1080 =
     * 1920) = 1920, atan(1080 / 3840) is about 15.7 degrees, and the result is about 31.4. A
     * portrait 1080 by 1920 gives tangent 3413 and the same angle, because the ratio term then
     * dominates.
     */
    public static double computeFOV(float worldWidth, float worldHeight) {
        float margin = distance_user_cam_factor;
        float tangent = Math.max(worldWidth, DEFAULT_SCREEN_RATIO * worldHeight);
        double radianAngle = Math.atan(worldHeight / (tangent * margin));
        double degreeAngle = Math.toDegrees(radianAngle);
        return 2 * degreeAngle;
    }

    /**
     * Runs at the BEGIN_UPDATE frame stage and is skipped while disabled or while no trackball
     * exists.
     */
    private void updateTrackball() {
        if (isEnabled && trackballManipulator != null) {
            trackballManipulator.update();
        }
    }

    private void disposeTrackball() {
        if (trackballManipulator != null) {
            trackballManipulator.dispose();
            trackballManipulator = null;
        }
        // The chain is cleared as well, so a later enable builds its trackball with a null chain.
        this.interactionManager = null;
    }

    private void onPinchZoom(final InputBindings.Distance distance) {
        // The distance value is ignored; only the fact that input occurred is broadcast.
        if (isEnabled) {
            manipulationObservable.notifyObservers(Boolean.TRUE);
        }
    }

    /**
     * Static forwarders let callers reach the private handlers without holding a listener
     * reference.
     */
    public static void dispatchDistance(final CameraManipulator manipulator, final InputBindings.Distance distance) {
        manipulator.onPinchZoom(distance);
    }

    public static void forwardScreenshotUpdate(final CameraManipulator manipulator, final SceneState state) {
        manipulator.onScreenshotUpdate(state);
    }

    public static void forwardScaleEvent(final CameraManipulator manipulator, final InputBindings.MouseEvent mouseEvent) {
        manipulator.onMouseEvent(mouseEvent);
    }

    private void onMouseEvent(final InputBindings.MouseEvent mouseEvent) {
        if (isEnabled) {
            manipulationObservable.notifyObservers(Boolean.TRUE);
        }
    }

    /**
     * CUSTOM frames state.pose and DEFAULT frames the handler's own pose, each keeping the prior
     * camera data. CURRENT leaves the camera in place and clears the snapshot, so the later
     * restore receives null. The snapshot is not cleared after a restore.
     */
    private void onScreenshotUpdate(final SceneState state) {
        if (state.enabled) {
            switch (state.mode) {
                case CUSTOM: {
                    cameraDataSnapshot = placeCameraTo(state.pose);
                    break;
                }
                case DEFAULT: {
                    cameraDataSnapshot = placeCameraToDefault();
                    break;
                }
                case CURRENT: {
                    cameraDataSnapshot = null;
                    break;
                }
            }
        } else {
            restablishCameraData(cameraDataSnapshot);
        }
    }

    /**
     * A null pose leaves the camera untouched and returns null. The distance is
     * closestDistanceToSee times the pose scale, for example 2000 * 1.5 = 3000 from the center.
     * closestDistanceToSee uses the handler's own pose angles, not those of poseCamera. This
     * dereferences trackballManipulator and sceneScaleHandler, so both need to be set before a
     * pose arrives.
     */
    private CameraDataSnapshot placeCameraTo(final SceneScaleHandler.InnerPoseCamera poseCamera) {
        CameraDataSnapshot previousCameraData = null;
        if (poseCamera != null) {
            // Taken before any change so it captures where the camera was.
            previousCameraData = new CameraDataSnapshot(camera, trackballManipulator.getCenter());

            final OrientedBox focusBB = sceneScaleHandler.getFocusBbox(poseCamera);
            final float distancetoSee = sceneScaleHandler.closestDistanceToSee(focusBB);
            final float distanceToPlace = distancetoSee * poseCamera.scaleDistScene2Cam;

            final Vector32 centerPosToSee = sceneScaleHandler.getCenter(poseCamera);
            final Vector32 upPosToSee = Vector32.UNIT_Y;
            final Vector32 direction = new Vector32(Vector32.UNIT_Z);
            // The +Z axis is turned by roll about X, then by yaw about the fixed up axis, giving
            // the offset direction from center to camera.
            direction.rotate(Vector32.UNIT_X, poseCamera.rollAngle);
            direction.rotate(upPosToSee, poseCamera.yawAngle);

            final Vector32 position = direction.scale(distanceToPlace);
            position.add(centerPosToSee);
            camera.setPosition(position);
            final Vector32 cameraDirection = new Vector32(centerPosToSee);
            // The look direction is read back from the camera after setPosition, so it points from
            // the placed position toward the center.
            cameraDirection.subtractVec(camera.getPosition());
            camera.setDirection(cameraDirection);
            camera.setUp(upPosToSee);
            camera.update();
        }
        return previousCameraData;
    }

    private void restablishCameraData(final CameraDataSnapshot dataSnapshot) {
        if (trackballManipulator != null) {
            trackballManipulator.restablishCameraData(dataSnapshot);
        }
    }

    public void disable() {
        // interactionManager is kept, so a later enable rebuilds the trackball with the same
        // chain.
        this.isEnabled = false;
        if (trackballManipulator != null) {
            trackballManipulator.dispose();
            this.trackballManipulator = null;
        }
    }

    public void enable() {
        this.isEnabled = true;
        if (this.trackballManipulator == null) {
            // The cached turn-around values are applied here because setTrackballManip does not
            // apply them.
            this.setTrackballManip(this.interactionManager);
            this.trackballManipulator.setTurningAroundTime(turningAroundTime);
            this.trackballManipulator.setSpeedTurnAround(timeFor1Turn);
        }
    }

    /**
     * The angle comes from the device screen size, not from the camera's own width and height.
     */
    public void recomputeFOV() {

        if (camera != null) {
            // SceneScaleHandler.closestDistanceToSee reads camera.getFieldOfView() as this full angle
            // in degrees.
            this.camera.setFieldOfView((float) computeFOV(((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenWidth(),
                    ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenHeight()));
        }
    }

    public void resetDefaultViewPoint(final boolean animate) {
        if (isEnabled && trackballManipulator != null) {
            trackballManipulator.restoreDefault(animate);
        }
    }

    public void runStartAnimation(final boolean skipAnimation) {
        // skipAnimation only sets the duration to 0 instead of 4; the call is still made.
        if (isEnabled && trackballManipulator != null && trackballManipulator.getCameraAnimator() != null) {
            trackballManipulator.getCameraAnimator()
                    .runStartAnimation(skipAnimation ? 0f : ANIMATION_DEFAULT_DURATION);
        }
    }

    public void setBlocked(final boolean blocked) {
        if (trackballManipulator != null) {
            trackballManipulator.setBlocked(blocked);
        }
    }

    /**
     * Unlike enable, this always replaces the trackball, even while disabled, disposing the old
     * one first.
     */
    public void setConfigurationManager(final ProcessChain interactionManager) {
        this.interactionManager = interactionManager;
        if (this.trackballManipulator != null) {
            this.trackballManipulator.dispose();
        }
        this.setTrackballManip(interactionManager);
        this.trackballManipulator.setTurningAroundTime(turningAroundTime);
        trackballManipulator.setSpeedTurnAround(timeFor1Turn);
    }

    /**
     * This reads sceneScaleHandler and the static sensibility at construction time, and it does
     * not dispose a trackball that already exists.
     */
    public void setTrackballManip(final ProcessChain interactionManager) {
        this.trackballManipulator = new TrackballManipulator(
                this.camera, this.sceneScaleHandler, interactionManager,
                ManipulatorSettings.sensibility);
    }

    public void setTurnAroundParam(final float turningAroundTime, final float timeFor1Turn) {
        this.turningAroundTime = turningAroundTime;
        this.timeFor1Turn = timeFor1Turn;
        // Without a trackball, the values wait for the next build.
        if (trackballManipulator != null) {
            this.trackballManipulator.setSpeedTurnAround(timeFor1Turn);
            this.trackballManipulator.setTurningAroundTime(turningAroundTime);
        }
    }

    private CameraDataSnapshot placeCameraToDefault() {
        return this.placeCameraTo(sceneScaleHandler.getCamPose());
    }

    public CameraAnimator.AnimationCamMode getAnimationCamMode() {
        // Without a trackball this reports NONE.
        return trackballManipulator != null ?
                trackballManipulator.getCameraAnimator().getAnimationCamMode() :
                CameraAnimator.AnimationCamMode.NONE;
    }

    public Spatial.Steppable getCamera() {
        return this.camera;
    }

    public TrackballManipulator getTrackballManipulator() {
        return trackballManipulator;
    }

    public void runFocusFurniture(final Furniture2 furniture) {
        // Requires a trackball to exist.
        trackballManipulator.runFocusFurniture(furniture);
    }

    public void setSceneScaleHandler(final SceneScaleHandler sceneScaleHandler) {
        this.sceneScaleHandler = sceneScaleHandler;
    }

  /** DeferredAction's form of disposeTrackball. */
  public static void forwardDispose(final CameraManipulator manipulator) {
    manipulator.disposeTrackball();
  }

  /** The frame update of the trackball (TaskRunner's form of updateTrackball). */
  public static void forwardUpdate(final CameraManipulator manipulator) {
    manipulator.updateTrackball();
  }
}
