/*
 * Builds a render-ready copy of an ARCore plane. The constructor combines the given pose with the
 * plane's centre pose into transform, multiplies the translation and the plane extents by 1000,
 * and triangulates the plane's boundary polygon into PlaneMesh. Every value is captured once at
 * construction, so later plane updates need a new PlaneModel.
 */
package app.ar.session;

import com.badlogic.gdx.math.DelaunayTriangulator;
import com.badlogic.gdx.utils.ShortArray;
import com.google.ar.core.Plane;

import app.math.vector.Vector32;
import app.tracking.PlaneOrientation;
import app.tracking.Trackable;
import app.math.vector.Vector22;
import math.Matrix42;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Objects;

/** Wraps an ARCore {@link Plane} with its transform, extent and triangulated mesh. */
public final class PlaneModel implements Trackable {
  public final Plane plane;

  public final String id;
  public final boolean enabled;
  public final Matrix42 transform;
  public final PlaneMesh mesh;
  public final Vector22 extent;

  public PlaneModel(
      Plane plane, Matrix42 centerPose, boolean enabled) {
    Objects.requireNonNull(plane, "plane cannot be null");
    this.plane = plane;
    this.enabled = enabled;
    // The id comes from the plane's hashCode, so two models of the same plane object share it.
    id =
        new StringBuilder("Plane").append(plane.hashCode()).toString();
    float[] matv = new float[16];
    plane.getCenterPose().toMatrix(matv, 0);
    Matrix42 centerMatrix = new Matrix42(matv);
    // Only the translation of this product is multiplied by 1000 below; the rotation part is kept
    // as is.
    Matrix42 matrix42 = new Matrix42(centerPose);
    matrix42.mul(centerMatrix);
    this.transform = matrix42;
    Vector32 oldCenter = this.transform.getTranslation();
    Vector32 newCenter = new Vector32(oldCenter);
    newCenter.scale(1000.0f);
    this.transform.setTranslation(newCenter.x, newCenter.y, newCenter.z);
    this.mesh =
        new PlaneMesh(
            "Mesh-" + id, plane);
    // Extents along the plane's local X and Z, multiplied by 1000 like the translation.
    this.extent =
            new Vector22(plane.getExtentX() * 1000.0f, plane.getExtentZ() * 1000.0f);
    Vector32 up = Vector32.UNIT_Y;
    Vector32 vector4 = new Vector32(up);
    vector4.mulMat(this.transform);
  }

  /**
   * Both horizontal types map to HORIZONTAL; every other type, vertical planes included, maps to
   * VERTICAL.
   */
  public final PlaneOrientation getOrientation() {
    Plane.Type planeType = plane.getType();
    return (planeType != Plane.Type.HORIZONTAL_DOWNWARD_FACING
            && planeType != Plane.Type.HORIZONTAL_UPWARD_FACING)
        ? PlaneOrientation.VERTICAL
        : PlaneOrientation.HORIZONTAL;
  }

  public static final class PlaneMesh {
    public final int[] indices;
    public final float[] vertices;
    public final int triangleCount;
    public final int vertexCount;

    public PlaneMesh(String scene, Plane plane) {
      // getPolygon returns x, z pairs in the plane's local frame; the rewind makes get copy from
      // the start.
      FloatBuffer polygon = plane.getPolygon();
      ((Buffer) polygon).rewind();
      float[] polygonVertices = new float[polygon.capacity()];
      polygon.get(polygonVertices);
      DelaunayTriangulator triangulator = new DelaunayTriangulator();
      // false tells the triangulator the points are not sorted; each three returned indices form
      // one triangle.
      ShortArray triangles = triangulator.computeTriangles(polygonVertices, false);
      this.triangleCount = triangles.size / 3;
      this.indices = new int[triangles.size];
      for (int i = 0; i < triangles.size; i++) {
        this.indices[i] = triangles.get(i);
      }
      // A 4-point polygon holds 8 floats, giving vertexCount 4 and 12 output floats; the point
      // (0.5, -0.25) becomes (500, 0, -250).
      this.vertexCount = polygonVertices.length / 2;
      this.vertices = new float[vertexCount * 3];
      int vi = 0;
      for (int i = 0; i < vertexCount; i++) {
        // Arguments are evaluated left to right, so x reads polygonVertices[vi] and z reads the
        // float after it.
        Vector32 vertex = new Vector32(polygonVertices[vi++], 0.0f, polygonVertices[vi++]);
        vertices[i * 3] = vertex.x * 1000.0f;
        vertices[i * 3 + 1] = 0.0f;
        vertices[i * 3 + 2] = vertex.z * 1000.0f;
      }
    }
  }
}
