/*
 * Turns pinch-gesture centroid movement into a zoom speed when the manipulator uses modes and its
 * motion mode is ZOOM, claiming the ZOOM_FINGER motion. The speed is the movement's length times 5
 * and the shared zoom factor, with its sign set by the vertical direction.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;

import app.gesture.PinchGesture;

import app.math.vector.Vector22;

/**
 * Zoom manipulations for the trackball.
 *
 * <p>This class uses the PinchGesture detector to manage multiple touch gestures.
 */
public class TrackballZoomListener extends TrackballInteractionListener<PinchGesture> {
  private static final float ZOOM_TOUCH_FACTOR = 5.0f;

  public TrackballZoomListener(final TrackballManipulator manipulator) {
    super(TrackballManipulator.CameraMotionType.ZOOM_FINGER, manipulator);
    PinchGesture.EVENTS.addListener(this);
  }

  @Override
  public boolean isInteractionPossible(final PinchGesture pinchGesture) {
    // TrackballScaleListener needs isUsingModes to be false while this check needs it true, so the
    // two ZOOM_FINGER listeners never qualify at the same time.
    return this.manipulator.isUsingModes() && this.manipulator.getMotionMode()
        == TrackballManipulator.CameraMotionMode.ZOOM;
  }

  @Override
  public void onInteraction(final PinchGesture pinchGesture) {
    final Vector22 delta = pinchGesture.centroid;
    float applyZoomSpeed = delta.len();
    // Only y sets the sign: a delta of (3, 4) has length 5 and becomes -5, then -25 × zoomFactor,
    // while (3, -4) stays positive.
    if (delta.y > 0) {
      applyZoomSpeed *= -1;
    }
    manipulator.setZoomSpeed(
        applyZoomSpeed * ZOOM_TOUCH_FACTOR * TrackballManipulator.effectiveSensibility.zoomFactor);
  }

  @Override
  public void dispose() {
    PinchGesture.EVENTS.removeListener(this);
  }
}
