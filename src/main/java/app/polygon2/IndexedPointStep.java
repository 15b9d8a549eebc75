package app.polygon2;

import app.math.vector.Vector22;
import app.undo.PointList;

///
/// Moves an existing point in the polygon to the target coordinates.
/// The point is identified by its index in the polygon point list;
/// undo moves it back to the stored position.
///
public final class IndexedPointStep extends PolygonStep {
    /**
     * The constructor's coordinates, where apply moves the point.
     */
    public int targetX;
    public int targetY;
                   public final int id;

    public IndexedPointStep(int __id, int __x, int __y) {
        super(__x, __y);
        this.id = __id;
        this.targetX = __x;
        this.targetY = __y;
    }

    public boolean apply( PointList __points) {
        // The point's position before the move is kept for undo.
        Vector22 point = __points.get(id);
        if (point != null) {
            this.position.set(point);
        }
        __points.move(id, targetX, targetY);
        return true;
    }

    public void undo( PointList __points) {
        // The point returns to where it was before apply.
        __points.move(id, (int) this.position.x, (int) this.position.y);
    }
    
}
