package provider;

import app.accessory.AccessoryMode;
import app.render.pipeline.ShaderSceneRenderer;
import app.render2.RenderView;
import app.scene4.Furniture2;
import app.tracking.Lambda;
import app.tracking.PointCloudRenderer;
import app.visualization.scene.SceneController;
import collection.InnerArray;
import ecs.EngineRegistry;

/**
 * Small holder whose kind says what it holds:
 * 3 and 7 are the render views of screens that draw nothing of their own (the modules, the camera
 * screen), 5 is an object's list of accessory modes, 6 is the focus target, which shows the
 * dimensions of the focused furniture through the scene's SceneController.
 */
public final class AbstractJsonProvider implements RenderView {
    public final int kind;
    /** Kind 6: the SceneController; the given one, else the engine's. Null for the other kinds. */
    public final Object target;
    /** Kind 5: the accessory modes, in the order their buttons show; may hold one twice. */
    public final InnerArray<AccessoryMode> items;

    public AbstractJsonProvider(int kind, Object target) {
        this.kind = kind;
        this.target = target == null && kind == 6 ? EngineRegistry.lookup(SceneController.TYPE_ID) : target;
        this.items = kind == 5 ? new InnerArray<>() : null;
    }

    public boolean has(AccessoryMode mode) {
        return items.contains(mode);
    }

    /** Binds the controller to the furniture and lets it show the selection. */
    public void focusFurniture(Furniture2 furniture) {
        final SceneController controller = (SceneController) target;
        controller.bind(furniture);
        controller.ready = true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    /** Nothing to load first: the request goes straight to the renderer. */
    @Override
    public void onLayout(PointCloudRenderer dimensions, Lambda result) {
        dimensions.attachNode(result);
    }

    /** No background of its own: the scene draws over the cleared frame. */
    @Override
    public void onRender(ShaderSceneRenderer register) {
    }
}
