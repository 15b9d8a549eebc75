/*
 * Adapts Observable2 callbacks to SceneScaleHandler by a final selector: 0 passes the argument as
 * a Furniture2 to forwardTargetLoaded, 1 passes it as an ObjectCollection.ObjectMap2 to
 * forwardSceneEvent, and any other value passes it as a Model3DObj to forwardViewEvent. Because
 * the selector cannot change, one instance always handles one kind of event.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import app.scene.ObjectCollection;

import app.scene4.Furniture2;

import app.scene4.Model3DObj;

import event.Observable2;

public final class SceneScaleDispatcher implements Observable2.Listener {
  public final int selector;
  public final SceneScaleHandler handler;

  public SceneScaleDispatcher(final SceneScaleHandler handler, final int selector) {
    this.selector = selector;
    this.handler = handler;
  }

  @Override
  public final void onUpdate(final Object arg) {
    switch (this.selector) {
      case 0:
        SceneScaleHandler.forwardTargetLoaded(this.handler, (Furniture2) arg);
        break;
      case 1:
        SceneScaleHandler.forwardSceneEvent(this.handler, (ObjectCollection.ObjectMap2) arg);
        break;
      default:
        SceneScaleHandler.forwardViewEvent(this.handler, (Model3DObj) arg);
        break;
    }
  }
}
