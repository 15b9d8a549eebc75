/*
 * Provides a shared gesture-handling base for trackball camera controls. Each subclass owns one
 * CameraMotionType and claims the manipulator's single current camera motion while its gesture
 * runs. onUpdate reacts to the BEGIN, MOVEMENT and END phases and calls the subclass's
 * onInteraction only while its own mode holds the claim, so the listener that claims first drives
 * the camera until END releases it. Subclasses register with their event source and remove
 * themselves in dispose.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.trackball;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;

import app.gesture.GestureHandler;

import event.Observable2;

public abstract class TrackballInteractionListener<Detector extends GestureHandler>
    implements Observable2.Listener<Detector> {
  public final TrackballManipulator manipulator;
  private final TrackballManipulator.CameraMotionType movementType;
  private boolean isEnabled = true;

  public abstract boolean isInteractionPossible(final Detector gestureHandler);

  public abstract void onInteraction(final Detector gestureHandler);

  public abstract void dispose();

  public TrackballInteractionListener(
      final TrackballManipulator.CameraMotionType movementType,
      final TrackballManipulator manipulator
  ) {
    this.movementType = movementType;
    this.manipulator = manipulator;
  }

  public void setEnabled(boolean enabled) {
    isEnabled = enabled;

    // Disabling this listener while it holds the motion releases the claim so another listener can
    // take it; enabling it again claims nothing.
    if (!isEnabled
        && this.manipulator.isValid
        && this.manipulator.getCurrentCameraMotion() == this.movementType.mode) {
      this.manipulator.setCurrentCameraMotion(null);
    }
  }

  @Override
  public void onUpdate(final Detector detector) {
    if (!manipulator.isEnabled() || !isEnabled) {
      return;
    }

    switch (detector.phase) {
      case BEGIN:
        // BEGIN only claims a free motion and never calls onInteraction.
        if (manipulator.getCurrentCameraMotion() == null && isInteractionPossible(detector)) {
          manipulator.setCurrentCameraMotion(movementType.mode);
        }
        break;
      case MOVEMENT:
        if (isInteractionPossible(detector)) {
          // MOVEMENT can also claim a free motion, which covers a gesture that was rejected at
          // BEGIN and qualifies later.
          if (manipulator.getCurrentCameraMotion() == null) {
            manipulator.setCurrentCameraMotion(movementType.mode);
          }
          if (manipulator.getCurrentCameraMotion() == movementType.mode) {
            onInteraction(detector);
          }
        }
        break;
      case END:
        // END clears the claim only when this listener's mode holds it, so a claim held by another
        // listener stays untouched.
        if (manipulator.getCurrentCameraMotion() == movementType.mode) {
          manipulator.setCurrentCameraMotion(null);
        }
        break;
    }
  }

  public TrackballManipulator.CameraMotionType getManagedType() {
    return movementType;
  }
}
