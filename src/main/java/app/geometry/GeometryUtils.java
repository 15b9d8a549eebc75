package app.geometry;

import app.math.vector.Vector32;

/** Geometry helpers and shared constants. */
public final class GeometryUtils {

  /** Returns the point of the segment from p1 to end that lies closest to p2. */
  public static Vector32 clipSegment(Vector32 end, Vector32 p1, Vector32 p2) {
    var u = new Vector32(end);
    u.subtract(p1.x, p1.y, p1.z);
    u.nor();
    var v = new Vector32(p2);
    v.subtract(p1.x, p1.y, p1.z);
    var dv = v.dot2(u);
    // This return and the one below give back the argument objects themselves, so changing the
    // result changes the caller's vector.
    if (dv <= 0) return p1;
    v = new Vector32(end);
    v.subtract(p1.x, p1.y, p1.z);
    if (dv >= v.len()) return end;
    var r = new Vector32(p1);
    u.scale(dv);
    r.add(u.x, u.y, u.z);
    return r;
  }

  /**
   * Shared instances; changing one of these vectors changes it for every user.
   */
  public static final float[] emptyFloats = {};

  public static final Vector32 originA = new Vector32(0.f, 0.f, 0.f);
  public static final Vector32 originB = new Vector32(0.f, 0.f, 0.f);
  public static final Vector32 originC = new Vector32(0.f, 0.f, 0.f);
}
