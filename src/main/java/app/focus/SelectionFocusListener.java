/*
 * Refocuses the owning FocusController's target when furniture in the collection changes, but only
 * while the owner is selected.
 */
package app.focus;

import app.scene.ObjectCollection;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import event.Observable2;

import java.util.Set;

public final class SelectionFocusListener
    implements
    Observable2.Listener
{

  public final FocusController owner;
  public final int kind;

  public SelectionFocusListener(
      FocusController owner, int kind
  ) {
    this.kind = kind; this.owner = owner;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void onUpdate(Object o) {
    switch (kind) {
      case 0 -> {
        FocusController menu = owner;
          // Each key of the changed map is focused in turn, in the set's iteration order, with no
          // root-parent lookup.
          ObjectCollection.ObjectMap2 changed = (ObjectCollection.ObjectMap2) o;
          if (menu.selected) {
            Set<Furniture2> roots = changed.keySet();
            for (Furniture2 furniture : roots) {
              menu.focusTarget.focusFurniture(furniture);
            }
          }
      }
      default -> {
        FocusController menu = owner;
          // Every kind other than 0 treats the value as a single furniture and focuses its root
          // parent instead of the furniture itself.
          Furniture2 changed = (Furniture2) o;
          if (menu.selected) {
            changed = changed.getRootParent();
            menu.focusTarget.focusFurniture(changed);
          }
      }
    }
  }
}
