/*
 * Base for the selection actions: each subclass implements perform, and dispatch is their shared
 * way to move POI focus to a point and then publish a touch snapshot on the static SelectionFocus
 * event channel.
 */
package app.action;

import app.events.ObjectSelector;
import app.events.SelectionFocus;
import poi.ConfigPoint;
import selection.Selection;
import touch.ObjectTouchHandler.TouchAction;
import touch.ObjectTouchHandler.TouchSnapshot;

public abstract class Action {

    public final ObjectSelector selector;

    public Action(ObjectSelector objectSelector) {
        this.selector = objectSelector;
    }

    public final void dispatch(ConfigPoint configPoint, Selection selection, TouchAction touchAction) {
        String str = selection.zoneId;
        // A zone-based shade snapshot is built only for SHADE on a visible furniture whose
        // selection has a zone id; every other case carries the point and the action.
        TouchSnapshot touchSnapshot = (touchAction == TouchAction.SHADE && str != null && selection.furniture.getPhysicsState().visible) ? new TouchSnapshot(str, configPoint) : new TouchSnapshot(configPoint, touchAction);
        this.selector.poiFocus.select(configPoint, false);
        SelectionFocus.events.publish(touchSnapshot);
    }

    public abstract void perform(ConfigPoint configPoint, Selection selection, boolean shouldDispatch);
}
