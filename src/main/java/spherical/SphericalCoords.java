package spherical;

import app.math.vector.Vector32;

/**
 * A point relative to a centre in spherical coordinates: radius, phi measured from the +Y axis
 * and theta around it, both in radians. theta 0 points along +X and theta PI/2 along +Z.
 */
public final class SphericalCoords {
    public float radius;
    public double phi;
    public double theta;

    public SphericalCoords() {
    }

    public SphericalCoords(SphericalCoords other) {
        copyFrom(other);
    }

    public SphericalCoords(Vector32 position) {
        setFromCartesian(position);
    }

    public SphericalCoords(float x, float y, float z) {
        set(x, y, z);
    }

    /**
     * Adds other's coordinates to these, as the callers step a position by a speed (the trackball's
     * speed plus its position is the next position); on new coordinates this copies other.
     */
    public final SphericalCoords copyFrom(SphericalCoords other) {
        this.radius += other.radius;
        this.phi += other.phi;
        this.theta += other.theta;
        return this;
    }

    /** Takes the coordinates of the point (x, y, z); the origin gives radius 0, phi 0, theta 0. */
    public final SphericalCoords set(float x, float y, float z) {
        this.radius = (float) Math.sqrt(x * x + y * y + z * z);
        this.phi = this.radius == 0f ? 0.0 : Math.acos(Math.max(-1.0, Math.min(1.0, y / this.radius)));
        this.theta = Math.atan2(z, x);
        return this;
    }

    public final SphericalCoords setFromCartesian(Vector32 position) {
        return set(position.x, position.y, position.z);
    }

    /** The point as a new vector. */
    public final Vector32 toCartesian() {
        final double sinPhi = Math.sin(this.phi);
        return new Vector32(
                (float) (this.radius * sinPhi * Math.cos(this.theta)),
                (float) (this.radius * Math.cos(this.phi)),
                (float) (this.radius * sinPhi * Math.sin(this.theta)));
    }
}
