/*
 * Converts drag-gesture travel into a zoom speed when the manipulator is not using modes, claiming
 * the ZOOM_FINGER motion. The change is divided by the camera's screen diagonal and multiplied by
 * the camera position's length, the fixed factor 5 and the shared zoom factor.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;

import app.gesture.DragGesture;

import app.render4.Spatial;

public final class TrackballScaleListener extends TrackballInteractionListener<DragGesture> {
  private static final float ZOOM_TOUCH_FACTOR = 5.0f;

  public TrackballScaleListener(final TrackballManipulator manipulator) {
    super(TrackballManipulator.CameraMotionType.ZOOM_FINGER, manipulator);
    DragGesture.EVENTS.addListener(this);
  }

  @Override
  public boolean isInteractionPossible(final DragGesture dragGesture) {
    return !this.manipulator.isUsingModes();
  }

  @Override
  public void onInteraction(final DragGesture dragGesture) {
    final Spatial camera = this.manipulator.getCamera();

    final float w = camera.getWidth();
    final float h = camera.getHeight();
    final float diag = (float) Math.sqrt((h * h) + (w * w));

    // On an 800×600 camera the diagonal is 1000, so a travel 100 above lastCentroid gives a delta
    // of -0.1; the negation makes growing travel a negative speed.
    final float delta = -1 * (dragGesture.travel - dragGesture.lastCentroid) / diag;
    // This is the length of the camera position, measured from the origin rather than from the
    // scene center.
    final float dist = camera.getPosition().len();
    final float applyZoomSpeed =
        delta * dist * ZOOM_TOUCH_FACTOR * TrackballManipulator.effectiveSensibility.zoomFactor;
    this.manipulator.setZoomSpeed(applyZoomSpeed);
  }

  @Override
  public void dispose() {
    DragGesture.EVENTS.removeListener(this);
  }
}
