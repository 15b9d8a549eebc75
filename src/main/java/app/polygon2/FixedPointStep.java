package app.polygon2;

import app.undo.PointList;

///
/// This class represents a step that moves a fixed point in the polygon.
/// It inherits from PolygonStep; undo moves the point back to the constructor coordinates.
///
public final class FixedPointStep extends PolygonStep {
                   /**
                    * Passed to PointList.move to pick the point to move.
                    */
                   public final int id;
                   /**
                    * The constructor's coordinates, where undo moves the point back to.
                    */
                   public final int startX;
                   public final int startY;

    /**
     * Constructor for FixedPointStep.
     * @param __id The identifier for the reference point.
     * @param __x The x-coordinate of the fixed point.
     * @param __y The y-coordinate of the fixed point.
     */
    public FixedPointStep(int __id, int __x, int __y) {
        super(__x, __y);
        this.id = __id;
        this.startX = __x;
        this.startY = __y;
    }

    /**
     * Applies the operation by setting the position of the reference point.
     * @param __points The list of points to operate on.
     * @return Always returns false.
     */
    public boolean apply( PointList __points) {
        // The point is moved even though apply reports false.
        __points.move(id, (int) this.position.x, (int) this.position.y);
        return false;
    }

    public void undo( PointList __points) {
        __points.move(id, startX, startY);
    }
    
}
