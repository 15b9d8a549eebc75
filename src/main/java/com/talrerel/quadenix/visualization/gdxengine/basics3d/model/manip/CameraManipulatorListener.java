/*
 * Routes Observable2 updates to one of two static forwarding methods on CameraManipulator, chosen
 * by the selector fixed at construction. Selector 0 casts the argument to SceneState for the
 * screenshot update, and every other value casts it to InputBindings.MouseEvent for the scale
 * event.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import event.Observable2;

import input.InputBindings;

import scene.SceneState;

public final class CameraManipulatorListener implements Observable2.Listener {
  public final int selector;
  public final CameraManipulator manipulator;

  public CameraManipulatorListener(final CameraManipulator manipulator, final int selector) {
    this.selector = selector;
    this.manipulator = manipulator;
  }

  @Override
  public final void onUpdate(final Object arg) {
    switch (this.selector) {
      case 0:
        // An argument of the wrong type for this selector fails here with a ClassCastException.
        CameraManipulator.forwardScreenshotUpdate(this.manipulator, (SceneState) arg);
        break;
      default:
        CameraManipulator.forwardScaleEvent(this.manipulator, (InputBindings.MouseEvent) arg);
        break;
    }
  }
}
