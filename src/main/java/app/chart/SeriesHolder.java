/*
 * A map screen that keeps a list of points and a subject of SeriesData. It wires in a kind-0
 * LayerFactory and a kind-0 SelectionListener, so it draws with LineStyle and only allows release
 * of the last point. drawContent draws nothing itself.
 */
package app.chart;

import app.map.MapScreen;
import app.observable.IdleSubject;
import app.observable.Subject;
import app.polygon.PointerHandler;
import app.polygon.PolygonActor;
import app.polygon.ScaleCalculator;
import app.polygon.SpringTracker;
import app.undo.UndoManager;

import app.math.vector.Vector22;

import java.util.ArrayList;
import java.util.List;

public final class SeriesHolder extends MapScreen {
    public List<Vector22> series = new ArrayList<>();
    public IdleSubject<SeriesData> subscriptions = new IdleSubject<>();

    @Override
    public final void drawContent() {
    }

    @Override
    public final void setPoints(List<Vector22> points) {
        // A null input becomes a new empty list, so series is never null after this call. A
        // non-null list is stored by reference, not copied.
        if (points != null) {
            this.series = points;
        } else {
            this.series = new ArrayList<>();
        }

    }

    @Override
    public final void disposeStage() {
        super.disposeStage();
        // The subject is disposed at most once. Because the field is nulled afterwards, a second
        // disposeStage call skips it instead of disposing again.
        Subject subject = this.subscriptions;
        if (subject != null) {
            subject.dispose();
        }

        this.subscriptions = null;
    }

    @Override
    public final PolygonActor createActor(UndoManager undo, ScaleCalculator scale) {
        // Kind 0 makes createStyle return a LineStyle for this screen.
        return new LayerFactory(undo, scale, 0);
    }

    @Override
    public final PointerHandler createHandler(UndoManager undo, ScaleCalculator scale, SpringTracker snap) {
        // Kind 0 selects the non-flagged CornerStep on drag and the last-point-only rule on
        // release.
        return new SelectionListener(undo, scale, snap, 0);
    }
}
