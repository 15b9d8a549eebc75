/*
 * Companion factory for three kinds: 0 builds OneModule, 1 builds a SecondEngineRunner over the
 * controller, and any other kind builds a SecondaryScene. OneModule registers KIND_ZERO with
 * SceneManager.
 */
package app.module;

import camera.CameraScreen;
import app.scene.ArSceneController;
import engine.SecondEngineRunner;
import app.scene8.SecondaryScene;
import event.Factory;

public final class ModuleFactoryB implements Factory {
    public static final ModuleFactoryB KIND_ONE = new ModuleFactoryB(1);
    public static final ModuleFactoryB KIND_TWO = new ModuleFactoryB(2);
    public static final ModuleFactoryB KIND_ZERO = new ModuleFactoryB(0);
    public final int kind;

    public ModuleFactoryB(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object create(Object obj) {
        // The cast runs for every kind, so a non-controller argument fails even when the
        // controller is unused.
        ArSceneController scene = (ArSceneController) obj;
        switch (this.kind) {
            case 0:
                return new OneModule();
            case 1:
                return new SecondEngineRunner(scene);
            default:
                return new SecondaryScene();
        }
    }
}
