/*
 * Turns pointer drags and releases into steps run through the model with a true second argument.
 * Drags only act when the index is -1. Kind 0 and the other kinds differ in the CornerStep flag
 * and in which points may be released.
 */
package app.chart;

import app.polygon.PointerHandler;
import app.polygon.ScaleCalculator;
import app.polygon.SpringTracker;
import app.polygon2.CornerStep;
import app.polygon2.ReadPointStep;
import app.undo.UndoManager;

import app.math.vector.Vector22;

public final class SelectionListener extends PointerHandler {
    public final int kind;

    @Override
    public final void onDrag(int index, Vector22 vector22) {
        switch (this.kind) {
            case 0: {
                // Drags with any real point index are ignored. The int casts truncate toward zero,
                // so a vector of (3.7, -2.5) becomes a CornerStep at (3, -2).
                if (index == -1) {
                    // The third CornerStep argument is false for kind 0 and true for every other
                    // kind. This is the only difference between the two drag branches.
                    this.model.execute(new CornerStep((int)vector22.x, (int)vector22.y, false), true);
                }

                return;
            }

            default: {
                if (index == -1) {
                    this.model.execute(new CornerStep((int)vector22.x, (int)vector22.y, true), true);
                }

            }
        }
    }

    @Override
    public final void onRelease(int index) {
        switch (this.kind) {
            case 0: {
                // Only the last point may be released in this mode
                if (index != -1 && index == this.model.pointList.points.size() - 1) {
                    // For example, with five points in the list, only index 4 gets here. Index 2
                    // is ignored, and so is any release at all on an empty list.
                    this.model.execute(new ReadPointStep(index), true);
                }

                return;
            }

            default: {
                // Other kinds run a ReadPointStep for any index except -1, without the last-point
                // restriction.
                if (index != -1) {
                    this.model.execute(new ReadPointStep(index), true);
                }

            }
        }
    }

    /**
     * The kind picks which drag flag and which release rule apply. Kind 0 is the one SeriesHolder
     * uses.
     */
    public SelectionListener(UndoManager undo, ScaleCalculator scale, SpringTracker snap, int kind) {
        super(undo, scale, snap);
        this.kind = kind;
    }
}
