/*
 * Translates the selected furniture with a one-pointer pinch whenever the grid's alternate toggle
 * is not shown, the reverse of the lift tool's condition. The centroid is mapped into world space
 * by the selection's orientation and the camera's horizontal heading, scaled by the distance from
 * the pointer to the selection's reference point, and passed to moveObjects. moveObjects moves
 * each item in turn through moveObject, which uses the physics body or sets the position,
 * optionally applies magnetism and alignment, and then calls stackBelow with the item's index. The
 * constructor registers on pinch events and unregister removes that listener.
 */
package app.placement;

import app.math.vector.Vector32;
import app.math.quaternion.Quaternion2;
import app.math.vector.Vector22;
import app.pellerix.PelleRix;
import app.gesture.GestureHandler;
import app.gesture.PinchGesture;
import app.iterable.PredicateFilteredIterable;
import physics.PhysicMode;
import app.render4.Spatial;
import app.scene.ManipulatorSettings;
import app.scene4.Furniture2;
import app.selection.SelectionTool;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.PhysicBody;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import java.util.concurrent.CopyOnWriteArrayList;

public final class MoveInteraction extends ObjectInteraction {
  public MoveInteraction(SelectionTool editor, Spatial pointer, PelleRix toolState) {
    super(editor, pointer, PelleRix.Mode.MOVE, toolState);
    PinchGesture.EVENTS.addListener(this);
  }

  @Override
  public boolean canApply(GestureHandler gesture) {
    PinchGesture pinch = (PinchGesture) gesture;
    // One pointer moves the selection, unless the visible up toggle is checked
    return super.canApply(pinch)
        && !(toolState.grid.getVisibility() && toolState.grid.state.showAlternate)
        && pinch.pointerCount() == 1;
  }

  @Override
  public void apply(GestureHandler gesture) {
    PinchGesture pinch = (PinchGesture) gesture;
    // Returns before reading the gesture when nothing is selected.
    if (!editor.hasSelection()) {
      return;
    }
    Vector22 p = pinch.centroid;
    Model3D.Orientation orientation = editor.selection.orientation;
    Vector32 viewDirection = pointer.getDirection();
    Vector32 ctx = new Vector32(viewDirection);
    // Zeroing y before normalizing keeps only the camera's horizontal heading, so pitch does not
    // change the mapping.
    ctx.y = 0;
    ctx.nor();
    Vector32 direction;
    switch (orientation) {
      default:
        direction = new Vector32(0, 0, 0);
        break;

      case floor: {
        Quaternion2 rotation = new Quaternion2();
        Vector32 m = new Vector32(Vector32.UNIT_Z);
        m.scale(-1);
        // The quaternion turns -Z toward the flattened view direction, so the centroid's x and y
        // follow the camera's heading instead of the world axes.
        rotation.setFromCross(m, ctx);

        direction = new Vector32(p.x, 0, p.y);
        direction.mul(rotation);
      }
      break;

      case wall: {
        Vector32 v = new Vector32(ctx);
        v.nor();
        if (v.dot(new Vector32(Vector32.UNIT_Z)) >= 0) {
          // p is the gesture's own centroid object, so this negation is written into
          // pinch.centroid; with the view toward +Z the same drag moves the selection the opposite
          // way along X.
          p.x = p.x * -1;
        }

        // Screen y is negated for world Y: with the view toward -Z, centroid (2, 3) gives (2, -3,
        // 0) before scaling.
        direction = new Vector32(p.x, -p.y, 0);
      }
      break;

      case floor_and_wall: {
        Vector32 v = new Vector32(ctx);
        v.nor();
        if (v.dot(new Vector32(Vector32.UNIT_Z)) >= 0) {
          p.x = p.x * -1;
        }

        // floor_and_wall items move only along X.
        direction = new Vector32(p.x, 0, 0);
      }
      break;
    }

    Vector32 min = new Vector32(0, 0, 0);
    editor.expandBoundingBox(min);

    // Scales the gesture with the distance between the selection and the pointer
    float distance = min.distance(pointer.getPosition()) / 1500;
    // Example: 1500 units away the factor is 1 and the direction is unchanged; 750 units halves
    // it.
    direction.scale(distance);

    moveObjects(editor.selection.objects, direction, true);
  }

  /**
   * A null object is ignored; the filter excludes the object and every selected item, so physics,
   * magnetism and alignment see only unselected bodies.
   */
  public final void moveObject(BasicObj object, Vector32 translation, boolean shouldApplyPhysic) {
    if (object == null) {
      return;
    }
    InnerArray<Furniture2> furnitures = editor.selection.objects;
    app.iterable.FilterableIterable.Predicate2<PhysicBody> filter =
        body -> isOtherBody(object, furnitures, body);

    CopyOnWriteArrayList<PhysicBody> bodies = Referencer.getInstance().getBodyList();
    Iterable<PhysicBody> otherBodies = new PredicateFilteredIterable<>(filter, bodies);

    // Physics is used only when requested and the object has a physics mode; otherwise translation
    // goes straight to setPosition.
    if (shouldApplyPhysic && object.getPhysicMode() != PhysicMode.NO_PHYSIC) {
      object.translateBodyPosition(translation, otherBodies);
    } else {
      object.setPosition(translation.x, translation.y, translation.z, true);
    }

    PhysicBody nearObject = null;
    // invertX gates magnetism and invertY gates alignment; with invertX off, nearObject stays null
    // and alignBehind receives null.
    if (ManipulatorSettings.invertX) {
      nearObject = object.applyMagnetism(otherBodies, translation);
    }
    if (ManipulatorSettings.invertY) {
      object.alignBehind(nearObject, otherBodies);
    }
  }

  /**
   * stackBelow looks up editor.selection.objects by the loop counter, so furnitures must iterate
   * in that list's order.
   */
  public final void moveObjects(Iterable<? extends Furniture2> furnitures, Vector32 translation,
      boolean withPhysic
  ) {
    Vector32 newPositionCurrentFurniture = new Vector32(0, 0, 0);
    Vector32 deltaTranslation = new Vector32(0, 0, 0);
    int i = 0;
    for (Furniture2 furniture : furnitures) {
      // The expected end position is start plus translation, taken before moveObject runs, so
      // stackBelow can measure how far the item was held back.
      deltaTranslation.set(furniture.getPosition());
      newPositionCurrentFurniture.set(deltaTranslation.x, deltaTranslation.y, deltaTranslation.z);
      newPositionCurrentFurniture.add(translation);
      moveObject(furniture, translation, withPhysic);
      stackBelow(
          i,
          newPositionCurrentFurniture,
          furniture,
          translation,
          deltaTranslation
      );
      // i advances after stackBelow, keeping it equal to the item's place in the iteration.
      i++;
    }
  }

  /**
   * True only for a body that is neither the object itself nor one of furnitures.
   */
  public static boolean isOtherBody(BasicObj object, InnerArray furnitures, PhysicBody body) {
    return isCollisionFree(object, furnitures, body);
  }

  private static boolean isCollisionFree(BasicObj object, InnerArray<Furniture2> furnitures, PhysicBody body) {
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
