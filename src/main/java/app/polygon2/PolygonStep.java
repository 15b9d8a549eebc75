package app.polygon2;

import app.math.vector.Vector22;
import app.undo.PointList;

/**
 * Base class for operation described in the polygon mutation history.
 * Each step holds a position and can be applied to and undone on a PointList.
 */
public abstract class PolygonStep {
    public Vector22 position;

    /**
     * The default position is (0, 0).
     */
    public PolygonStep() {
        this(0f, 0f);
    }

    public PolygonStep( float x, float y) {
        this.position = new Vector22(x, y);
    }

    public abstract boolean apply( PointList points);

    /**
     * This is a no-op by default, so steps that don't override it cannot be undone.
     */
    public void undo( PointList pointList) {
    }
}
