/*
 * Maps a kind number to a module or scene object built for an ArSceneController, with constants
 * for kinds zero to five. ZeroModule and TwoModule register KIND_ZERO and KIND_ONE with
 * SceneManager to get their type ids.
 */
package app.module;

import app.scene.ArSceneController;
import app.scene8.PrimaryScene;
import app.scene8.ScaledScene;
import camera.CameraScreen;
import engine.FirstEngineRunner;
import event.Factory;

public final class ModuleFactory implements Factory {
    public static final ModuleFactory KIND_FIVE = new ModuleFactory(5);
    public static final ModuleFactory KIND_FOUR = new ModuleFactory(4);
    public static final ModuleFactory KIND_ONE = new ModuleFactory(1);
    public static final ModuleFactory KIND_THREE = new ModuleFactory(3);
    public static final ModuleFactory KIND_TWO = new ModuleFactory(2);
    public static final ModuleFactory KIND_ZERO = new ModuleFactory(0);
    public final int kind;

    public ModuleFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object create(Object obj) {
        ArSceneController scene = (ArSceneController) obj;
        // Kinds 0 and 1 ignore the controller, kind 3 goes through PrimaryScene.create, and any
        // kind outside 0 to 4 falls to CameraScreen.
        switch (this.kind) {
            case 0:
                return new ZeroModule();
            case 1:
                return new TwoModule();
            case 2:
                return new FirstEngineRunner(scene);
            case 3:
                return PrimaryScene.create(scene);
            case 4:
                return new ScaledScene(scene);
            default:
                return new CameraScreen(scene);
        }
    }
}
