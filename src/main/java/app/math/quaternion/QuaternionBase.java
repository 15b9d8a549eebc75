package app.math.quaternion;

/**
 * The four components of a quaternion.
 */
public abstract class QuaternionBase {
    public float x, y, z, w;
}
