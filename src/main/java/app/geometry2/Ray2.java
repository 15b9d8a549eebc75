package app.geometry2;

import app.math.vector.Vector32;

///
/// Represents a **parametric ray** in 3D space.
///
/// Mathematical foundation:
/// - Parametric equation: point = origin + t * direction
/// - t: parameter (distance along ray when direction is unit vector)
/// - Direction must be normalized for distance calculations
///
public final class Ray2 {
                  public final Vector32 origin;
                 public final Vector32 direction;

    /**
     * The direction is zero until set is called, so pointAt returns the origin.
     */
    public Ray2() {
        this.origin = new Vector32(0.0f, 0.0f, 0.0f);
        this.direction = new Vector32(0.0f, 0.0f, 0.0f);
    }

    /**
     * Unlike the other constructor and set, this stores the direction as given without normalizing
     * it, so t is no longer a distance.
     */
    public Ray2(float originX, float originY, float originZ, float dirX, float dirY, float dirZ) {
        this.origin = new Vector32(0.0f, 0.0f, 0.0f);
        this.direction = new Vector32(0.0f, 0.0f, 0.0f);
        this.origin.setValues(originX,originY,originZ);
        this.direction.setValues(dirX, dirY, dirZ);

        
    }

    public Ray2(Vector32 origin, Vector32 direction) {
        this.origin = new Vector32(0.0f, 0.0f, 0.0f);
        this.direction = new Vector32(0.0f, 0.0f, 0.0f);
        this.origin.cpy(origin);
        this.direction.setValues(direction.x,direction.y,direction.z);
        this.direction.nor();

    }

    /**
     * Calculates point along ray at distance 't'.
     * Core ray equation: point = origin + t * direction
     * @return New vector at calculated position
     */
    public Vector32 pointAt(float t) {
        // For example, origin (1,0,0), direction (0,0,1) and t = 2 give (1,0,2).
        Vector32 result = new Vector32(this.direction);
        
        result.scale(t);
        result.add(this.origin);
        return result;
    }

    public Ray2 set( Vector32 origin,  Vector32 direction) {
        this.origin.cpy(origin);

        


        
        this.direction.setValues(direction.x,direction.y,direction.z);
        this.direction.nor();
        return this;
    }

    /**
     * Calculates projection distance of point onto ray.
     *
     * Returns the dot product of the ray direction with (point - origin).
     */
    public float distanceTo( Vector32 point) {
        float dx = point.x - this.origin.x;
        float dy = point.y - this.origin.y;
        float dz = point.z - this.origin.z;
        
        // The result is signed and negative for points behind the origin. For example, origin
        // (0,0,0), direction (1,0,0) and point (-3,5,0) give -3.
        return this.direction.dot(dx,dy,dz);
    }

    /**
     * Represents ray-object intersection distance.
     * Values that are not positive, or are infinite, indicate no intersection.
     */
    public static class HitDistance {
                          /**
                           * -1 fails isValid, as 0 would.
                           */
                          public static final HitDistance INVALID = new HitDistance(-1f);
                         public final float value;

        public HitDistance(float value) {
            this.value = value;
        }

        public boolean isValid() {
            // NaN is rejected too, since NaN > 0 is false.
            return value > 0 && !Float.isInfinite(value);
        }
    }
}
