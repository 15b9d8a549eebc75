package profile;

import app.math.vector.Vector22;
import app.math.vector.Vector32;
import collection.InnerArray;

/**
 * Cross-section of a rail or anchor profile (the .g3dj and .param profile assets of a cupboard):
 * its points in the plane of the profile.
 */
public class ProfileShape {
    public final InnerArray<Vector32> points;

    public ProfileShape(InnerArray<Vector32> points) {
        this.points = points;
    }

    /** Extent of the points: x across the profile, y its height; zero for no points. */
    public static Vector22 bounds(InnerArray<Vector32> points) {
        if (points == null || points.size == 0) {
            return new Vector22();
        }
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < points.size; i++) {
            Vector32 point = points.get(i);
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
        }
        return new Vector22(maxX - minX, maxY - minY);
    }
}
