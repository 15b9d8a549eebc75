package geometry;

import app.geometry.BoundingBox2;
import app.math.vector.Vector32;
import collection.InnerArray;

/**
 * Bounds of point sets.
 */
public final class Bounds {

    private Bounds() {
    }

    /**
     * The size along each axis of the box around the points; an empty set gives negative
     * infinities.
     */
    public static Vector32 sizeOf(InnerArray<Vector32> points) {
        final BoundingBox2 box = new BoundingBox2();
        for (Vector32 point : points) {
            box.extend(point);
        }
        return new Vector32(box.extent);
    }
}
