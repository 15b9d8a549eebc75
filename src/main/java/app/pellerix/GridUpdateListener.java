/*
 * Forwards an Observable2 event to PelleRix: selector 0 casts the payload to Furniture2 and resets
 * the mode through selectionCleared, and any other selector casts it to Model3DObj for
 * cameraChanged. PelleRix registers selector 0 on detachedEvent and selector 1 on decorAddedEvent.
 */
package app.pellerix;

import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import event.Observable2;

public final class GridUpdateListener implements Observable2.Listener {
  public final PelleRix owner;

  public GridUpdateListener(final PelleRix owner, final int selector) {
    this.selector = selector;
    this.owner = owner;
  }

  @Override
  public final void onUpdate(Object eventData) {
    switch (selector) {
      case 0:
        PelleRix.selectionCleared(owner, (Furniture2) eventData);
        break;

      default:
        PelleRix.cameraChanged(owner, (Model3DObj) eventData);
        break;
    }
  }

  public final int selector;
}
