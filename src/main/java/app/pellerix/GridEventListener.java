/*
 * Forwards an Observable2 event to PelleRix: selector 0 casts the payload to ObjectMap2 for
 * sceneChanged, and any other selector casts it to Model3DObj for transformChanged. PelleRix
 * registers selector 0 on clearedEvent and selector 1 on decorRemovedEvent.
 */
package app.pellerix;

import app.scene.ObjectCollection;
import app.scene4.Model3DObj;
import event.Observable2;

public final class GridEventListener implements Observable2.Listener {
  public final PelleRix owner;

  public GridEventListener(final PelleRix owner, final int selector) {
    this.selector = selector;
    this.owner = owner;
  }

  @Override
  public final void onUpdate(Object eventData) {
    switch (selector) {
      case 0:
        PelleRix.sceneChanged(owner, (ObjectCollection.ObjectMap2) eventData);
        break;

      default:
        PelleRix.transformChanged(owner, (Model3DObj) eventData);
        break;
    }
  }

  public final int selector;
}
