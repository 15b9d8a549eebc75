/*
 * A view finder marker whose behaviour depends on its mode. Clock and square modes build a fixed
 * scene once, are turned -90 degrees about Y and do not report poses. In moving-pointer mode, each
 * update while visible moves the marker to where a ray from the target's position meets the y=0
 * ground plane. It then turns the marker to face back along the target's direction flattened onto
 * that plane, and pose reporting from AnchoredObj is on.
 */
package app.scene4;

import app.geometry2.Plane2;
import app.geometry2.Ray2;
import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;
import app.render4.Spatial;
import app.scene.finder.AlarmClockScene;
import app.scene.finder.SquareScene;
import app.scene.finder.ViewFinderPointerScene;
import ecs.EngineRegistry;

public final class ViewFinder extends AnchoredObj {
  public final Spatial.Steppable target;
  public ViewFinder.ViewFinderMode mode;

  public ViewFinder(ViewFinder.ViewFinderOptions options, Spatial.Steppable target) {
    super(null);
    this.setName("viewFinder");
    this.target = target;
    this.setSelectable(false);
    // A null mode is replaced with clock mode, and the caller's options object is changed too.
    if (options.mode == null) {
      options.mode = ViewFinder.ViewFinderMode.VIEW_FINDER_CLOCK;
    }

    this.mode = options.mode;
    switch (this.mode) {
      case VIEW_FINDER_CLOCK:
        EngineRegistry.buildEntity(this, new AlarmClockScene());
        // Only clock mode is scaled down, to a third; square mode keeps the default scale.
        this.setScale(0.33F, 0.33F, 0.33F, false);
        this.setRotation(new Quaternion2(Vector32.UNIT_Y, -90.0F), false);
        this.reportPose = false;
        break;
      case VIEW_FINDER_SQUARE:
        EngineRegistry.buildEntity(this, new SquareScene());
        this.setRotation(new Quaternion2(Vector32.UNIT_Y, -90.0F), false);
        this.reportPose = false;
        break;
      case VIEW_FINDER_MOVING_POINTER:
        EngineRegistry.buildEntity(this, new ViewFinderPointerScene());
        this.reportPose = true;
    }

  }

  @Override
  public final void update(Spatial api) {
    // Other modes skip all placement and keep the pose set in the constructor.
    if (this.isVisible && this.mode == ViewFinder.ViewFinderMode.VIEW_FINDER_MOVING_POINTER) {
      Vector32 pos = this.target.getPosition();
      Vector32 ray = new Vector32(pos);
      Vector32 offset = this.target.getDirection();
      // Direction is pos + direction * |pos|²; for pos (0,2,0) and direction (0,-1,1) that is (0,-2,4).
      offset.scale(pos.len2());
      ray.add(offset.x, offset.y, offset.z);

      Vector32 planePresence = new Vector32(pos.x, pos.y, pos.z);
      Vector32 origin = new Vector32(ray.x, ray.y, ray.z);
      Plane2 plane = new Plane2(Vector32.UNIT_Y, new Vector32(0.0F, 0.0F, 0.0F));
      Vector32 rayOrigin = new Vector32(0.0F, 0.0F, 0.0F);
      Vector32 rayDirection = new Vector32(0.0F, 0.0F, 0.0F);
      // The ray starts at the target's position and points along the normalised sum computed
      // above.
      rayOrigin.cpy(planePresence);
      rayDirection.setValues(origin.x, origin.y, origin.z);
      rayDirection.nor();
      // Intersection of the pointing ray with the ground plane
      Ray2.HitDistance distance;
      float dot_d = rayDirection.dot2(plane.normal);
      if (dot_d != 0.0F) {
        // t = -(origin·n + plane.distance) / (dir·n). With origin (0,2,0), direction (0,-2,4)
        // normalised to about (0,-0.447,0.894), and a plane distance of 0, t is about 4.47 and the
        // hit is (0,0,4).
        distance = new Ray2.HitDistance(-(rayOrigin.dot2(plane.normal) + plane.distance) / dot_d);
      } else {
        // A ray parallel to the plane counts as a hit only when its origin lies on the plane;
        // otherwise the result is INVALID and the position stays as it was.
        distance = rayOrigin.dot2(plane.normal) == 0.0F ? new Ray2.HitDistance(0.0F) : Ray2.HitDistance.INVALID;
      }

      if (distance.isValid()) {
        float d = distance.value;
        Vector32 right_scaled_d = new Vector32(rayDirection);
        right_scaled_d.scale(d);
        right_scaled_d.add(rayOrigin);
        this.setPosition(right_scaled_d, false);
      }

      Vector32 orientation = this.target.getDirection();
      // The direction is flattened onto the xz plane and reversed, and +Z is turned to face it.
      orientation.scale(-1.0F, 0.0F, -1.0F);
      orientation.nor();
      Vector32 start = new Vector32(orientation.x, orientation.y, orientation.z);
      Vector32 forward = Vector32.UNIT_Z;
      this.setRotation(new Vector32(forward), start, false);
    }

    // The base update runs in every mode, after any placement.
    super.update(api);
  }

  public enum ViewFinderMode {
    VIEW_FINDER_CLOCK,
    VIEW_FINDER_SQUARE,
    VIEW_FINDER_MOVING_POINTER
  }

  public static final class ViewFinderOptions {
    public ViewFinder.ViewFinderMode mode;

    public ViewFinderOptions(ViewFinder.ViewFinderMode mode) {
      this.mode = mode;
    }
  }
}
