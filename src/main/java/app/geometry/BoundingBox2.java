package app.geometry;

import app.geometry2.Ray2;
import app.math.vector.Vector32;

import java.util.Objects;

/**
 * Box aligned to the axes; center and extent are recomputed on every change to min and max.
 */
public final class BoundingBox2 implements Bounds {

  /** Min bound of the bounding box. */
  public final Vector32 min = new Vector32(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);

  /** Max bound of the bounding box. */
  public final Vector32 max = new Vector32(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

  /** Center of the bounding box. */
  public final Vector32 center = new Vector32(0.f, 0.f, 0.f);

  /** Dimensions of the bounding box. */
  public final Vector32 extent = new Vector32(Float.NEGATIVE_INFINITY,
                                              Float.NEGATIVE_INFINITY,
                                              Float.NEGATIVE_INFINITY);

  /** Update the bounds to contain the given point. */
  public void extend(final Vector32 point) {
    min.setValues(Math.min(min.x, point.x), Math.min(min.y, point.y), Math.min(min.z, point.z));
    max.setValues(Math.max(max.x, point.x), Math.max(max.y, point.y), Math.max(max.z, point.z));
    extent.cpy(max);
    extent.subtractVec(min);
    center.cpy(max);
    center.add(min);
    center.scale(0.5f);
  }

  /**
   * Checks if the box intersects with a ray.
   *
   * @param ray The ray to check.
   * @return True if the box intersects the ray, false otherwise.
   */
  public boolean intersectsRay(Ray2 ray) {

    final var t1 = (min.x - ray.origin.x) / ray.direction.x;
    final var t2 = (max.x - ray.origin.x) / ray.direction.x;
    float tMin = (float) Math.min(t1, t2);
    float tMax = (float) Math.max(t1, t2);

    final var t3 = (min.y - ray.origin.y) / ray.direction.y;
    final var t4 = (max.y - ray.origin.y) / ray.direction.y;
    tMin = (float) Math.max(tMin, Math.min(t3, t4));
    tMax = (float) Math.min(tMax, Math.max(t3, t4));

    final var t5 = (min.z - ray.origin.z) / ray.direction.z;
    final var t6 = (max.z - ray.origin.z) / ray.direction.z;

    tMin = (float) Math.max(tMin, Math.min(t5, t6));
    tMax = (float) Math.min(tMax, Math.max(t5, t6));

    // Misses if the box lies wholly behind the origin; a ray that only grazes the box, where tMax
    // equals tMin, also misses.
    return tMax > Math.max(tMin, 0);
  }

  /** Resets the bounds by copying the given min and max vectors. */
  public BoundingBox2 set(final Vector32 min, final Vector32 max) {
    this.min.cpy(min);
    this.max.cpy(max);
    this.extent.cpy(this.max);
    this.extent.subtractVec(this.min);
    this.center.cpy(this.max);
    this.center.add(this.min);
    this.center.scale(0.5f);
    return this;
  }

  /**
   * Compares only min and max, because center and extent are derived from them.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    final var that = (BoundingBox2) obj;
    return min.equals(that.min) && max.equals(that.max);
  }

  @Override
  public int hashCode() {
    return Objects.hash(min, max);
  }
}
