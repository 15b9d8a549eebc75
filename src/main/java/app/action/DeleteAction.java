/*
 * Deletes the selected furniture and then recomputes whether its parent may still rotate. perform
 * finds the furniture's placed point in its parent and dispatches DELETE with that point; the
 * configPoint and shouldDispatch arguments are not used. Focus is then switched off. For a
 * rotatable parent, ROTATE is added to the parent's accessory modes, and rotation is disabled
 * again if another non-movable model stays among the parent's composed children.
 */
package app.action;

import app.accessory.AccessoryMode;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import app.events.ObjectSelector;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import poi.ConfigPoint;
import selection.Selection;
import touch.FocusToggleHandler;
import touch.ObjectTouchHandler.TouchAction;

import java.util.Iterator;

public final class DeleteAction extends Action {
    public DeleteAction(ObjectSelector objectSelector) {
        super(objectSelector);
    }

    @Override
    public final void perform(ConfigPoint configPoint, Selection selection, boolean shouldDispatch) {
        if (selection != null) {
            // Both casts need the selected furniture, and the parent it reports, to be Model3DObj;
            // any other type throws ClassCastException.
            ConfigPoint findPlacedObject = ((Model3DObj) selection.furniture).getParent().findPlacedObject((Model3DObj) selection.furniture);
            dispatch(findPlacedObject, selection, TouchAction.DELETE);
            FocusToggleHandler.disableFocus();
            Furniture2 parent = selection.furniture.getParent();
            // Only applies when the parent's class is exactly Model3DObj, not a subclass, and it was
            // built rotatable.
            if (parent != null && parent.getClass() == Model3DObj.class && ((Model3DObj) parent).isRotatable) {
                Model3DObj model3DObj = (Model3DObj) parent;
                // The has check keeps ROTATE from being added twice when delete runs more than
                // once on the same parent.
                if (!model3DObj.pool.has(AccessoryMode.ROTATE)) {
                    ((InnerArray) model3DObj.pool.items).add(AccessoryMode.ROTATE);
                }
                // Rotation is disabled as soon as another non-movable model remains in the parent
                Iterator<BasicObj> it = parent.getComposedChildren().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    BasicObj next = it.next();
                    // The deleted furniture is skipped by identity, so it never blocks rotation;
                    // the first other match is enough and ends the loop.
                    if ((next instanceof Model3DObj) && next != selection.furniture && !((Model3DObj) next).isMovable) {
                        model3DObj.disableRotation();
                        break;
                    }
                }
            }
        }
    }
}
