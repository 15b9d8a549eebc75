/*
 * Map screen that turns page edits into emitted data. When dirty and the stage has an overlay,
 * drawContent renders the overlay to pixels, serializes the history points and emits both as
 * PageData on queue. apply forwards history actions to pageBuffers. disposeStage disposes and
 * nulls both subjects.
 */
package app.page;

import app.chart.SelectionListener;
import app.map.MapScreen;
import app.observable.IdleSubject;
import app.observable.LatestValueSubject;
import app.polygon.PointerHandler;
import app.polygon.PolygonActor;
import app.polygon.ScaleCalculator;
import app.polygon.SpringTracker;
import app.undo.HistoryListener;
import app.undo.UndoManager;

public final class PageController extends MapScreen {

  /**
   * Emits the captured page data.
   */
  public IdleSubject<PageData> queue;
  public LatestValueSubject<HistoryListener.Action[]> pageBuffers;
  /**
   * Nothing in this class sets it true; drawContent only clears it.
   */
  public boolean dirty;

  public PageController() {
    queue = new IdleSubject<>();
    pageBuffers = new LatestValueSubject<>();
  }

  @Override
  public void disposeStage() {
    super.disposeStage();
    if (pageBuffers != null) {
      pageBuffers.dispose();
    }
    if (queue != null) {
      queue.dispose();
    }
    // After nulling, a second disposeStage skips disposal and apply becomes a no-op.
    pageBuffers = null;
    queue = null;
  }

  @Override
  public void drawContent() {
    if (dirty) {
      var style = stage.overlay;
      if (style != null) {
        // Cleared before rendering, so a render or serialize that throws is not retried on the
        // next draw. With no overlay, the flag stays set and the next draw tries again.
        dirty = false;
        var data = style.renderPixmap(true);
        var blob = UndoManager.serialize(stage.history.pointList.points, 3);
        queue.notifyObservers(new PageData(data, blob));
      }
    }
  }

  @Override
  public void apply(HistoryListener.Action... buffers) {
    // MapScreen's constructor replays the stage's first state before this class has made its
    // subjects; that state is empty.
    if (pageBuffers != null) pageBuffers.emit(buffers);
  }

  @Override
  public PolygonActor createActor(UndoManager manager, ScaleCalculator calculator) {
    return new PageStyleFactory(manager, calculator);
  }

  @Override
  public PointerHandler createHandler(
          UndoManager manager, ScaleCalculator calculator, SpringTracker tracker) {
    return new SelectionListener(manager, calculator, tracker, 1);
  }
}
