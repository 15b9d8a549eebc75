package scene;

import app.scene4.Model3DObj;
import app.visualization.scene.SceneController;
import event.Observable2;

/**
 * Hands the scene objects an event publishes to the scene controller. Kind 1, the one the
 * controller registers, is a decor (accessory) added to the scene.
 */
public final class SceneObjectListener implements Observable2.Listener {
    public final SceneController scene;
    public final int kind;

    public SceneObjectListener(final SceneController scene, final int kind) {
        this.scene = scene;
        this.kind = kind;
    }

    @Override
    public void onUpdate(final Object value) {
        SceneController.onDecorAdded(scene, (Model3DObj) value);
    }
}
