/*
 * Forwards events to a FocusController. Kind 0 refocuses the target on a changed furniture's root
 * parent while the owner is selected; any other kind treats the value as a SceneState and
 * dispatches it.
 */
package app.focus;

import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import event.Observable2;
import scene.SceneState;

public final class ParentFocusListener
    implements Observable2.Listener
{

  public final FocusController owner;
  public final int kind;

  public ParentFocusListener(FocusController owner,int kind) {
    this.kind = kind; this.owner = owner;
  }

  @Override @SuppressWarnings("unchecked")
  public final void onUpdate(Object o) {
    switch (kind) {
      case 0 -> {
        FocusController menu = owner;
        Furniture2 changed = (Furniture2) o;
        if (menu.selected) {
          changed = changed.getRootParent();
          menu.focusTarget.focusFurniture(changed);
        }
      }
      // Every kind other than 0 takes this branch, not only 1.
      default -> FocusController.dispatchEvent(owner,(SceneState) o);
    }
  }
}
