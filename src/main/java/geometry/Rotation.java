/*
 * A mutable quaternion orientation compared and hashed by exact float bits, so it can serve as a
 * key or be checked for a change; set copies another's values in place.
 */
package geometry;

/**
 * An orientation as a quaternion (x, y, z, w), as stored for a placed configuration or accessory.
 */
public final class Rotation {
    public float x;
    public float y;
    public float z;
    /**
     * With x, y and z at zero, w = 1 gives the unit quaternion for no turn.
     */
    public float w = 1.0f;

    /** No rotation. */
    public Rotation() {
    }

    public Rotation(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Copies the four components, so the two objects stay independent after the call.
     */
    public final void set(Rotation other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.w = other.w;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Rotation)) return false;
        Rotation other = (Rotation) o;
        // Float.compare counts NaN as equal to NaN and tells 0.0 from -0.0, matching
        // Float.hashCode below.
        return Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0
                && Float.compare(z, other.z) == 0 && Float.compare(w, other.w) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(x);
        result = 31 * result + Float.hashCode(y);
        result = 31 * result + Float.hashCode(z);
        return 31 * result + Float.hashCode(w);
    }
}
