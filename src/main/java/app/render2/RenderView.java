/*
 * View callbacks; RenderState calls onRender during each preUpdate.
 */
package app.render2;

import app.render.pipeline.ShaderSceneRenderer;
import app.tracking.PointCloudRenderer;
import app.tracking.Lambda;

public interface RenderView {
    void onStart();

    void onResume();

    void onLayout(PointCloudRenderer dimensions, Lambda result);

    void onRender(ShaderSceneRenderer register);
}
