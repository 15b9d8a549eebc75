package geometry;

/**
 * Where a configuration or accessory stands in the scene: its position and rotation.
 */
public final class Transformations {
    public final Translation position;
    public final Rotation rotation;

    public Transformations(Translation position, Rotation rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    /** Copies other's values into this object's own position and rotation. */
    public final void set(Transformations other) {
        this.position.set(other.position);
        this.rotation.set(other.rotation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Transformations)) return false;
        Transformations other = (Transformations) o;
        return position.equals(other.position) && rotation.equals(other.rotation);
    }

    @Override
    public int hashCode() {
        return 31 * position.hashCode() + rotation.hashCode();
    }
}
