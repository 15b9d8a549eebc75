/*
 * Bus listener that forwards each update to one SelectionTool handler chosen by kind, casting the
 * value to the type that handler expects. Every kind other than 0 and 1 goes to the geometry
 * handler, and a value of the wrong type fails with ClassCastException.
 */
package app.selection;

import app.scene.ObjectCollection;

import event.Observable2;

import scene.SceneState;

/**
 * Handles events when changing tools
 */
public final class SelectionEventListener implements Observable2.Listener {

    public final SelectionTool owner;
    public final int kind;

    public SelectionEventListener(final SelectionTool owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onUpdate(final Object value) {
        switch (kind) {
            case 0 -> SelectionTool.onMeasureChanged(owner, (ObjectCollection.ObjectMap2) value);
            case 1 -> SelectionTool.onToolChanged(owner, (Selectable) value);
            default -> SelectionTool.onGeometryChanged(owner, (SceneState) value);
        }
    }

}
