package app.geometry;

/**
 * A volume that bounds a shape: the boxes and box groups of the collision code, and what their
 * simplify returns.
 */
public interface Bounds {
}
