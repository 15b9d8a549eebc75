/*
 * InstanceRenderer that passes a model instance and its InnerArray to ShaderRenderer's static
 * opaque helper when the mode is 0, and to its overlay helper for any other mode. The mode is
 * fixed at construction, so each instance always takes the same path.
 */
package render;

import collection.InnerArray;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class RenderActionRouter implements ShaderRenderer.InstanceRenderer {
    public final int mode;
    public final ShaderRenderer owner;

    public RenderActionRouter(ShaderRenderer shaderRenderer, int mode) {
        this.mode = mode;
        this.owner = shaderRenderer;
    }

    @Override
    public final void render(ModelInstance modelInstance, InnerArray innerArray) {
        switch (this.mode) {
            case 0:
                ShaderRenderer.invokeRenderOpaqueWith(this.owner, modelInstance, innerArray);
                return;
            default:
                ShaderRenderer.invokeRenderOverlayWith(this.owner, modelInstance, innerArray);
                return;
        }
    }
}
