/*
 * Turns pinch-gesture centroid movement into a camera pan speed for the trackball. When modes are
 * used, any pointer pans while the motion mode is PAN. Otherwise two pointers, or one right mouse
 * button, pan. The screen delta is first scaled to the view size at the near plane and then by the
 * camera's distance to the scene center.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;

import input.InputBindings;

import app.gesture.PinchGesture;

import app.render4.Spatial;

import app.math.vector.Vector22;

import app.math.vector.Vector32;

public class TrackballPanListener extends TrackballInteractionListener<PinchGesture> {
  /**
   * A factor of 1 leaves the pan direction on that axis unchanged.
   */
  private static final int INVERT_MOUSE_PAN_X_AXIS = 1;
  private static final int INVERT_MOUSE_PAN_Y_AXIS = 1;

  public TrackballPanListener(final TrackballManipulator manipulator) {
    super(TrackballManipulator.CameraMotionType.PAN, manipulator);
    PinchGesture.EVENTS.addListener(this);
  }

  @Override
  public boolean isInteractionPossible(final PinchGesture pinchGesture) {
    final int pointerCount = pinchGesture.pointerCount();
    final InputBindings.MouseButton pointer = pinchGesture.primaryPointer;
    final boolean rightMouseModifier =
        (pointerCount == 2)
            || (pointerCount == 1 && pointer == InputBindings.MouseButton.RIGHT_MOUSE_BUTTON);
    // In mode-driven use, any count of one or more pointers is accepted, so the right-button check
    // applies only when isUsingModes is false.
    final boolean managedPanGesture =
        this.manipulator.getMotionMode() == TrackballManipulator.CameraMotionMode.PAN
            && pointerCount >= 1;
    return this.manipulator.isUsingModes()
           ? managedPanGesture : rightMouseModifier;
  }

  @Override
  public void onInteraction(final PinchGesture pinchGesture) {
    final Spatial.Steppable camera = (Spatial.Steppable) this.manipulator.getCamera();
    final Vector22 delta = pinchGesture.centroid;
    // hh is the aspect ratio, for example 800/600 gives about 1.333.
    final float hh = camera.getWidth() / camera.getHeight();

    // v is the view height 2·tan(angle/2)·getNear(), with getFieldOfView() as the angle in degrees.
    // For example, 60 and 10 give about 11.55. h widens v by the aspect ratio.
    final float v = (float) (2.0 * Math.tan(Math.toRadians(camera.getFieldOfView()) * 0.5) * camera.getNear());
    final float h = hh * v;

    // The pixel delta is mapped to near-plane units. With a width of 800, v about 11.55 and h
    // about 15.4, a 100-pixel x move gives 100/800 × 15.4, which is about 1.92.
    float xPan = (delta.x / camera.getWidth()) * h;
    final float yPan = (delta.y / camera.getHeight()) * v;

    // temp ends as the vector from the camera to the scene center, and its length gives the
    // distance used below.
    final Vector32 temp = new Vector32(this.manipulator.getSceneCenter());
    temp.subtractVec(camera.getPosition());
    final float distance = temp.len();
    // Scaling by distance to the scene center over getNear() makes the pan speed grow as the
    // camera moves farther away.
    xPan = xPan * distance / camera.getNear();
    final float vPanSpeed = yPan * distance / camera.getNear();

    // Continuing the example, a distance of 50 with a near value of 10 turns the 1.92 into 1.92 ×
    // 50 / 10, about 9.6, before it is passed on.
    this.manipulator.setPanSpeed(
        xPan * INVERT_MOUSE_PAN_X_AXIS,
        vPanSpeed * INVERT_MOUSE_PAN_Y_AXIS
    );
  }

  @Override
  public void dispose() {
    PinchGesture.EVENTS.removeListener(this);
  }
}
