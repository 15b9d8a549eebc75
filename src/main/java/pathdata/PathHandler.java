package pathdata;

/**
 * Receives the absolute points of parsed path data.
 */
public interface PathHandler {
    /** Starts a new subpath at (x, y). */
    void moveTo(float x, float y);

    void lineTo(float x, float y);

    /** Closes the current subpath back to its first point. */
    void closePath();
}
