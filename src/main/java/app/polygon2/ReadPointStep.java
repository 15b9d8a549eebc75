package app.polygon2;

import app.undo.PointList;

///
/// Removes the point at the specified index from the polygon and keeps it,
/// so that undo can insert it back at the same index.
///
public final class ReadPointStep extends PolygonStep {
                   public final int index;

    /// Creates a new ReadPointStep.
    ///
    /// @param __index :  The index of the point to read
    public ReadPointStep(int __index) {
        super();
        this.index = __index;
    }

    public boolean apply( PointList __points) {
        // This overwrites the default (0, 0) position with the removed point, which undo
        // reinserts.
        this.position = __points.remove(this.index);
        return true;
    }

    public void undo( PointList __points) {
        // The original order comes back only if the list is unchanged since apply.
        __points.insert(this.position, index);
    }
    
}
