/*
 * Forwards Observable2 updates to SceneScaleHandler through a final selector. Selector 0 sends the
 * argument as a Furniture2 to forwardTargetChange, and any other value sends it as a Model3DObj to
 * forwardSceneChange. An argument of the wrong type throws a ClassCastException at the cast.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import app.scene4.Furniture2;

import app.scene4.Model3DObj;

import event.Observable2;

public final class SceneScaleListener implements Observable2.Listener {
  public final int selector;
  public final SceneScaleHandler handler;

  public SceneScaleListener(final SceneScaleHandler handler, final int selector) {
    this.selector = selector;
    this.handler = handler;
  }

  @Override
  public final void onUpdate(final Object arg) {
    switch (this.selector) {
      case 0:
        SceneScaleHandler.forwardTargetChange(this.handler, (Furniture2) arg);
        break;
      default:
        SceneScaleHandler.forwardSceneChange(this.handler, (Model3DObj) arg);
        break;
    }
  }
}
