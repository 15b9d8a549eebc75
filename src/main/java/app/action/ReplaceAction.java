/*
 * Puts the POI view into focus state and, when asked, dispatches a REPLACE touch for the given
 * point and selection.
 */
package app.action;

import app.events.ObjectSelector;
import app.manipulation.PoiViewport;
import poi.ConfigPoint;
import poi.PoiObject;
import selection.Selection;
import touch.ObjectTouchHandler.TouchAction;

public final class ReplaceAction extends Action {
    public ReplaceAction(ObjectSelector objectSelector) {
        super(objectSelector);
    }

    @Override
    public final void perform(ConfigPoint configPoint, Selection selection, boolean shouldDispatch) {
        // Needs both a selection and a point; with either missing, nothing changes.
        if (selection == null || configPoint == null) {
            return;
        }
        PoiViewport.applyPoiState(PoiObject.PoiState.POI_FOCUS, this.selector.navigator.getVisibility());
        // With shouldDispatch false, only the view state changes.
        if (shouldDispatch) {
            dispatch(configPoint, selection, TouchAction.REPLACE);
        }
    }
}
