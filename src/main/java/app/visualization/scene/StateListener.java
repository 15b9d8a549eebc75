/*
 * Routes collection events to SceneController according to kind. Kind 0 passes a detached
 * Furniture2 to onObjectDetached, kind 1 passes an ObjectMap2 to onObjectChanged, and any other
 * kind passes a Model3DObj to onDecorRemoved. The event value must match the kind, or the cast
 * throws.
 */
package app.visualization.scene;

import app.scene.ObjectCollection;

import event.Observable2;

import app.scene4.Furniture2;
import app.scene4.Model3DObj;

public final class StateListener implements Observable2.Listener {
    public final int kind;
    public final SceneController scene;

    public StateListener(SceneController sceneController, int kind) {
        this.kind = kind;
        this.scene = sceneController;
    }

    @Override // event.Observable2.Listener
    public final void onUpdate(Object obj) {
        int i = this.kind;
        if (i == 0) {
            SceneController.onObjectDetached(this.scene, (Furniture2) obj);
        } else if (i == 1) {
            SceneController.onObjectChanged(this.scene, (ObjectCollection.ObjectMap2) obj);
        } else {
            SceneController.onDecorRemoved(this.scene, (Model3DObj) obj);
        }
    }
}
