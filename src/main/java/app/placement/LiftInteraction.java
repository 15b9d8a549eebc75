package app.placement;

import app.pellerix.PelleRix;
import app.gesture.GestureHandler;
import app.gesture.PinchGesture;
import app.iterable.PredicateFilteredIterable;
import physics.PhysicMode;
import app.render4.Spatial;
import app.scene4.Furniture;
import app.selection.SelectionTool;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.PhysicBody;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import java.util.concurrent.CopyOnWriteArrayList;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.f;

/**
 * Lifts the selection with a one-pointer pinch while the up toggle is checked, holding UP mode.
 */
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
        && (toolState.upToggle.getVisibility() && toolState.upToggle.state.checked)
        && pinch.pointerCount() == 1;
  }

  @Override
  public void apply(GestureHandler gestureHandler) {
    PinchGesture gesture = (PinchGesture) gestureHandler;
    if (!editor.selection.furniture.isEmpty()) {
      nc.b_2 p = gesture.centroid;
      oc.b_2 min = new oc.b_2(0, 0, 0);
      editor.expandBoundingBox(min);

      // Scales the gesture with the distance between the selection and the pointer
      float distance = min.a(pointer.getPosition()) / 1500;
      oc.b_2 direction;
      switch (editor.selection.orientation) {
      default:
        direction = new oc.b_2(0, 0, 0);
        break;
      case floor:
        direction = new oc.b_2(oc.b_2.e);
        // The floor uses only the centroid's b input, negated.
        direction.y(-p.b);
        break;
      case wall:
        oc.b_2 o = pointer.getOrigin();
        oc.b_2 ctx = new oc.b_2(o);
        ctx.w();
        // On a wall, the sign of the a input follows the sign of ctx.m(...).
        if (ctx.m(new oc.b_2(oc.b_2.d)) < 0) {
          direction = new oc.b_2(oc.b_2.f);
          direction.y(-p.a);
        } else {
          direction = new oc.b_2(oc.b_2.f);
          direction.y(p.a);
        }
        break;
      }
      // The factor is applied after the orientation choice. Other orientations stay at zero.
      direction.y(distance);
      oc.b_2 newPositionCurrentFurniture = new oc.b_2(0, 0, 0);
      oc.b_2 deltaTranslation = new oc.b_2(0, 0, 0);

      int i = 0;
      for (; i < editor.selection.furniture.size; i++) {
        Furniture currentFurniture = editor.selection.furniture.get(i);
        deltaTranslation.D(currentFurniture.getPosition());
        newPositionCurrentFurniture.C(
            deltaTranslation.a,
            deltaTranslation.b,
            deltaTranslation.c
        );
        newPositionCurrentFurniture.h(direction);
        oc.b_2 position = currentFurniture.getPosition();
        oc.b_2 oldPos = new oc.b_2(position);
        oc.b_2 newPos = new oc.b_2(oldPos);
        newPos.g(direction.a, direction.b, direction.c);

        // The threshold is 50 * min(value / 3000, 1). A value of 1500 gives 25, and 3000 or more
        // caps it at 50.
        float sensibilitySnap = 50 * Math.min(pointer.getPosition().a(oldPos) / 3000, 1);

        // Floor furniture snaps on component b, wall furniture on component c.
        boolean snapLevel =
            Math.abs(newPos.b) < sensibilitySnap
                && currentFurniture.getOrientation() == Model3D.Orientation.floor;
        boolean snapWall =
            Math.abs(newPos.c) < sensibilitySnap
                && currentFurniture.getOrientation() == Model3D.Orientation.wall;

        // When snapping, delta takes the direction component, otherwise the negated old component.
        // The first component of delta is always 0.
        float newZ = snapWall ? direction.c : -oldPos.c;
        float newY = snapLevel ? direction.b : -oldPos.b;

        oc.b_2 delta = new oc.b_2(0, newY, newZ);
        // NO_PHYSIC furniture is placed directly. The others move through physics against the
        // bodies the filter lets through.
        if (currentFurniture.getPhysicMode() == PhysicMode.NO_PHYSIC) {
          currentFurniture.setPosition(delta.a, delta.b, delta.c, true);
        } else {
          InnerArray<Furniture> furnitures = editor.selection.furniture;
          f filter = new f(
              currentFurniture,
              furnitures,
              22
          );
          CopyOnWriteArrayList<PhysicBody> bodies = Referencer.getInstance().getBodyList();
          Iterable<PhysicBody> otherBodies = new PredicateFilteredIterable<>(
              filter,
              bodies
          );
          currentFurniture.translateBodyPosition(delta, otherBodies);
        }
        // direction is passed as deltaTranslation and can be rewritten there before the next
        // furniture in the loop.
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

  public static boolean isOtherBody(
      Furniture object,
      InnerArray furnitures,
      PhysicBody body
  ) {
    return isCollisionFree(object, furnitures, body);
  }

  private static boolean isCollisionFree(
      Furniture object,
      InnerArray<Furniture> furnitures,
      PhysicBody body
  ) {
    // True only for bodies that are neither the object itself nor part of the selection.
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
