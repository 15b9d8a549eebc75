/*
 * Puts the POI view into focus state and, when asked, dispatches a SHADE touch, which dispatch may
 * turn into a zone-based snapshot.
 */
package app.action;

import app.events.ObjectSelector;
import app.scene4.Model3DObj;
import app.manipulation.PoiViewport;
import poi.ConfigPoint;
import poi.PoiObject;
import selection.Selection;
import touch.ObjectTouchHandler.TouchAction;

public final class ShadeAction extends Action {
    public ShadeAction(ObjectSelector objectSelector) {
        super(objectSelector);
    }

    @Override
    public final void perform(ConfigPoint configPoint, Selection selection, boolean shouldDispatch) {
        // A null point is rejected only for Model3DObj furniture; other furniture passes with a
        // null point.
        if (selection == null || ((selection.furniture instanceof Model3DObj) && configPoint == null)) {
            return;
        }
        PoiViewport.applyPoiState(PoiObject.PoiState.POI_FOCUS, this.selector.navigator.getVisibility());
        if (shouldDispatch) {
            dispatch(configPoint, selection, TouchAction.SHADE);
        }
    }
}
