/*
 * Clears the point list in one undoable step. apply copies the points into savedPoints before
 * clearing and then calls onUpdate(null) on each listener; undo passes the copy to replaceAll.
 */
package app.polygon2;

import java.util.ArrayList;

import app.math.vector.Vector22;
import app.undo.PointList;
import collection.InnerArray;
import event.Observable2;

/// Saves all points, clears them and notifies the point list's listeners.
/// Undo restores the saved points.
///
public final class SnapshotStep extends PolygonStep {
                   public final ArrayList<Vector22> savedPoints;

    public SnapshotStep() {
        super();
        savedPoints = new ArrayList<Vector22>(10);
    }

    public boolean apply( PointList __points) {
        // Clearing first makes a repeated apply save only the current points, not the points saved
        // by an earlier apply.
        savedPoints.clear();
        // The copy is shallow, so the saved entries are the same Vector22 objects.
        savedPoints.addAll(__points.points);
        
        __points.points.clear();
        InnerArray listeners = __points.listeners;
        for (int i = 0; i < listeners.size; i++) {
            ((Observable2.Listener) listeners.elements[i]).onUpdate(null);
        }
        
        return true;
    }

    public void undo( PointList __points) {
        __points.replaceAll(savedPoints);
    }
    
}
