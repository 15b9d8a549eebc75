/*
 * A mutable 3D position compared and hashed by exact float values; set copies another position's
 * coordinates in place.
 */
package geometry;

/**
 * A position in the scene, as stored for a placed configuration or accessory.
 */
public final class Translation {
    public float x;
    public float y;
    public float z;

    /** The origin. */
    public Translation() {
    }

    public Translation(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the coordinates; later changes to other do not reach this object.
     */
    public final void set(Translation other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Translation)) return false;
        Translation other = (Translation) o;
        // No tolerance: a position off by the smallest float step is unequal, and 0.0 differs from
        // -0.0.
        return Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0 && Float.compare(z, other.z) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(x);
        result = 31 * result + Float.hashCode(y);
        return 31 * result + Float.hashCode(z);
    }
}
