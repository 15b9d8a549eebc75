/*
 * Routes an observable update to ObjectSelector, choosing the branch by the kind fixed at
 * construction. Kind 0 refreshes the points of one furniture item. Kind 1 walks a map of furniture
 * to object arrays and picks one object per entry. It refreshes that object's points and, when the
 * selector holds a selection, sets the accessory mode and moves focus. Any other kind hands a
 * Model3DObj to ObjectSelector.onObjectUpdate. The argument's runtime type must match the kind, or
 * the cast throws ClassCastException.
 */
package app.events;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraAnimator;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;

import app.accessory.AccessoryMode;
import app.accessory.AccessoryObject;
import app.commands.SceneLoader;
import app.iterable.MappedIterable;
import app.iterable.Mappable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reductions;
import app.quadenix.scene.FactoryKind;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.selection3.PoiSelection;
import app.scene.ObjectCollection;
import collection.InnerArray;
import event.Observable2;
import poi.ConfigPoint;
import selection.Selection;
import selection.SelectionService;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class EntryUpdateListener implements Observable2.Listener
{
  /**
   * Selects the branch in onUpdate: 0, 1, or any other value for the default forwarding.
   */
  public final int kind;
  public final ObjectSelector owner;

  @Override
  public final void onUpdate(final Object object)
  {
    switch (this.kind)
    {
      // Kind 0 expects a Furniture2; the owner is only null-checked and is not otherwise used.
      case 0:
        final ObjectSelector owner = this.owner;
        final Furniture2 furniture = (Furniture2)object;
        Objects.requireNonNull(owner);
        PoiSelection.refreshPoints(furniture);
        return;
      // Kind 1 expects an ObjectCollection.ObjectMap2 whose keys are Furniture2 and whose values
      // are InnerArrays of that furniture's objects.
      case 1:
        final ObjectSelector selector = this.owner;
        final HashMap map = (ObjectCollection.ObjectMap2)object;
        Objects.requireNonNull(selector);
        final HashMap entries = map;
        for (Map.Entry entry : (Set<Map.Entry>)entries.entrySet())
        {
          final Furniture2 key = (Furniture2)entry.getKey();
          final InnerArray objects = (InnerArray)entry.getValue();
          final SelectionService selectionService = selector.selectionState;
          // The current selection is read again for each entry and is null when the service has
          // none.
          final Furniture2 current = selectionService.current != null ? selectionService.getCurrentObject() : null;
          final Comparator<Model3DObj> order = SceneLoader::compareItems;
          Model3DObj objekt = null;
          // A key whose physics modes contain PoiSelection.currentMode, or which is not visible,
          // takes the smallest object by SceneLoader.compareItems directly. Otherwise the object
          // matching the current selection wins.
          if (key.getPhysicsState().modes.contains(PoiSelection.currentMode) || !key.getPhysicsState().visible)
            objekt = (Model3DObj)Reductions.min(objects, order);
          else
          {
            final TrackballDispatchKind mapper = TrackballDispatchKind.KIND_12;
            Objects.requireNonNull(objects);
            // Objects are mapped through KIND_12. Both the search loop and the fallback minimum
            // below read this same MappedIterable.
            final MappedIterable mapped = new MappedIterable(objects, mapper);
            final Iterator iterator = mapped.iterator();
            Furniture2 match = null;
            // Prefer the entry matching the current selection
            while (((Mappable.MapIterator)iterator).hasNext())
            {
              final Furniture2 candidate = (Furniture2)((Mappable.MapIterator)iterator).next();
              if (ObjectSelector.isSameSelection(current, candidate))
              {
                match = candidate;
                break;
              }
            }
            // With no match, the fallback is the minimum, by the same order, of the mapped objects
            // that pass FactoryKind.SELECTABLE.
            if (match != null)
            {
              objekt = (Model3DObj) match;
            }
            else
            {
              final FactoryKind filter = FactoryKind.SELECTABLE;
              objekt = (Model3DObj)Reductions.min(new PredicateFilteredIterable(filter, mapped), order);
            }
          }
          // When no object was chosen, the entry is skipped entirely.
          if (objekt != null)
          {
            // Points are refreshed from the chosen object's root parent. Then each of its filtered
            // placed points recomputes its accessibility.
            PoiSelection.refreshPoints(objekt.getRootParent());
            for (final ConfigPoint point : objekt.getPlacedObjectsFiltered())
            {
              point.updateAccessibility();
            }
            // The rest reads selectionState.current and its furniture without null checks, so it
            // relies on a current selection existing whenever selected is true.
            if (selector.selected)
            {
              final ConfigPoint point = selector.poiFocus.selected;
              final Selection selection = selector.selectionState.current;
              final Furniture2 furn = selection.furniture;
              final AccessoryObject accessoryObject = selector.navigator;
              final Selection panelSelection = accessoryObject.panel.current;
              // Only a creatable, non-read-only panel selection changes the accessory mode: FREE
              // for free selections, REPLACE otherwise.
              if (panelSelection.isCreatable() && !panelSelection.isReadOnly())
              {
                accessoryObject.setMode(panelSelection.isFree() ? AccessoryMode.FREE : AccessoryMode.REPLACE);
                // A non-movable object under a Model3DObj parent locks that parent's rotation.
                // Buttons are rebuilt from the panel furniture's pool only if the panel is
                // editable and the focused point has an external model.
                if (!objekt.isMovable && objekt.getParent() instanceof Model3DObj)
                {
                  ((Model3DObj)objekt.getParent()).disableRotation();
                  if (panelSelection.isEditable())
                  {
                    if (point != null)
                      if (point.hasExternalModel())
                      {
                        accessoryObject.rebuildButtons(panelSelection.furniture.pool);
                        accessoryObject.show();
                      }
                  }
                }
              }
              // The first matching rule sets focus. A creatable read-only selection focuses the
              // root furniture, from the top when the camera animation mode is FULL. A creatable
              // standalone object is selected itself. Each continue moves on to the next map
              // entry.
              final boolean creatable = selection.isCreatable();
              if (creatable)
              {
                if (selection.isReadOnly())
                {
                  boolean top = false;
                  if (selector.cameraRig.getAnimationCamMode() == CameraAnimator.AnimationCamMode.FULL)
                  {
                    top = true;
                  }
                  selector.focusRoot(furn, null, top, null);
                  continue;
                }
                else
                {
                  if (objekt.isStandalone)
                  {
                    selector.selectAndFocus(objekt, null, true, null);
                    continue;
                  }
                }
              }
              // With no focused point, focus is left unchanged for this entry.
              if (point == null)
                continue;
              // A focused point with an external model focuses the object it was copied from.
              // Otherwise focus goes to the parent Model3DObj, or failing that to the root
              // furniture.
              if (point.hasExternalModel())
              {
                selector.selectAndFocus(point.copiedFrom, null, false, null);
                continue;
              }
              if (objekt.getParent() instanceof Model3DObj)
                selector.selectAndFocus((Model3DObj)objekt.getParent(), null, false, null);
              else
                selector.focusRoot(objekt.getRootParent(), null, false, null);
            }
          }
        }
        return;
      default:
        ObjectSelector.onObjectUpdate(this.owner, (Model3DObj)object);
        return;
    }
  }

  public EntryUpdateListener(final ObjectSelector owner, final int kind)
  {
    this.kind = kind;
    this.owner = owner;
  }
}
