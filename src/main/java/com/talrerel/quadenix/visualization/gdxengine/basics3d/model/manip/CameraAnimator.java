/*
 * Plays camera animations on a TrackballManipulator through the tween engine and CameraAccessor.
 * runStartAnimation, runFocusFurniture and runRestoreOriginalPositionAnimation each build a
 * parallel Timeline of tweens on some of center, up, distance, height and yaw; the focus and
 * restore paths first kill any running tweens. Each path calls CameraAccessor.setCenter before its
 * yaw tween, because ROTATION_AROUND_CENTER reads that static pivot. update must be called every
 * frame: it advances the tweens and the elapsedTime clock, which also times the delay and ease-in
 * of the continuous turn computed by turnAroundScene. Timeline BEGIN and COMPLETE events go to
 * onAnimationBegin and onAnimationEnd.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.TweenPaths;

import spherical.SphericalCoords;
import app.main.DeviceInfo2;
import ecs.EngineRegistry;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.geometry.OrientedBox;
import app.manipulation.ProcessChain;
import app.scene.ObjectCollection;
import app.selection.SelectionTool;
import util.AppUtils;
import app.math.vector.Vector32;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.animator.InnerAnimator;

public class CameraAnimator extends InnerAnimator {

  private static final float RESET_DURATION_ANIMATION = 2f;
  private static final float FOCUS_POI_DURATION = 2f;
  /**
   * Threshold on camPosEnd.dot2(Vector32.UNIT_Y) that picks whether half of UNIT_Z or half of
   * UNIT_Y is mixed into the focus direction.
   */
  private static final float TOO_CLOSE_FROM_Y = 0.8f;
  /**
   * Time over which the turn-around ease-in grows from 0 to 1.
   */
  private final float interpolTime = 2f;
  private final SceneScaleHandler sceneScaleHandler;
  private final TrackballManipulator trackballManipulator;
  private final ProcessChain interactionManager;
  private boolean isTurningAround;
  /**
   * Yaw speed as 360 divided by the time for one full turn, so the default gives 1.92 degrees per
   * unit of delta time; setSpeedTurnAround recomputes it the same way.
   */
  private float speedTurnAround = 360f / 187.5f;
  /**
   * Grows in update and is reset when the turn-around starts, so it measures first the start delay
   * and then the ease-in.
   */
  private float elapsedTime;
  private final TweenManager tweenManager;
  private CameraAnimator.AnimationCamMode animationCamMode;
  /**
   * Reused result object; each call to turnAroundSceneNextResult overwrites it.
   */
  private final SphericalCoords tmp = new SphericalCoords();

  public CameraAnimator(
      final TrackballManipulator trackballManipulator, final ProcessChain interactionManager) {
    this.trackballManipulator = trackballManipulator;
    this.interactionManager = interactionManager;
    this.sceneScaleHandler = trackballManipulator.sceneScaleHandler;
    tweenManager = new TweenManager();
    animationCamMode = CameraAnimator.AnimationCamMode.MODERATE;
    // Tween.registerAccessor is static, so this accessor serves every TrackballManipulator tween,
    // not just this animator's.
    register();
  }

  @Override
  public void pause() {
    this.tweenManager.pause();
  }

  @Override
  public void resume() {
    this.tweenManager.resume();
  }

  /**
   * Frames one furniture object by tweening center, up, distance, height and yaw together. It
   * returns at once in NONE mode; FULL and MODERATE behave the same here.
   */
  public void runFocusFurniture(final Furniture2 f) {
    if (animationCamMode == CameraAnimator.AnimationCamMode.NONE) {
      return;
    }
    tweenManager.killAll();
    OrientedBox ble;
    // External Model3DObj objects are framed by their external model box; all other objects by
    // their world box.
    if (f.getPhysicsState().isExternal && f instanceof Model3DObj) {
      ble = f.getExternalModelBB();
    } else {
      ble = f.getWorldBoundingBox();
    }

    final Vector32 camUp = new Vector32(sceneScaleHandler.getUpEndPosition());

    final Vector32 ctr = ble.getCenter();
    final Vector32 camPosEnd = new Vector32(ble.getAxisZ());
    // The view direction starts from the box's Z axis and is bent toward Z or Y before nor. In the
    // else branch, for example, an axis of (0,0,1) becomes (0,0.5,1), about (0,0.447,0.894) after
    // normalizing.
    if (camPosEnd.dot2(Vector32.UNIT_Y) > TOO_CLOSE_FROM_Y) {
      final Vector32 m = new Vector32(Vector32.UNIT_Z);
      m.scale(0.5f);
      camPosEnd.add(m.x, m.y, m.z);
      camPosEnd.nor();
    } else {
      final Vector32 m = new Vector32(Vector32.UNIT_Y);
      m.scale(0.5f);
      camPosEnd.add(m.x, m.y, m.z);
      camPosEnd.nor();
    }

    // The scaled closest distance to see the box, but never below the minimum center distance.
    // Example: closest 3 and scale 2 give 6, so a minimum of 8 wins.
    final float distance =
        Math.max(
            sceneScaleHandler.closestDistanceToSee(ble) * sceneScaleHandler.getCamPose().scaleDistScene2Cam,
            sceneScaleHandler.getCenterDistanceMin());

    // The camera end position: the box center plus the unit direction times distance.
    final Vector32 endPosition = (Vector32) new Vector32(camPosEnd).scl(distance);
    endPosition.add(ctr.x, ctr.y, ctr.z);

    // camPosEnd is relative to the box center, so this is the target yaw around ctr.
    final float rotation = CameraAccessor.getCurrentRotation(camPosEnd);

    // When the camera is already within 10 units of the end position, the duration is 0 and every
    // tween jumps straight to its target.
    final float durationAnimation =
        trackballManipulator.getCamera().getPosition().distance(endPosition) < 10f
            ? 0f
            : FOCUS_POI_DURATION;
    // This must come before the timeline starts, because the rotation tween reads its start yaw
    // around this static pivot.
    CameraAccessor.setCenter(ctr);

    final Timeline tl = Timeline.createParallel();
    final Tween centerTween =
        Tween.to(trackballManipulator, CameraAccessor.CENTER_XYZ, durationAnimation);
    centerTween.target(ctr.x, ctr.y, ctr.z);
    centerTween.ease(TweenEquations.easeInOutQuad);
    tl.push(centerTween);
    final Tween upTween = Tween.to(trackballManipulator, CameraAccessor.UP_CAMERA, durationAnimation);
    upTween.target(camUp.x, camUp.y, camUp.z);
    upTween.ease(TweenEquations.easeInOutQuad);
    tl.push(upTween);
    // The distance, height and rotation tweens all rewrite the camera position each frame; each
    // setValues call starts from the pose the previous one left.
    final Tween distanceTween =
        Tween.to(trackballManipulator, CameraAccessor.DISTANCE_FROM_CENTER, durationAnimation);
    distanceTween.target(distance);
    distanceTween.ease(TweenEquations.easeInOutQuad);
    tl.push(distanceTween);
    final Tween heightTween =
        Tween.to(trackballManipulator, CameraAccessor.POSITION_Y, durationAnimation);
    heightTween.target(endPosition.y);
    heightTween.ease(TweenEquations.easeInOutQuad);
    tl.push(heightTween);
    final Tween rotationTween =
        Tween.to(trackballManipulator, CameraAccessor.ROTATION_AROUND_CENTER, durationAnimation);
    rotationTween.target(rotation);
    // The rotation passes through a waypoint at 0 degrees
    rotationTween.waypoint(0f);
    rotationTween.path(TweenPaths.linear);
    rotationTween.ease(TweenEquations.easeInOutQuad);
    tl.push(rotationTween);

    // Only BEGIN and COMPLETE events reach AnimationBlockerCallback.
    tl.setCallbackTriggers(getTriggers());
    tl.setCallback(new AnimationBlockerCallback());
    tl.start(tweenManager);
  }

  /**
   * Animates the camera back to the default center, orientation and distance when it has moved
   * away from them.
   */
  public void runRestoreOriginalPositionAnimation() {
    tweenManager.killAll();

    Vector32 pos = new Vector32(0, 0, 0);
    final Vector32 targetDirection = new Vector32(0, 0, 0);
    final Vector32 up = new Vector32(0, 0, 0);
    trackballManipulator.get(pos, targetDirection, up);

    final OrientedBox focusBbox = sceneScaleHandler.getFocusBbox();
    // Nothing is animated when there is no valid focus box.
    if (focusBbox != null && focusBbox.isValid()) {
      final SceneScaleHandler.InnerPoseCamera initialCameraPose = sceneScaleHandler.getCamPose();
      final Vector32 newCenter = focusBbox.getCenter();
      final Vector32 tmpCamDir = new Vector32(pos);
      tmpCamDir.subtract(newCenter.x, newCenter.y, newCenter.z);
      final float currentRotation = CameraAccessor.getCurrentRotation(tmpCamDir);
      float newAngle;
      // Picks the target yaw so that the camera turns the short way across 0/360. Example: current
      // 10 and default 350 give |20| < |340|, so the target is -10, a 20-degree move. Current 350
      // and default 10 give |700| > |340|, so the target is 370.
      if (Math.abs(360 - initialCameraPose.yawAngle + currentRotation)
          < Math.abs(initialCameraPose.yawAngle - currentRotation)) {
        if (currentRotation < 180) {
          if (initialCameraPose.yawAngle > 180) {
            newAngle = initialCameraPose.yawAngle - 360;
          } else {
            newAngle = initialCameraPose.yawAngle;
          }
        } else {
          newAngle = initialCameraPose.yawAngle;
        }
      } else {
        if (currentRotation > 180) {
          if (initialCameraPose.yawAngle < 180) {
            newAngle = initialCameraPose.yawAngle + 360;
          } else {
            newAngle = initialCameraPose.yawAngle;
          }
        } else {
          newAngle = initialCameraPose.yawAngle;
        }
      }
      final Vector32 tmpPoint = new Vector32(pos);
      tmpPoint.subtractVec(sceneScaleHandler.getCameraEndPosition());
      // The reset runs only when the camera is more than 100 units from the end position or more
      // than 5 degrees off the chosen yaw; otherwise the method does nothing.
      if (tmpPoint.len() > 100 || Math.abs(currentRotation - newAngle) > 5) {
        // The yaw is pivoted on the focus box center, while the center tween moves toward
        // getCenterDefault.
        CameraAccessor.setCenter(newCenter);
        final Timeline tl = Timeline.createParallel();
        final Tween centerTween =
            Tween.to(trackballManipulator, CameraAccessor.CENTER_XYZ, RESET_DURATION_ANIMATION);
        centerTween.target(
            sceneScaleHandler.getCenterDefault().x,
            sceneScaleHandler.getCenterDefault().y,
            sceneScaleHandler.getCenterDefault().z);
        centerTween.ease(TweenEquations.easeInOutQuad);
        tl.push(centerTween);
        final Tween upTween =
            Tween.to(trackballManipulator, CameraAccessor.UP_CAMERA, RESET_DURATION_ANIMATION);
        upTween.target(
            sceneScaleHandler.getUpEndPosition().x,
            sceneScaleHandler.getUpEndPosition().y,
            sceneScaleHandler.getUpEndPosition().z);
        tl.push(upTween);
        final Tween rotationTween =
            Tween.to(
                trackballManipulator, CameraAccessor.ROTATION_AROUND_CENTER, RESET_DURATION_ANIMATION);
        rotationTween.target(newAngle);
        rotationTween.ease(TweenEquations.easeInOutQuad);
        tl.push(rotationTween);
        final Tween distanceTween =
            Tween.to(
                trackballManipulator, CameraAccessor.DISTANCE_FROM_CENTER, RESET_DURATION_ANIMATION);
        distanceTween.target(sceneScaleHandler.getDistanceReset());
        distanceTween.ease(TweenEquations.easeInOutQuad);
        tl.push(distanceTween);
        final Tween heightTween =
            Tween.to(trackballManipulator, CameraAccessor.POSITION_Y, RESET_DURATION_ANIMATION);
        heightTween.target(sceneScaleHandler.getCameraEndPosition().y);
        heightTween.ease(TweenEquations.easeInOutQuad);
        tl.push(heightTween);
        tl.setCallbackTriggers(getTriggers());
        tl.setCallback(new AnimationBlockerCallback());
        tl.start(tweenManager);
      }
    }
  }

  /**
   * True while any tween is managed or the continuous turn is active.
   */
  public boolean isRunnning() {
    return tweenManager.size() != 0 || isTurningAround;
  }

  public AnimationCamMode getAnimationCamMode() {
    return animationCamMode;
  }

  public void setAnimationCamMode(final AnimationCamMode animationCamMode) {
    this.animationCamMode = animationCamMode;
  }

  /**
   * Quarter-circle ease-in: 0 at x = 0 and 1 at x = 1, slow at first. For example, x = 0.5 gives 1
   * - sqrt(0.75), about 0.134. x above 1 would give NaN, so every caller clamps with Math.min(1f,
   * ...).
   */
  private static float interpolate(final float x) {
    return (1 - (float) Math.sqrt(1 - x * x));
  }

  /** Runs a start-of-scene animation depending on the camera's initial pose. */
  public void runStartAnimation(final float duration) {
    final SceneScaleHandler.InnerPoseCamera tmp = sceneScaleHandler.getCamPose();
    sceneScaleHandler.update();

    // With zero duration or an invalid focus box, the else branch places the camera at the end
    // pose without animation.
    if (duration != 0 && sceneScaleHandler.getFocusBbox().isValid()) {
      trackballManipulator.setCenter(sceneScaleHandler.getCenter());
      final Vector32 cameraBeginPosition = sceneScaleHandler.getCameraBeginPosition();
      final Vector32 beginDirection = new Vector32(trackballManipulator.getCenter());
      beginDirection.subtractVec(sceneScaleHandler.getCameraBeginPosition());
      // The begin direction is center minus position, the same convention the DISTANCE_FROM_CENTER
      // tween relies on.
      trackballManipulator.set(
          cameraBeginPosition, beginDirection, sceneScaleHandler.getUpEndPosition());
      trackballManipulator.setCenter(trackballManipulator.getCenter());
      // This is the pivot for the ROTATION_AROUND_CENTER tweens in both branches below.
      CameraAccessor.setCenter(trackballManipulator.getCenter());

      if (tmp.startAnimationUp) {
        final Timeline time = Timeline.createParallel();
        final Tween rotationTween =
            Tween.to(trackballManipulator, CameraAccessor.ROTATION_AROUND_CENTER, duration);
        // The +360 makes the camera sweep past a full turn. Example: a starting yaw of 30 and an
        // end yaw of 60 give a target of 420, so the camera turns 390 degrees.
        rotationTween.target(
            CameraAccessor.getCurrentRotation(sceneScaleHandler.getCameraEndPosition()) + 360);
        time.push(rotationTween);
        final Tween heightTween =
            Tween.to(trackballManipulator, CameraAccessor.POSITION_Y, duration);
        heightTween.target(sceneScaleHandler.getCameraEndPosition().y);
        time.push(heightTween);
        final Tween distanceTween =
            Tween.to(trackballManipulator, CameraAccessor.DISTANCE_FROM_CENTER, duration);
        distanceTween.target(sceneScaleHandler.getDistanceReset());
        time.push(distanceTween);
        final Tween centerTween =
            Tween.to(trackballManipulator, CameraAccessor.CENTER_XYZ, duration);
        // Targets the center the camera already has, so the center stays fixed during the
        // animation.
        centerTween.target(
            trackballManipulator.getCenter().x,
            trackballManipulator.getCenter().y,
            trackballManipulator.getCenter().z);
        time.push(centerTween);
        time.setCallbackTriggers(getTriggers());
        time.setCallback(new AnimationBlockerCallback());
        time.start(tweenManager);

      } else {
        final Timeline time = Timeline.createParallel();
        final Tween rotationTween =
            Tween.to(trackballManipulator, CameraAccessor.ROTATION_AROUND_CENTER, duration);
        // A yaw below 180 is lifted by 360, so 90 becomes 450 while 200 stays 200; the target is
        // therefore always in [180, 540).
        rotationTween.target(tmp.yawAngle < 180 ? tmp.yawAngle + 360 : tmp.yawAngle);
        time.push(rotationTween);
        final Tween distanceTween =
            Tween.to(trackballManipulator, CameraAccessor.DISTANCE_FROM_CENTER, duration);
        distanceTween.target(sceneScaleHandler.getDistanceReset());
        time.push(distanceTween);
        final Tween centerTween =
            Tween.to(trackballManipulator, CameraAccessor.CENTER_XYZ, duration);
        centerTween.target(
            trackballManipulator.getCenter().x,
            trackballManipulator.getCenter().y,
            trackballManipulator.getCenter().z);
        time.push(centerTween);
        time.setCallbackTriggers(getTriggers());
        time.setCallback(new AnimationBlockerCallback());
        time.start(tweenManager);
      }
    } else {
      trackballManipulator.setCenter(sceneScaleHandler.getCenter());
      final Vector32 cameraEndPosition = sceneScaleHandler.getCameraEndPosition();
      final Vector32 endDirection = new Vector32(trackballManipulator.getCenter());
      endDirection.subtractVec(sceneScaleHandler.getCameraEndPosition());
      trackballManipulator.set(
          cameraEndPosition, endDirection, sceneScaleHandler.getUpEndPosition());
    }
  }

  /**
   * Returns per-frame increments, each scaled by the same ramp, so the turn starts smoothly after
   * elapsedTime is reset. The returned SphericalCoords is a shared field that every call overwrites.
   */
  private SphericalCoords turnAroundSceneNextResult(final SphericalCoords tmpAngles) {
    this.tmp.setFromCartesian(sceneScaleHandler.getCameraEndPosition());
    // Vector center
    final Vector32 center = trackballManipulator.getCenter();
    // The offset toward the default center is scaled by the ease-in, so at full ramp it covers the
    // whole remaining gap, and at 0 it leaves the center as it is.
    final Vector32 b = new Vector32(sceneScaleHandler.getCenterDefault());
    b.subtractVec(trackballManipulator.getCenter());
    b.scale(interpolate(Math.min(1f, elapsedTime / interpolTime)));
    center.add(b);

    // Angle
    this.tmp.theta =
        Math.toRadians(speedTurnAround)
            * ((DeviceInfo2) AppUtils.getDeviceInfo()).getDeltaTime()
            * interpolate(Math.min(1f, elapsedTime / interpolTime));

    // Orientation
    this.tmp.phi =
        (float)
                (1.5707950592041016
                    - Math.toRadians(-sceneScaleHandler.getCamPose().rollAngle)
                    - tmpAngles.phi)
            * interpolate(Math.min(1f, elapsedTime / interpolTime));

    // Distance
    this.tmp.radius =
        (sceneScaleHandler.getCameraEndPosition().distance(sceneScaleHandler.getCenterDefault())
                - tmpAngles.radius)
            * interpolate(Math.min(1f, elapsedTime / interpolTime));

    return this.tmp;
  }

  /**
   * Computes this frame's turn-around increments into angles, once elapsedTime passes delay.
   * tmpAngles carries the caller's current phi and radius.
   */
  public void turnAroundScene(
      final SphericalCoords angles,
      final float delay,
      final boolean stopAtInteraction,
      final SphericalCoords tmpAngles) {

    // A negative delay disables the turn. While it is not yet turning, the method waits until
    // elapsedTime reaches delay.
    if (delay < 0 || (!isTurningAround && elapsedTime < delay)) {
      return;
    }

    final ObjectCollection oc =
        (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);

    if (!stopAtInteraction) {
      return;
    }
    // When the object collection is empty, any selected process that is not a SelectionTool blocks
    // the turn.
    if (!oc.hasItems()
        && interactionManager.any(sel -> !isAnimationSkippable((app.selection.Selectable) sel))) {
      return;
    }
    // The turn starts only once elapsedTime is strictly greater than delay.
    if (!isTurningAround && elapsedTime > delay) {
      elapsedTime = 0; // Make sure we interpolate from the point where we stopped
      isTurningAround = true;
    }
    if (isTurningAround) {
      // angles receives increments for the caller to apply; they are not absolute values.
      angles.copyFrom(turnAroundSceneNextResult(tmpAngles));
    }
  }

  public void update(final float deltaTime) {
    tweenManager.update(deltaTime);
    elapsedTime += deltaTime;
    // The manipulator is marked valid again only once every tween has finished.
    if (tweenManager.size() == 0 && !trackballManipulator.isValid) {
      trackballManipulator.isValid = true;
    }
  }

  private static int getTriggers() {
    return TweenCallback.BEGIN | TweenCallback.COMPLETE;
  }

  private void register() {
    Tween.registerAccessor(TrackballManipulator.class, new CameraAccessor());
  }

  /** The turn-around may run while every selected process is a SelectionTool. */
  public static boolean isAnimationSkippable(final app.selection.Selectable sel) {
    // Unselected processes are skippable too.
    return sel instanceof SelectionTool || !sel.selected;
  }

  public void dispose() {
    tweenManager.killAll();
  }

  /**
   * speedRotation is the time for one full turn. For example, 90 gives 4 degrees per unit of delta
   * time, and 0 gives an infinite speed.
   */
  public void setSpeedTurnAround(final float speedRotation) {
    this.speedTurnAround = 360f / speedRotation;
  }

  public void stopCameraRotation() {
    // elapsedTime is not reset here; turnAroundScene resets it when the turn starts again.
    this.isTurningAround = false;
  }

  /**
   * Forwards timeline BEGIN and COMPLETE events to this animator's onAnimationBegin and
   * onAnimationEnd; other event types are ignored.
   */
  public class AnimationBlockerCallback implements TweenCallback {

    private AnimationBlockerCallback() {}

    @Override
    public void onEvent(final int type, final BaseTween<?> source) {
      switch (type) {
        case TweenCallback.BEGIN:
          onAnimationBegin();
          break;
        case TweenCallback.COMPLETE:
          onAnimationEnd();
          break;
        default:
          break;
      }
    }
  }

  /**
   * runFocusFurniture does nothing in NONE mode; the constructor starts in MODERATE.
   */
  public enum AnimationCamMode {
    FULL,
    MODERATE,
    NONE
  }
}
