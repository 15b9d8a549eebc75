/*
 * Routes a model instance by its fixed mode. Mode 0 treats the owner as a FilteredModelBatch and
 * renders into it; any other mode treats the owner as a ShaderRenderer and calls its blended
 * helper. The owner is cast on each call, so its type must match the mode.
 */
package render;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class RenderCallbackB implements ShaderRenderer.ParamInstanceRenderer {
    public final int mode;
    public final Object owner;

    public RenderCallbackB(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void render(ModelInstance modelInstance) {
        switch (this.mode) {
            case 0:
                ((FilteredModelBatch) this.owner).render(modelInstance);
                return;
            default:
                ShaderRenderer.invokeRenderBlended((ShaderRenderer) this.owner, modelInstance);
                return;
        }
    }
}
