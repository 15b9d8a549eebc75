/*
 * Shader delegate that selects one of four ModelSceneRenderer dispatchers by its fixed mode: 0 the
 * solid occlusion mask, 1 the YuvShader background, 2 the RGBA camera texture, and any other value
 * the textured MaskShader. ModelSceneRenderer registers four of these, with modes 0 to 3.
 */
package render;

import app.render.pipeline.ShaderSceneRenderer.ShaderParams;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class ShaderRouter implements ModelSceneRenderer.ShaderDelegate {
    public final int mode;
    public final ModelSceneRenderer owner;

    public ShaderRouter(ModelSceneRenderer modelSceneRenderer, int mode) {
        this.mode = mode;
        this.owner = modelSceneRenderer;
    }

    @Override
    public final void render(ModelInstance modelInstance, ShaderParams shaderParams) {
        switch (this.mode) {
            case 0:
                ModelSceneRenderer.dispatchOcclusionMask(this.owner, modelInstance, shaderParams);
                return;
            case 1:
                ModelSceneRenderer.dispatchBackground3d(this.owner, modelInstance, shaderParams);
                return;
            case 2:
                ModelSceneRenderer.dispatchRgbaTexture(this.owner, modelInstance, shaderParams);
                return;
            default:
                ModelSceneRenderer.dispatchOcclusionTexture(this.owner, modelInstance, shaderParams);
                return;
        }
    }
}
