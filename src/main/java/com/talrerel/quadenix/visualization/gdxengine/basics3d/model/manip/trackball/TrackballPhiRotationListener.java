/*
 * Turns pinch-gesture movement into a phi rotation speed for the trackball, claiming the
 * ROTATION_PHI motion. It qualifies on one left-button pointer, or, in mode-driven use, on any
 * pointer while the motion mode is ROTATION. The tracked centroid position, and that position
 * shifted by the centroid offset, are both projected onto a unit sphere. The change in their angle
 * from the y axis, scaled by the shared rotation factor, becomes the speed.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;

import input.InputBindings;

import app.gesture.PinchGesture;

import app.main.DeviceInfo2;

import app.math.vector.Vector32;

import app.math.vector.Vector22;

import core.Config2;

import util.AppUtils;

public class TrackballPhiRotationListener extends TrackballInteractionListener<PinchGesture> {
  public TrackballPhiRotationListener(final TrackballManipulator manipulator) {
    super(TrackballManipulator.CameraMotionType.ROTATION_PHI, manipulator);
    PinchGesture.EVENTS.addListener(this);
  }

  // Projects a screen point onto the unit arcball sphere.
  private Vector32 getArcballVector(final Vector22 point, final Config2 config) {
    final Vector32 result = new Vector32(point.x, point.y, 0);
    result.x /= ((DeviceInfo2) config).getScreenWidth();
    // x is mapped to the range -1 to 1; on an 800-pixel-wide screen, x 600 becomes 0.75 and then
    // 0.5.
    result.x = (2 * result.x) - 1;
    result.y /= ((DeviceInfo2) config).getScreenHeight();
    result.y = (2 * result.y) - 1;
    // z lifts the point onto a sphere of radius √2, and the max clamps z to 0 outside it. At the
    // screen center x and y are 0, z is about 1.414, and normalizing gives (0, 0, 1).
    result.z = (float) Math.sqrt(Math.max(2.0 - ((result.x * result.x) + (result.y * result.y)), 0.0));
    result.nor();
    return result;
  }

  @Override
  public boolean isInteractionPossible(final PinchGesture event) {
    final int pointerCount = event.pointerCount();
    final InputBindings.MouseButton pointer = event.primaryPointer;
    final boolean leftMouseModifier =
        (pointerCount == 1) && (pointer == InputBindings.MouseButton.LEFT_MOUSE_BUTTON);
    final boolean managedRotationGesture = this.manipulator.getMotionMode()
        == TrackballManipulator.CameraMotionMode.ROTATION && pointerCount >= 1;
    return this.manipulator.isUsingModes()
           ? managedRotationGesture : leftMouseModifier;
  }

  @Override
  public void onInteraction(final PinchGesture pinchGesture) {
    final Config2 context = AppUtils.getConfig();
    final Vector22 oldPos = pinchGesture.centroidTrack.position.copy();
    final Vector22 p = pinchGesture.centroidTrack.position.copy();
    // p is the old centroid position shifted by this update's centroid offset, so the two points
    // span the movement.
    p.add(pinchGesture.centroid);

    final Vector32 oldVector = this.getArcballVector(oldPos, context);
    final Vector32 newVector = this.getArcballVector(p, context);
    // After normalizing, y lies in -1 to 1, so acos yields an angle from the +y axis between 0 and
    // π; y = 0 gives π/2.
    final double oldPhi = Math.acos(oldVector.y);
    final double newPhi = Math.acos(newVector.y);
    // With an oldPhi of 1.6 and a newPhi of 1.5, the speed is 0.1 times rotationFactor.
    final double applyPhiSpeed =
        (oldPhi - newPhi) * TrackballManipulator.effectiveSensibility.rotationFactor;
    this.manipulator.setPhiRotationSpeed(applyPhiSpeed);
  }

  @Override
  public void dispose() {
    PinchGesture.EVENTS.removeListener(this);
  }
}
