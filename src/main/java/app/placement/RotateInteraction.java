/*
 * Rotates the selection about a pivot filled from the editor's bounding box, around Y for floor
 * and Z for wall orientation, by twice the degrees the rotate gesture turned. At the start of a
 * burst of calls, tracked by a cooldown timer, the bounding box's orientation is stored in
 * rotationFrame. Each call then rotates the box and lets snapRotation add a correction that brings
 * it onto a multiple of 90 degrees. Items are rotated one by one; when physics applies less than
 * asked, earlier items are turned back to match and later ones request the reduced angle.
 */
package app.placement;

import app.math.vector.Vector32;
import app.math.quaternion.Quaternion2;
import math.Matrix42;
import app.pellerix.PelleRix;
import app.gesture.GestureHandler;
import app.gesture.RotateGesture;
import app.geometry.OrientedBox;
import physics.PhysicMode;
import app.render4.Spatial;
import app.scene4.Furniture2;
import app.selection.SelectionTool;
import collection.Cooldown;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import util.AppUtils;

public final class RotateInteraction extends ObjectInteraction {
  /**
   * While active, rotationFrame is kept; each apply restarts it, so the frame is taken again only
   * after a pause longer than the cooldown.
   */
  public final Cooldown timer = new Cooldown(2.0);
  /**
   * Bounding-box orientation taken at the start of a rotation burst; snapRotation compares against
   * its angle.
   */
  public Quaternion2 rotationFrame;

  public RotateInteraction(SelectionTool editor, Spatial pointer, PelleRix toolState) {
    super(editor, pointer, PelleRix.Mode.ROTATE, toolState);
    RotateGesture.EVENTS.addListener(this);
  }

  @Override
  public void apply(GestureHandler gesture) {
    RotateGesture rotate = (RotateGesture) gesture;
    InnerArray<Furniture2> furnitures = editor.selection.objects;
    if (furnitures.isEmpty()) {
      return;
    }
    /*
     * Rotation angle of the gesture in degrees, doubled.
     */
    float computedAngle = (float) (Math.toDegrees(rotate.baseAngle - rotate.angle) * 2);
    /*
     * Center of the rotation.
     */
    Vector32 min = new Vector32(0, 0, 0);
    // min, filled by expandBoundingBox, is the pivot for every rotation below; for the angle
    // above, a gesture change of 0.1 rad gives 5.73 degrees, doubled to about 11.46.
    editor.expandBoundingBox(min);

    Model3D.Orientation orientation = editor.selection.orientation;
    int numberOfFurnitures = furnitures.size;

    // A zero angle returns early, so no frame is taken and the cooldown is not refreshed.
    if (numberOfFurnitures < 1 || computedAngle == 0) {
      return;
    }

    {
      if (!timer.isActive()) {
        Matrix42 origin = editor.computeBoundingBox().getTransform();
        rotationFrame = new Quaternion2();
        origin.getRotation(rotationFrame, true);
      }
      // Restarting the cooldown on each call keeps the stored frame for the whole gesture.
      timer.isCooldownActive = true;
      timer.cooldownStartTime = System.currentTimeMillis();
    }
    float currentRotation;
    switch (orientation) {
    case floor:
      // The box is rotated by the requested angle first, so snapRotation measures the orientation
      // it now has.
      currentRotation = rotationFrame.getAngleAround(Vector32.UNIT_Y);
      Matrix42 sceneTransformation = new Matrix42().set(
          min,
          new Quaternion2(Vector32.UNIT_Y, computedAngle)
      );
      editor.computeBoundingBox().transformBy(sceneTransformation);
      float realRotation = snapRotation(
          editor.computeBoundingBox(),
          new Vector32(Vector32.UNIT_Y),
          computedAngle,
          currentRotation,
          min
      );
      // An infinite result means no snap; otherwise the correction is added to the requested
      // angle.
      if (!Float.isInfinite(realRotation)) {
        computedAngle += realRotation;
      }
      break;

    case wall:
      currentRotation = rotationFrame.getAngleAround(Vector32.UNIT_Z);
      sceneTransformation = new Matrix42().set(min, new Quaternion2(Vector32.UNIT_Z, computedAngle));
      editor.computeBoundingBox().transformBy(sceneTransformation);
      realRotation = snapRotation(
          editor.computeBoundingBox(),
          new Vector32(Vector32.UNIT_Z),
          computedAngle,
          currentRotation,
          min
      );
      if (!Float.isInfinite(realRotation)) {
        computedAngle += realRotation;
      }
      break;

    default:
      break;
    }
    /*
     * Rotates all the selected furniture.
     */
    for (int i = 0; i < furnitures.size; i++) {
      // rotateObject returns the angle actually applied, which physics may shorten.
      Furniture2 furniture = furnitures.get(i);
      float rotationAngle = rotateObject(
          furniture,
          furniture.getPhysicMode(),
          orientation,
          computedAngle,
          min,
          furnitures
      );
      int j;
      // if the rotated angle was shortened, because of a collision, backtracks to rotate all the previously made rotation in the same prorata
      if (!AppUtils.isCloseTo(computedAngle, rotationAngle, .1f)) {
        // Example: 30 requested but 20 applied gives -10, turning each earlier item back so all
        // share 20; the assignment below makes later items request 20.
        float angle = rotationAngle - computedAngle;
        for (j = i - 1; j >= 0; j--) {
          Furniture2 furniture_j = furnitures.get(j);
          rotateObject(furniture_j, furniture_j.getPhysicMode(), orientation, angle, min, furnitures);
        }
      }
      computedAngle = rotationAngle;
    }
  }

  public final float snapRotation(
      OrientedBox box, Vector32 up, float computedAngle, float currentRotation, Vector32 min
  ) {
    // The box's Y axis is measured against Z around up, and the remainder modulo 90 tells how far
    // it is from a quarter turn; Java's % keeps the dividend's sign, so -92 gives -2.
    Quaternion2 axis = new Quaternion2()
        .setFromCross(box.getAxisY(), Vector32.UNIT_Z);
    float angle = axis.getAngleAround(up);
    float alignedRotation = angle % 90;
    if (AppUtils.isCloseTo(alignedRotation, 0, 2f)) {
      currentRotation = currentRotation % 90;
      if (AppUtils.isCloseTo(currentRotation, 0, 2f)
          || AppUtils.isCloseTo(currentRotation, 90, 2f)) {
        // The gesture's sign and whether the stored frame was aligned pick the correction's sign,
        // e.g. remainder 1.5, frame at 0 and computedAngle -5 give +1.5.
        angle = computedAngle <= 0 ? alignedRotation : -alignedRotation;
      } else {
        angle = computedAngle <= 0 ? -alignedRotation : alignedRotation;
      }
      // rotateBody applies the correction to the box and returns it unchanged.
      return rotateBody(box, up, angle, min);
    } else if (AppUtils.isCloseTo(alignedRotation, 90, 2f)) {
      // distance to the next multiple of 90°
      angle = 90 - alignedRotation;
      currentRotation = currentRotation % 90;
      if (AppUtils.isCloseTo(currentRotation, 90, 2f)
          || AppUtils.isCloseTo(currentRotation, 0, 2f)) {
        // Example: remainder 88 gives 2; with computedAngle 5 and an aligned frame the correction
        // is -2.
        angle = computedAngle <= 0 ? angle : -angle;
      } else {
        angle = computedAngle <= 0 ? -angle : angle;
      }
      return rotateBody(box, up, angle, min);
    } else {
      // The remainder is within 2 of neither 0 nor 90, so infinity tells the caller not to snap.
      return Float.POSITIVE_INFINITY;
    }
  }

  /**
   * Orientations other than floor and wall rotate nothing and return the requested angle, so the
   * caller never turns items back for them.
   */
  public final float rotateObject(
      BasicObj object, PhysicMode mode, Model3D.Orientation orientation, float rotationAngle,
      Vector32 min,
      InnerArray<Furniture2> furnitures
  ) {
    float realRotation = rotationAngle;
    switch (orientation) {
    case floor:
      if (mode != PhysicMode.NO_PHYSIC) {
        // physics enabled: the body rotation returns the angle that was actually applied
        realRotation = (object).applyBodyRotation(Vector32.UNIT_Y, rotationAngle, min, furnitures);
      } else {
        // The element is not physicEnabled, it is rotated around the axis of the plane orientation.
        (object).rotateAround(Vector32.UNIT_Y, rotationAngle, min);
      }
      break;

    case wall:
      if (mode != PhysicMode.NO_PHYSIC) {
        // physics enabled: the body rotation returns the angle that was actually applied
        realRotation = (object).applyBodyRotation(Vector32.UNIT_Z, rotationAngle, min, furnitures);
      } else {
        // The element is not physicEnabled, it is rotated around the axis of the plane
        // orientation.
        (object).rotateAround(Vector32.UNIT_Z, rotationAngle, min);
      }
      break;
    default:
      break;
    }
    return realRotation;
  }

  /**
   * Rotates box by angle around up with min as pivot, then returns angle as the applied
   * correction.
   */
  public final float rotateBody(OrientedBox box, Vector32 up, float angle, Vector32 min) {
    Matrix42 transform = new Matrix42();
    Quaternion2 rotation = new Quaternion2(up, angle);
    Matrix42 sceneTransformation = transform.set(min, rotation);
    box.transformBy(sceneTransformation);
    return angle;
  }

  @Override
  public final void unregister() {
    RotateGesture.EVENTS.removeListener(this);
  }
}
