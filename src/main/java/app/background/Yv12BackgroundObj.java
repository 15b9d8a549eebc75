/*
 * Draws the camera background from a frame held as a Y plane plus one combined UV plane: both are
 * read from the primary registry each frame into the shader's YuvImage and drawn on the base quad.
 */
package app.background;

import app.render.pipeline.ShaderSceneRenderer;
import app.tracking.TrackingConfig;
import app.tracking.YuvImage;
import app.render2.CameraSetup;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import engine.EngineListener.EngineRegistries;

public final class Yv12BackgroundObj extends BackgroundBase {
    public final ShaderSceneRenderer.ShaderParams yv12Shader;

    public Yv12BackgroundObj(TrackingConfig source) {
        super(source);
        this.yv12Shader = new ShaderSceneRenderer.ShaderParams(ShaderSceneRenderer.ShaderType.BACKGROUNDYV12_SHADER);
        this.yv12Shader.data = new YuvImage();
    }

    @Override
    public final void updateLightDirection(ShaderSceneRenderer batch) {
        // Only yPlane and uvPlane are written here; the separate U and V plane fields are left
        // untouched.
        super.updateLightDirection(batch);
        ((YuvImage)this.yv12Shader.data).yPlane = EngineRegistries.InstanceHolder.INSTANCE.primaryRegistry.yPlane.duplicate();
        ((YuvImage)this.yv12Shader.data).uvPlane = EngineRegistries.InstanceHolder.INSTANCE.primaryRegistry.uvPlane.duplicate();
        // Drawing is skipped while no quad exists, but the plane fields above are still refreshed.
        if (this.background != null) {
            batch.beginFrame(CameraSetup.sceneCamera);
            batch.renderNode(((Representation3D)this.background.getComponent(EnvironmentProgram.stencilKey)).scene, this.yv12Shader);
            batch.endFrame();
        }

    }
}
