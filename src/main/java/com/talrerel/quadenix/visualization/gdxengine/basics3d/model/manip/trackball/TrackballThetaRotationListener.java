package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;

import input.InputBindings;

import app.gesture.PinchGesture;

import app.main.DeviceInfo2;

import app.math.vector.Vector32;

import app.math.vector.Vector22;

import core.Config2;

import util.AppUtils;

/**
 * Provides rotation manipulations for the trackball.
 *
 * <p>Theta rotations are the turning of the view around the vertical axis (the up vector). Theta is
 * the angle used to create it in spherical coordinates.
 *
 * <p>Phi rotation would be the top to bottom rotation from the "polar" view to the "zenith" view.
 *
 * <p>This class uses the PinchGesture detector to manage multiple touch gestures.
 */
public class TrackballThetaRotationListener extends TrackballInteractionListener<PinchGesture> {
  /**
   * -1 reverses the horizontal sense of the theta speed.
   */
  private static final int INVERT_MOUSE_X_AXIS = -1;

  public TrackballThetaRotationListener(final TrackballManipulator manipulator) {
    super(TrackballManipulator.CameraMotionType.ROTATION_THETA, manipulator);
    PinchGesture.EVENTS.addListener(this);
  }

  // Projects a screen point onto the unit arcball sphere.
  private Vector32 getArcballVector(final Vector22 point, final Config2 config) {
    // Pixels map to [-1, 1] per axis before z is lifted and the result normalized. For example, a
    // 1000-wide screen maps x = 750 to 0.5.
    final Vector32 result = new Vector32(point.x, point.y, 0);
    result.x /= ((DeviceInfo2) config).getScreenWidth();
    result.x = (2 * result.x) - 1;
    result.y /= ((DeviceInfo2) config).getScreenHeight();
    result.y = (2 * result.y) - 1;
    result.z = (float) Math.sqrt(Math.max(2.0 - ((result.x * result.x) + (result.y * result.y)), 0.0));
    result.nor();
    return result;
  }

  @Override
  public boolean isInteractionPossible(final PinchGesture gestureHandler) {
    final int pointerCount = gestureHandler.pointerCount();
    final InputBindings.MouseButton pointer = gestureHandler.primaryPointer;
    // Without modes, only a single left-button pointer rotates. With modes, any pointer works in
    // ROTATION mode.
    final boolean leftMouseModifier =
        (pointerCount == 1) && (pointer == InputBindings.MouseButton.LEFT_MOUSE_BUTTON);
    final boolean managedRotationGesture =
        manipulator.getMotionMode() == TrackballManipulator.CameraMotionMode.ROTATION
            && pointerCount >= 1;
    return manipulator.isUsingModes() ? managedRotationGesture : leftMouseModifier;
  }

  @Override
  public void onInteraction(final PinchGesture pinchGesture) {
    final Config2 context = AppUtils.getConfig();
    final Vector22 oldPos = pinchGesture.centroidTrack.position.copy();
    // p is copied from oldPos before the delta is added, so oldPos still holds the start of the
    // step.
    final Vector22 p = oldPos.copy();
    p.add(pinchGesture.centroid);

    final Vector32 oldVector = this.getArcballVector(oldPos, context);
    final Vector32 newVector = this.getArcballVector(p, context);
    // Theta is the azimuth in the x–z plane: acos of x over the x–z radius √(1−y²), signed by z.
    // For example, (0.6, 0, 0.8) gives acos(0.6) ≈ 0.927. The projection keeps z at 0 or above, so
    // signum is 1, or 0 where z is 0.
    final double oldTheta = Math.signum(oldVector.z) * Math.acos(oldVector.x / Math.sqrt(1 - oldVector.y * oldVector.y));
    final double newTheta = Math.signum(newVector.z) * Math.acos(newVector.x / Math.sqrt(1 - newVector.y * newVector.y));

    // The speed is the old angle minus the new one, times the rotation factor and the axis sign.
    final double thetaSpeed =
        (oldTheta - newTheta)
            * TrackballManipulator.effectiveSensibility.rotationFactor
            * INVERT_MOUSE_X_AXIS;
    manipulator.setThetaRotationSpeed(thetaSpeed);
  }

  @Override
  public void dispose() {
    PinchGesture.EVENTS.removeListener(this);
  }
}
