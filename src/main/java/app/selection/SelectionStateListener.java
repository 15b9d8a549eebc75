/*
 * Bus listener that dispatches updates to a SelectionTool by kind. Kind 0 treats the value as a
 * detached object, 1 as a floor change, and any other value as a scene change.
 */
package app.selection;

import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.selection5.SelectionConfig.SelectionGroup;
import app.touch.TouchEvent;

import event.Observable2;

public final class SelectionStateListener implements Observable2.Listener {

    public final SelectionTool owner;
    public final int kind;

    @Override
    public final void onUpdate(final Object value) {
        switch (kind) {
            case 0 -> {
                final var object = (Furniture2) value;
                // An object that is not selected is ignored. A selected one first loses every
                // selection group, then leaves the selection set.
                if (owner.selection.contains(object)) {
                    for (final var group : SelectionGroup.values()) {
                        SelectionTool.deselectGroup(group, object);
                    }
                    owner.unselectObject(object);
                }
            }
            case 1 -> SelectionTool.onFloorChanged(owner, (Model3DObj) value);
            default -> SelectionTool.onSceneChanged(owner, (TouchEvent) value);
        }
    }

    public SelectionStateListener(final SelectionTool owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

}
