/*
 * Single-argument counterpart of RenderActionRouter: mode 0 sends the instance to the owner's
 * opaque helper, and any other mode sends it to the overlay helper.
 */
package render;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class RenderCallback implements ShaderRenderer.ParamInstanceRenderer {
    public final int mode;
    public final ShaderRenderer owner;

    public RenderCallback(ShaderRenderer shaderRenderer, int mode) {
        this.mode = mode;
        this.owner = shaderRenderer;
    }

    @Override
    public final void render(ModelInstance modelInstance) {
        switch (this.mode) {
            case 0:
                ShaderRenderer.invokeRenderOpaque(this.owner, modelInstance);
                return;
            default:
                ShaderRenderer.invokeRenderOverlay(this.owner, modelInstance);
                return;
        }
    }
}
