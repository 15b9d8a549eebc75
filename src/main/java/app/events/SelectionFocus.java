/*
 * Holds the POI focused for the selection kept in a shared SelectionService, together with the POI
 * display mode that follows from it. select restores the previous POI's state, focuses the new one
 * and makes the selection's other POIs visible. It can also publish a TouchSnapshot on the static
 * events publisher, while resetMode can publish null to signal that nothing is focused.
 */
package app.events;

import static poi.PoiObject.PoiState.POI_FOCUS;
import static poi.PoiObject.PoiState.POI_UNVISIBLE;
import static poi.PoiObject.PoiState.POI_VISIBLE;

import event.Publisher;
import java.util.Iterator;
import poi.ConfigPoint;
import poi.PoiObject;
import poi.PoiObject.PoiState;
import selection.Selection;
import selection.SelectionService;
import touch.ObjectTouchHandler.TouchAction;
import touch.ObjectTouchHandler.TouchSnapshot;

/**
 * Create POI focus according to selection.
 */
public final class SelectionFocus {

    /**
     * Static, so all instances publish on one publisher. A null snapshot means the focus was
     * cleared.
     */
    public static final Publisher<TouchSnapshot> events = Publisher.create();
    public final SelectionService selectionState;
    public PoiState mode = PoiState.POI_VISIBLE;
    /**
     * Null when no POI is focused.
     */
    public ConfigPoint selected;

    public SelectionFocus(final SelectionService selectionState) {
        this.selectionState = selectionState;
    }

    /**
     * Decides if a poi may be selected.
     *
     * @param poiData poi to test.
     */
    public static boolean isSelectable(final ConfigPoint poiData) {
        // Used to skip the focused POI when the other POIs are set visible.
        return poiData.state != POI_FOCUS;
    }

    /**
     * Selects an entity and manages other pois.
     *
     * @param newPoi POI to select.
     * @param makeUpdate If true, broadcast this information.
     */
    public void select(
        final ConfigPoint newPoi,
        final boolean makeUpdate
    ) {
        // The previous POI gets back its previousState and has its own mode set again.
        if (this.selected != null) {
            this.selected.setState(this.selected.previousState);
            this.selected.setMode(this.selected.mode);
        }
        this.selected = newPoi;
        if (newPoi == null) {
            resetMode(makeUpdate);
            return;
        }
        newPoi.setState(POI_FOCUS);
        final Selection selection = selectionState.current;
        // Without a selection the new POI stays focused, but nothing else changes and nothing is
        // published, even with makeUpdate.
        if (selection == null) {
            this.mode = POI_VISIBLE;
            return;
        }
        this.mode = POI_FOCUS;
        final Iterator iterator = selection.getSelectableItems()
            .filter(SelectionFocus::isSelectable)
            .iterator();
        while (iterator.hasNext()) {
            ((PoiObject) iterator.next()).setState(POI_VISIBLE);
        }
        if (makeUpdate) {
            final Selection currentSelection = selectionState.current;
            final TouchAction action;
            // CONFIG maps to POI_CLASSIC for a read-only selection and to REPLACE otherwise, SHADE
            // maps to SHADE, and every other mode maps to ADD.
            switch (newPoi.mode) {
                case CONFIG:
                    action = currentSelection.isReadOnly() ?
                        TouchAction.POI_CLASSIC :
                        TouchAction.REPLACE;
                    break;
                case SHADE:
                    action = TouchAction.SHADE;
                    break;
                default:
                    action = TouchAction.ADD;
                    break;
            }
            events.publish(new TouchSnapshot(newPoi, action));
        }
    }

    public void resetMode(final boolean broadcast) {
        final Selection selection = selectionState.current;
        // POI_VISIBLE with no selection or no selection target, POI_UNVISIBLE otherwise.
        this.mode = selection == null || selection.getSelectionTarget() == null ?
            POI_VISIBLE : POI_UNVISIBLE;
        if (broadcast) {
            events.publish(null);
        }
    }

}
