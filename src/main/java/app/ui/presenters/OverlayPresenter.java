/*
 * Map screen that draws nothing itself and serves as a bridge. It gives the UndoManager and
 * ScaleCalculator to a LayerFactory actor and creates a BoundsChecker that calls back into it.
 * Selections and point lists are republished through two IdleSubject fields that observers
 * subscribe to. disposeStage tears down the parent stage first, then disposes both subjects and
 * sets them to null, so later callbacks do nothing because of their null checks.
 */
package app.ui.presenters;

import app.chart.LayerFactory;
import app.map.MapScreen;
import app.math.vector.Vector22;
import app.observable.IdleSubject;
import app.polygon.PointerHandler;
import app.polygon.PolygonActor;
import app.polygon.ScaleCalculator;
import app.polygon.SpringTracker;
import app.undo.UndoManager;

import java.util.List;

public final class OverlayPresenter extends MapScreen implements BoundsChecker.Listener {
    /**
     * Fed by BoundsChecker.onDrag with a new OverlaySelection for each in-bounds drag; null once
     * disposeStage has run.
     */
    public IdleSubject<OverlaySelection> selectionCallback = new IdleSubject<>();

    public IdleSubject<List<Vector22>> pointsCallback = new IdleSubject<>();

    @Override
    public final void drawContent() {
    }

    @Override
    public final void setPoints(List<Vector22> list) {
        // Guards calls that arrive after disposeStage has set the subject to null.
        if (this.pointsCallback != null) {
            this.pointsCallback.notifyObservers(list);
        }
    }

    @Override
    public final void disposeStage() {
        super.disposeStage();
        if (this.selectionCallback != null) {
            this.selectionCallback.dispose();
        }
        this.selectionCallback = null;
        if (this.pointsCallback != null) {
            this.pointsCallback.dispose();
        }
        this.pointsCallback = null;
    }

    @Override
    public final PolygonActor createActor(UndoManager undoManager, ScaleCalculator scaleCalculator) {
        return new LayerFactory(undoManager, scaleCalculator, 1);
    }

    @Override
    public final PointerHandler createHandler(UndoManager undoManager, ScaleCalculator scaleCalculator, SpringTracker springTracker) {
        // Passing this as the listener is what routes the handler's in-bounds drags into
        // selectionCallback.
        return new BoundsChecker(undoManager, scaleCalculator, springTracker, this);
    }
}
