/*
 * Holds an ordered, editable list of polygon points and notifies subscribers after each change.
 * insert, move, remove and replaceAll change the list and then call every listener with null. get
 * returns null for an index outside the range. distanceToSegment and squaredDistance are geometry
 * helpers that work with squared distances.
 */
package app.undo;

import collection.InnerArray;
import event.Observable2;
import app.math.vector.Vector22;

import java.util.ArrayList;
import java.util.List;

public final class PointList implements Observable2<Void> {

    /**
     * The list is public and mutable, and direct edits to it notify no listener.
     */
    public final ArrayList<Vector22> points;
    public final InnerArray<Listener<Void>> listeners;

    public PointList() {
        this.points = new ArrayList<>();
        this.listeners = new InnerArray<>();
    }

    /**
     * at must lie in 0..size, or ArrayList throws before any listener is called.
     */
    public void insert(Vector22 point, int at) {
        points.add(at, point);
        for (Listener<Void> listener : listeners) {
            listener.onUpdate(null);
        }
    }

    // Squared distance from the point to the segment vertex1-vertex2; with clamp set,
    // the squared distance from the point's projection to the nearer segment end.
    public double distanceToSegment(Vector22 point, Vector22 vertex1, Vector22 vertex2, boolean clamp) {
        final double squareLength = squaredDistance(vertex1.x, vertex1.y, vertex2.x, vertex2.y);
        if (Double.compare(squareLength, 0.0) == 0) {
            // A segment of zero length collapses to vertex1.
            return clamp ? 0.0 : squaredDistance(point.x, point.y, vertex1.x, vertex1.y);
        }

        // Projection parameter along the segment: 0 at vertex1, 1 at vertex2. E.g. point (1,1),
        // segment (0,0)-(2,0): squareLength 4, projection 2/4 = 0.5.
        final double projection = ((point.x - vertex1.x) * (vertex2.x - vertex1.x) + (point.y - vertex1.y) * (vertex2.y - vertex1.y)) / squareLength;

        if (!clamp) {
            // Outside the segment the nearer endpoint is the closest point, so its squared
            // distance is returned.
            if (projection < 0) {
                return squaredDistance(point.x, point.y, vertex1.x, vertex1.y);
            }
            if (projection > 1) {
                return squaredDistance(point.x, point.y, vertex2.x, vertex2.y);
            }
        }

        // The projected point is rounded to float before the final distances are taken.
        final float pX = (float) (vertex1.x + (vertex2.x - vertex1.x) * projection);
        final float pY = (float) (vertex1.y + (vertex2.y - vertex1.y) * projection);
        if (clamp) {
            // The projection is not limited to 0..1 here: point (1,1) on segment (0,0)-(2,0)
            // projects to (1,0), giving min(1, 1) = 1.
            return Math.min(squaredDistance(vertex1.x, vertex1.y, pX, pY), squaredDistance(vertex2.x, vertex2.y, pX, pY));
        }
        return squaredDistance(point.x, point.y, pX, pY);
    }

    public Vector22 get(int at) {
        if (at >= 0 && at < points.size()) {
            return points.get(at);
        }
        return null;
    }

    /**
     * Does nothing for an out-of-range index, and in that case no listener is notified.
     */
    public void move(int at, int x, int y) {
        Vector22 point = get(at);
        if (point != null) {
            point.x = x;
            point.y = y;
            for (Listener<Void> listener : listeners) {
                listener.onUpdate(null);
            }
        }
    }

    public Vector22 remove(int at) {
         // Unlike get, an invalid index throws IndexOutOfBoundsException here.
         Vector22 point = points.remove(at);
         for (Listener<Void> listener : listeners) {
             listener.onUpdate(null);
         }
         return point;
    }

    public void replaceAll(List<Vector22> points) {
        this.points.clear();
        // Adds references to the given Vector22 objects, so later edits to them show up in this
        // list.
        this.points.addAll(points);
        for (InnerArray.InnerArrayIterator<Listener<Void>> iterator = (InnerArray.InnerArrayIterator<Listener<Void>>) listeners.iterator(); iterator.hasNext(); ) {
            InnerArray.InnerArrayIterator<Listener<Void>> inner = iterator;
            inner.next().onUpdate(null);
        }
    }

    public static double squaredDistance(double x1, double y1, double x2, double y2) {
        final double A = x1 - x2;
        final double B = y1 - y2;
        return (B * B + A * A);
    }

    @Override
    public void subscribe(Listener<Void> callback) {
        listeners.add(callback);
    }
}
