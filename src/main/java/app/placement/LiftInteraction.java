/*
 * Lifts the selected furniture with a one-pointer pinch while the grid's alternate toggle is
 * shown. A floor-oriented selection moves along Y by the negated centroid y. A wall-oriented one
 * moves along Z by the centroid x, with the sign set by whether the view points toward -X or +X.
 * The step is scaled by the distance from the pointer to the selection's reference point, and each
 * item gets a y/z delta that snaps its height or depth to zero when close. Each item is then moved
 * through its physics body or placed directly, and handed with its loop index to stackBelow; the
 * constructor registers on pinch events and unregister removes that listener.
 */
package app.placement;

import app.math.vector.Vector32;
import app.math.vector.Vector22;
import app.pellerix.PelleRix;
import app.gesture.GestureHandler;
import app.gesture.PinchGesture;
import app.iterable.PredicateFilteredIterable;
import physics.PhysicMode;
import app.render4.Spatial;
import app.scene4.Furniture2;
import app.selection.SelectionTool;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.PhysicBody;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import java.util.concurrent.CopyOnWriteArrayList;

import app.iterable.FilterableIterable;

public final class LiftInteraction extends ObjectInteraction {
  public LiftInteraction(SelectionTool editor, Spatial pointer, PelleRix toolState) {
    super(editor, pointer, PelleRix.Mode.UP, toolState);
    PinchGesture.EVENTS.addListener(this);
  }

  @Override
  public boolean canApply(GestureHandler gesture) {
    PinchGesture pinch = (PinchGesture) gesture;
    // One pointer lifts the selection while the visible up toggle is checked
    return super.canApply(pinch)
        && (toolState.grid.getVisibility() && toolState.grid.state.showAlternate)
        && pinch.pointerCount() == 1;
  }

  @Override
  public void apply(GestureHandler gestureHandler) {
    PinchGesture gesture = (PinchGesture) gestureHandler;
    // An empty selection leaves everything untouched, though the base class still holds this mode
    // until the gesture ends.
    if (!editor.selection.objects.isEmpty()) {
      Vector22 p = gesture.centroid;
      Vector32 min = new Vector32(0, 0, 0);
      // min starts at the origin and is filled by editor.expandBoundingBox; here it only serves as
      // the reference point for the distance scale.
      editor.expandBoundingBox(min);

      // Scales the gesture with the distance between the selection and the pointer
      float distance = min.distance(pointer.getPosition()) / 1500;
      Vector32 direction;
      // Any orientation other than floor or wall, such as floor_and_wall, gives a zero direction,
      // so items then move only if a snap applies.
      switch (editor.selection.orientation) {
      default:
        direction = new Vector32(0, 0, 0);
        break;
      case floor:
        direction = new Vector32(Vector32.UNIT_Y);
        // Negating the centroid's y makes a positive y lower the selection, e.g. y = 3 gives (0,
        // -3, 0) before scaling.
        direction.scale(-p.y);
        break;
      case wall:
        Vector32 viewDirection = pointer.getDirection();
        Vector32 ctx = new Vector32(viewDirection);
        ctx.nor();
        // On a wall, the sign of the a input follows the sign of ctx.dot(...).
        if (ctx.dot(new Vector32(Vector32.UNIT_X)) < 0) {
          direction = new Vector32(Vector32.UNIT_Z);
          direction.scale(-p.x);
        } else {
          direction = new Vector32(Vector32.UNIT_Z);
          direction.scale(p.x);
        }
        break;
      }
      // Example: with the reference point 3000 units from the pointer the factor is 2, so a floor
      // step of (0, -3, 0) becomes (0, -6, 0).
      direction.scale(distance);
      Vector32 newPositionCurrentFurniture = new Vector32(0, 0, 0);
      Vector32 deltaTranslation = new Vector32(0, 0, 0);

      int i = 0;
      for (; i < editor.selection.objects.size; i++) {
        Furniture2 currentFurniture = editor.selection.objects.get(i);
        // Both vectors are reused across iterations and reset here from the item's position; the
        // second becomes the position the item is expected to reach.
        deltaTranslation.set(currentFurniture.getPosition());
        newPositionCurrentFurniture.set(
            deltaTranslation.x,
            deltaTranslation.y,
            deltaTranslation.z
        );
        newPositionCurrentFurniture.add(direction);
        Vector32 position = currentFurniture.getPosition();
        Vector32 oldPos = new Vector32(position);
        Vector32 newPos = new Vector32(oldPos);
        newPos.add(direction.x, direction.y, direction.z);

        // The snap band grows with the item's distance from the pointer and is capped at 50: 1500
        // units gives 25, and from 3000 units on it stays 50.
        float sensibilitySnap = 50 * Math.min(pointer.getPosition().distance(oldPos) / 3000, 1);

        // Only a floor item whose new height lands inside the band snaps in y, and only a wall
        // item whose new depth does so snaps in z; e.g. band 25, old y 10 and step -4 give new y
        // 6, so delta y becomes -10 and 10 + (-10) is 0.
        boolean snapLevel =
            Math.abs(newPos.y) < sensibilitySnap
                && currentFurniture.getOrientation() == Model3D.Orientation.floor;
        boolean snapWall =
            Math.abs(newPos.z) < sensibilitySnap
                && currentFurniture.getOrientation() == Model3D.Orientation.wall;

        // When snapping, delta takes the negated old component, otherwise the direction component.
        // The first component of delta is always 0.
        float newZ = snapWall ? -oldPos.z : direction.z;
        float newY = snapLevel ? -oldPos.y : direction.y;

        Vector32 delta = new Vector32(0, newY, newZ);
        if (currentFurniture.getPhysicMode() == PhysicMode.NO_PHYSIC) {
          currentFurniture.setPosition(delta.x, delta.y, delta.z, true);
        } else {
          InnerArray<Furniture2> furnitures = editor.selection.objects;
          // The filter is rebuilt per item because it captures currentFurniture; it drops that
          // item and every selected item, so only unselected bodies from the shared body list are
          // tested.
          FilterableIterable.Predicate2<PhysicBody> filter = body -> isOtherBody(
              currentFurniture,
              furnitures,
              body
          );
          CopyOnWriteArrayList<PhysicBody> bodies = Referencer.getInstance().getBodyList();
          Iterable<PhysicBody> otherBodies = new PredicateFilteredIterable<>(
              filter,
              bodies
          );
          currentFurniture.translateBodyPosition(delta, otherBodies);
        }
        // Passing i lets stackBelow walk back over the items already moved, indices i-1 down to 0,
        // when this one fell short of its expected position.
        stackBelow(
            i,
            newPositionCurrentFurniture,
            currentFurniture,
            direction,
            deltaTranslation
        );
      }
    }
  }

  /**
   * Returns true only for a body that is neither object itself nor contained in furnitures.
   */
  public static boolean isOtherBody(
      Furniture2 object,
      InnerArray furnitures,
      PhysicBody body
  ) {
    return isCollisionFree(object, furnitures, body);
  }

  private static boolean isCollisionFree(
      Furniture2 object,
      InnerArray<Furniture2> furnitures,
      PhysicBody body
  ) {
    if (body == object) {
      return false;
    }
    return !furnitures.contains(body);
  }

  @Override
  public final void unregister() {
    PinchGesture.EVENTS.removeListener(this);
  }
}
