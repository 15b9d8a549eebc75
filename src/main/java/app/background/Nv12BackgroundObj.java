/*
 * Draws the camera background from a frame held as separate Y, U and V planes: each frame it reads
 * the planes from the primary engine registry into the shader's YuvImage and renders the base
 * class's quad with it.
 */
package app.background;

import app.render.pipeline.ShaderSceneRenderer;
import app.tracking.TrackingConfig;
import app.tracking.YuvImage;
import app.render2.CameraSetup;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import engine.EngineListener.EngineRegistries;

public final class Nv12BackgroundObj extends BackgroundBase {
    public final ShaderSceneRenderer.ShaderParams nv12Shader;

    public Nv12BackgroundObj(TrackingConfig source) {
        super(source);
        this.nv12Shader = new ShaderSceneRenderer.ShaderParams(ShaderSceneRenderer.ShaderType.BACKGROUNDNV12_SHADER);
        // One YuvImage is created here, and its plane fields are overwritten on every frame.
        this.nv12Shader.data = new YuvImage();
    }

    @Override
    public final void updateLightDirection(ShaderSceneRenderer batch) {
        // The planes are refreshed before the null check, so the shader data stays current even
        // while no quad exists.
        super.updateLightDirection(batch);
        ((YuvImage)this.nv12Shader.data).yPlane = EngineRegistries.InstanceHolder.INSTANCE.primaryRegistry.yPlane.duplicate();
        ((YuvImage)this.nv12Shader.data).uPlane = EngineRegistries.InstanceHolder.INSTANCE.primaryRegistry.uPlane.duplicate();
        ((YuvImage)this.nv12Shader.data).vPlane = EngineRegistries.InstanceHolder.INSTANCE.primaryRegistry.vPlane.duplicate();
        // Skipped between onShow or onResize and the next onHide, while the quad is dropped.
        if (this.background != null) {
            batch.beginFrame(CameraSetup.sceneCamera);
            batch.renderNode(((Representation3D)this.background.getComponent(EnvironmentProgram.stencilKey)).scene, this.nv12Shader);
            batch.endFrame();
        }

    }
}
