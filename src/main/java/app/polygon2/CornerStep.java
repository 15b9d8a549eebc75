/*
 * Undoable point insertion. apply chooses an index, inserts there and records it in selectedIndex,
 * and undo removes that same index, so undo depends on a prior apply.
 */
package app.polygon2;

import java.util.ArrayList;

import app.math.vector.Vector22;
import app.undo.PointList;

/// Adds a new point to the polygon.
/// When 'optimize' is true and the polygon has at least three points,
/// the point is inserted at the edge closest to it; otherwise it is appended.
/// The chosen index is kept so that undo can remove the point again.
public final class CornerStep extends PolygonStep {
    public final boolean optimize;
    public int selectedIndex;

    public CornerStep(int x, int y, boolean optimize    ) {
        super(x, y);
        this.optimize = optimize;
    }

    public boolean apply(PointList destinationIndex) {
        Vector22 insertionPoint = this.position;

        // Below three points the edge search is skipped and the point is appended.
        if (optimize && destinationIndex.points.size() >= 3) {
            double targetIndex = Double.MAX_VALUE;
            ArrayList<Integer> centerPoint = new ArrayList<>();

            for (int currentIndex = 0;
                 currentIndex < destinationIndex.points.size();
                 currentIndex = currentIndex + 1) {

                // The modulo closes the loop: with 4 points, index 3 pairs with index 0, so the
                // closing edge is tested too. Each candidate is nextIndex, the slot between the
                // edge's two endpoints.
                int nextIndex = (currentIndex + 1) % destinationIndex.points.size();
                Double distanceToSegment = destinationIndex.distanceToSegment(
                        insertionPoint,
                        (Vector22) destinationIndex.points.get(currentIndex),
                        (Vector22) destinationIndex.points.get(nextIndex),
                        false
                );

                if (distanceToSegment < targetIndex) {
                    centerPoint.clear();
                    centerPoint.add(nextIndex);
                    targetIndex = distanceToSegment;
                } else if (distanceToSegment.equals(targetIndex)) {
                    centerPoint.add(nextIndex);
                }
            }

            int finalIndex;
            // The list stays empty only when no distance compared below Double.MAX_VALUE, for
            // example when all are NaN or infinite, and the point is then appended.
            if (centerPoint.isEmpty()) {
                finalIndex = destinationIndex.points.size();
            } else if (centerPoint.size() == 1) {
                finalIndex = centerPoint.get(0);
            } else {
                // Ties are broken by a second distance pass over each candidate's edge, running
                // from prevIndex to the candidate with true as the last argument; the first
                // strictly smallest distance wins.
                double optimalDistance = Double.MAX_VALUE;
                int bestInsertIndex = -1;

                for (int i = 0; i < centerPoint.size(); i = i + 1) {
                    int currentIndex = centerPoint.get(i);
                    // Adding the size before the modulo keeps the index non-negative: candidate 0
                    // in a 5-point list gives prevIndex 4.
                    int prevIndex = (currentIndex - 1 + destinationIndex.points.size())
                                   % destinationIndex.points.size();

                    double distance = destinationIndex.distanceToSegment(
                            insertionPoint,
                            (Vector22) destinationIndex.points.get(prevIndex),
                            (Vector22) destinationIndex.points.get(currentIndex),
                            true
                    );

                    if (distance < optimalDistance) {
                        optimalDistance = distance;
                        bestInsertIndex = centerPoint.get(i);
                    }
                }

                // bestInsertIndex stays -1 only if no second-pass distance fell below
                // Double.MAX_VALUE, and the point is then appended.
                finalIndex = (bestInsertIndex > -1) ?
                            bestInsertIndex :
                            destinationIndex.points.size();
            }

            destinationIndex.insert(insertionPoint, finalIndex);
            this.selectedIndex = finalIndex;
        } else {
            // The old size is recorded as the index because that is where insert puts the appended
            // point.
            this.selectedIndex = destinationIndex.points.size();
            destinationIndex.insert(insertionPoint, this.selectedIndex);
        }
        return true;
    }

    public void undo(PointList destinationIndex) {
        // This removes by the index stored at apply, so it relies on later steps having been
        // undone first, so that the index still holds this point.
        destinationIndex.remove(this.selectedIndex);
    }
}
