/*
 * Shader delegate that maps its fixed mode to one of three ModelSceneRenderer dispatchers: 0 to
 * the mask batch, 1 to the AR background path through the YuvVideoShader, and any other value to
 * the point cloud. ModelSceneRenderer's constructor registers three of these, with modes 0, 1 and
 * 2.
 */
package render;

import app.render.pipeline.ShaderSceneRenderer.ShaderParams;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class BackgroundShaderRouter implements ModelSceneRenderer.ShaderDelegate {
    public final int mode;
    public final ModelSceneRenderer owner;

    public BackgroundShaderRouter(ModelSceneRenderer modelSceneRenderer, int mode) {
        this.mode = mode;
        this.owner = modelSceneRenderer;
    }

    @Override
    public final void render(ModelInstance modelInstance, ShaderParams shaderParams) {
        switch (this.mode) {
            case 0:
                ModelSceneRenderer.dispatchMaskBatch(this.owner, modelInstance, shaderParams);
                return;
            case 1:
                ModelSceneRenderer.dispatchBackgroundAr(this.owner, modelInstance, shaderParams);
                return;
            default:
                ModelSceneRenderer.dispatchPointCloud(this.owner, modelInstance, shaderParams);
                return;
        }
    }
}
