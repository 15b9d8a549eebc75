/*
 * Pointer handler that turns drags inside the target's reference rectangle into selection events
 * and ignores releases. On each such drag it builds a new OverlaySelection and pushes it to the
 * listener's selectionCallback subject. The listener must be an OverlayPresenter, because it is
 * cast to one.
 */
package app.ui.presenters;

import app.math.vector.Vector22;
import app.observable.Subject;
import app.polygon.PointerHandler;
import app.polygon.ScaleCalculator;
import app.polygon.SpringTracker;
import app.undo.UndoManager;

public final class BoundsChecker extends PointerHandler {
    public final Listener presenter;

    public interface Listener {
    }

    @Override
    public final void onDrag(int pointer, Vector22 position) {
        // Bounds are inclusive at both ends. For a reference size of 100 by 50, a drag at (100,
        // 50) counts, while (-0.5, 10) or (10, 50.1) is ignored. A null presenter skips
        // everything.
        if (this.presenter != null && position.x >= 0.0f && position.x <= this.target.referenceSize.x && position.y >= 0.0f && position.y <= this.target.referenceSize.y) {
            OverlaySelection overlaySelection = new OverlaySelection();
            // OverlayPresenter.disposeStage sets this subject to null, so it is checked before
            // use.
            Subject subject = ((OverlayPresenter) this.presenter).selectionCallback;
            if (subject != null) {
                subject.notifyObservers(overlaySelection);
            }
        }
    }

    @Override
    public final void onRelease(int pointer) {
    }

    public BoundsChecker(UndoManager undoManager, ScaleCalculator scaleCalculator, SpringTracker springTracker, Listener listener) {
        super(undoManager, scaleCalculator, springTracker);
        this.presenter = listener;
    }
}
