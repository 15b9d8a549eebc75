/*
 * Touch predicate that moves POI focus while the focus controller is selected. Touching an already
 * focused InfoPoint publishes focus off through FocusToggleHandler. Touching any other InfoPoint
 * focuses it, restores the previous holder and sets the other InfoPoints of its root visible, then
 * pushes a Snapshot to the shared focusedHistory subject. An empty touch afterwards clears the
 * controller's selection, and a furniture hit asks the controller to focus on it unless screen
 * flag bit 0x40 is set. The predicate returns false on every path, so the touch is never consumed.
 */
package touch;

import app.ar.screen.ArScreenRenderer;

import app.focus.FocusController;

import app.observable.IdleSubject;


import app.scene4.Furniture2;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

import event.Publisher;

import poi.InfoPoint;
import poi.PoiObject;
import poi.PoiObject.PoiState;

import java.util.Iterator;

public final class PoiSelectionHandler implements Publisher.Predicate2 {
    public final FocusController state;
    public static final IdleSubject<Snapshot> focusedHistory =
        new IdleSubject<>();

    public PoiSelectionHandler(final FocusController state) {
        this.state = state;
    }

    @Override
    public boolean test(final Object obj) {
        final Referencer.Ticket ticket = (Referencer.Ticket)obj;
        if (this.state.selected) {
            for (final BasicObj o : ticket.intersectedSimpleObj()) {
                if (o instanceof InfoPoint) {
                    final FocusController state = this.state;
                    final InfoPoint point = (InfoPoint)o;
                    if (state.selected) {
                        if (point.state == PoiState.POI_FOCUS) {
                            FocusToggleHandler.disableFocus();
                        }
                        else {
                            // The earlier focus holder goes back to the state it had before it was
                            // focused, then the new point takes over the controller's poi.
                            if (state.poi != null) {
                                final PoiObject selectedFocus =
                                    state.poi;
                                selectedFocus.setState(selectedFocus.previousState);
                            }
                            state.poi = point;
                            point.setState(PoiState.POI_FOCUS);
                            // Each showable object under the point's root is cast to InfoPoint, so
                            // the SHOWABLE filter must yield only InfoPoints or ClassCastException
                            // is thrown. The touched point keeps its focus.
                            final Iterator iterator = point
                                .getRootParent().getInfoPoints()
                                .iterator();
                            while (iterator.hasNext()) {
                                final InfoPoint other = (InfoPoint)iterator.next();
                                if (other != point) other.setState(PoiState.POI_VISIBLE);
                            }
                            // Observers receive the point's name and the furnitureId of its root.
                            PoiSelectionHandler.focusedHistory
                                .notifyObservers(new Snapshot(point));
                        }
                    }
                }
            }
        }
        // Runs after the InfoPoint loop even when a point was handled, so one touch can both
        // change POI focus and clear the selection or focus furniture.
        if (ticket.isEmpty()) {
            this.state.clearSelection();
        }
        else {
            if (!(ticket.object().getIntersectedObj() instanceof PoiObject)) {
                // The hit's parent must be a Furniture2 or the cast throws ClassCastException.
                final Furniture2 furniture2 =
                    (Furniture2)ticket.object().getIntersectedObj()
                        .getParent();
                // bit 0x40 of the screen flags suppresses focusing
                if ((ArScreenRenderer.flags & 0x40) != 64) {
                    final FocusController state2 = this.state;
                    if (state2.selected) {
                        state2.focusOn(furniture2);
                    }
                }
            }
        }
        return false;
    }

    public static final class Snapshot {
        public final String poiName;
        public final long targetId;

        /**
         * Keeps only the point's name and its root's furnitureId.
         */
        public Snapshot(final InfoPoint point) {
            this.poiName = point.getName();
            this.targetId = point.getRootParent().furnitureId;
            point.getPosition();
            point.getRotation();
        }
    }
}
