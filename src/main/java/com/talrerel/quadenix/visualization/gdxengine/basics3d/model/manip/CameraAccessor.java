/*
 * Maps tween type codes onto a TrackballManipulator's camera so the tween engine can animate
 * position, height, up vector, center, distance to the center and a yaw angle. getValues reads the
 * pose with get and returns how many buffer slots it filled. setValues reads the same pose,
 * changes one part, writes it back with set (or setCenter for CENTER_XYZ), then always calls
 * rectifyUp. ROTATION_AROUND_CENTER pivots on a static center shared by all instances and set
 * through setCenter; while that center is null, this type reads zero values and writes nothing.
 * Yaw values are degrees derived from the spherical theta of an offset from a pivot.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import aurelienribon.tweenengine.TweenAccessor;

import spherical.SphericalCoords;
import app.math.vector.Vector32;

/** Tween accessor animating a {@link TrackballManipulator}. */
public class CameraAccessor implements TweenAccessor<TrackballManipulator> {

  public static final float CIRCLE_QUARTER_DEGREES = 90;
  private static final float ONE_CIRCLE_AND_A_QUARTER_DEGREES = 450;
  public static final int POSITION_Y = 2;
  public static final int DISTANCE_FROM_CENTER = 7;
  public static final int UP_CAMERA = 5;
  public static final int CENTER_XYZ = 4;
  private static final int POSITION_XYZ = 3;
  private static final int ROTATION_AROUND_CENTER_CAMERA = 1;
  public static final int ROTATION_AROUND_CENTER = 6;
  /**
   * Read only by the ROTATION_AROUND_CENTER cases, and null until setCenter is first called.
   */
  private static Vector32 center = null;

  @Override
  public int getValues(
      final TrackballManipulator target, final int tweenType, final float[] returnValues) {
    // An unknown tween type leaves this at -1, and -1 is returned.
    int values = -1;
    Vector32 pos = new Vector32(0, 0, 0);
    final Vector32 centerCurrent = target.getCenter();
    Vector32 unused = new Vector32(0, 0, 0);
    Vector32 up = new Vector32(0, 0, 0);
    target.get(pos, unused, up);

    switch (tweenType) {
      case ROTATION_AROUND_CENTER_CAMERA:
        // Measures yaw around the manipulator's own center, whereas ROTATION_AROUND_CENTER below
        // uses the static center.
        Vector32 tmpPos = new Vector32(pos);
        tmpPos.subtractVec(target.getCenter());
        final float angle = getCurrentRotation(tmpPos);
        returnValues[0] = angle;
        values = 1;
        break;
      case POSITION_Y:
        returnValues[0] = pos.y;
        values = 1;
        break;

      case POSITION_XYZ:
        returnValues[0] = pos.x;
        returnValues[1] = pos.y;
        returnValues[2] = pos.z;
        values = 3;
        break;

      case UP_CAMERA:
        returnValues[0] = up.x;
        returnValues[1] = up.y;
        returnValues[2] = up.z;
        values = 3;
        break;

      case CENTER_XYZ:
        returnValues[0] = centerCurrent.x;
        returnValues[1] = centerCurrent.y;
        returnValues[2] = centerCurrent.z;
        values = 3;
        break;

      case DISTANCE_FROM_CENTER:
        // A single value: the straight-line distance between the current center and the camera
        // position.
        returnValues[0] = centerCurrent.distance(pos);
        values = 1;
        break;

      case ROTATION_AROUND_CENTER:
        if (center != null) {
          final Vector32 tmpPos2 = new Vector32(pos);
          tmpPos2.subtractVec(center);
          final float angle1 = getCurrentRotation(tmpPos2);
          returnValues[0] = angle1;
          values = 1;
        } else {
          // Reporting zero values means the tween has no start value to interpolate from.
          values = 0;
        }
        break;

      default:
        break;
    }

    return values;
  }

  /**
   * Negates the SphericalCoords angle in degrees and shifts it by 90. Adding 450 instead of 90 keeps the
   * dividend non-negative for angles up to 450 degrees, so the result lies in [0, 360). Example: 0
   * rad gives 90, and 90 degrees gives 0.
   */
  public static float getCurrentRotation(final Vector32 tmpPos) {
    final SphericalCoords ang = new SphericalCoords(tmpPos);
    return (float) (-Math.toDegrees(ang.theta) + ONE_CIRCLE_AND_A_QUARTER_DEGREES) % 360;
  }

  /**
   * The reference is stored as given, so later changes to the passed vector move the pivot that
   * rotation tweens use.
   */
  public static void setCenter(final Vector32 c) {
    center = c;
  }

  @Override
  public void setValues(
      final TrackballManipulator target, final int tweenType, final float[] newValues) {

    Vector32 pos = new Vector32(0, 0, 0);
    final Vector32 targetDirection = new Vector32(0, 0, 0);
    final Vector32 up = new Vector32(0, 0, 0);
    final Vector32 centerCurrent = target.getCenter();
    target.get(pos, targetDirection, up);

    switch (tweenType) {
      case ROTATION_AROUND_CENTER_CAMERA:
        // Only the theta of the offset from the manipulator's center is replaced, so the camera
        // keeps its distance and phi from that center.
        pos.cpy(setRotation(newValues[0], pos, target.getCenter()));

        target.set(pos, targetDirection, up);
        break;

      case POSITION_Y:
        pos.y = newValues[0];
        target.set(pos, targetDirection, up);
        break;

      case POSITION_XYZ:
        pos.setValues(newValues[0], newValues[1], newValues[2]);
        target.set(pos, targetDirection, up);
        break;

      // The new position is the center minus the direction brought to the value's length, so the
      // view direction is kept (the trackball's direction is center minus position, not a unit).
      // Example: center at the origin, direction (0,0,-1) and value 5 give (0,0,5).
      case DISTANCE_FROM_CENTER:
        Vector32 newPos = new Vector32(centerCurrent);
        final Vector32 negFront = new Vector32(targetDirection);
        negFront.scale(-1);
        newPos.add(negFront.setLength(newValues[0]));
        pos.cpy(newPos);
        target.set(pos, targetDirection, up);
        break;

      case UP_CAMERA:
        up.cpy(new Vector32(newValues[0], newValues[1], newValues[2]));
        target.set(pos, targetDirection, up);
        break;

      case CENTER_XYZ:
        // Only the center changes here; the camera position is left unchanged.
        target.setCenter(new Vector32(newValues[0], newValues[1], newValues[2]));
        break;

      case ROTATION_AROUND_CENTER:
        final Vector32 centerRotation = center;
        if (centerRotation != null) {
          pos.cpy(setRotation(newValues[0], pos, centerRotation));
          target.set(pos, targetDirection, up);
        }
        break;

      default:
        break;
    }

    // This runs for every type, including CENTER_XYZ, which does not call set, and unknown types,
    // which change nothing.
    target.rectifyUp(pos);
  }

  /**
   * Moves the camera to a yaw angle around rotationCenter, keeping the radius and phi of its
   * offset. It overwrites cameraTempPosition and returns that same vector. The theta formula
   * mirrors getCurrentRotation: angle 30 gives 90 - 30 = 60 degrees, and getCurrentRotation turns
   * that back into (-60 + 450) % 360 = 30; angle 400 comes back as 40.
   */
  public static Vector32 setRotation(
      final float angle, final Vector32 cameraTempPosition, final Vector32 rotationCenter) {

    final Vector32 pos = new Vector32(cameraTempPosition);

    // Set relative to center before doing the rotation
    pos.subtract(rotationCenter.x, rotationCenter.y, rotationCenter.z);

    final SphericalCoords ang = new SphericalCoords(pos.x, pos.y, pos.z);

    ang.theta = Math.toRadians(-angle + CIRCLE_QUARTER_DEGREES);

    final Vector32 newPosition = ang.toCartesian();

    // Return in real coordinates
    cameraTempPosition.setValues(newPosition.x, newPosition.y, newPosition.z);
    cameraTempPosition.add(rotationCenter.x, rotationCenter.y, rotationCenter.z);
    return cameraTempPosition;
  }
}
