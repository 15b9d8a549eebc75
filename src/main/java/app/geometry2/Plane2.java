package app.geometry2;

import app.math.vector.Vector32;

///
/// Represents a **geometric plane** in 3D space using the plane equation.
///
/// Mathematical foundation:
/// - Plane equation: ax + by + cz + d = 0
/// - (a, b, c) = normal vector perpendicular to plane surface
/// - d = signed distance from world origin to plane
///
public final class Plane2 {
                   public final Vector32 normal;
                 public float distance;

    /**
     * Until set is called, the normal is zero and the distance is 0.
     */
    public Plane2() {
        this.normal = new Vector32(0.0f, 0.0f, 0.0f);
    }

    /**
     * Creates plane from normal and point.
     * @param normal Surface normal (will be normalized)
     * @param point Point lying on the plane
     */
    public Plane2(Vector32 normal, Vector32 point) {
        this.normal = new Vector32(0.0f, 0.0f, 0.0f);
        this.set(normal, point);
    }

    public Plane2 set( Vector32 normal,  Vector32 point) {
        
        normal.nor();
        // d = -n·p makes n·x + d zero on the plane. For example, n = (0,1,0) and p = (0,2,0) give
        // d = -2.
        float targetDistance = -normal.dot2(point);
        this.normal.cpy(normal);
        this.distance = targetDistance;
        
        return this;
    }

}
