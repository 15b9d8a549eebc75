package app.background;

import app.batch.RenderBatch;
import app.tracking.TrackingConfig;
import app.tracking.YuvImage;
import app.render2.CameraSetup;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import engine.EngineListener.EngineRegistries;

public final class Yv12BackgroundObj extends BackgroundBase {
    public final RenderBatch.ShaderBinding yv12Shader;

    public Yv12BackgroundObj(TrackingConfig source) {
        super(source);
        this.yv12Shader = new RenderBatch.ShaderBinding(RenderBatch.ShaderKind.BACKGROUNDYV12_SHADER);
        this.yv12Shader.data = new YuvImage();
    }

    @Override
    public final void updateLightDirection(RenderBatch batch) {
        // Each frame the shader gets duplicate() of the Y and uv planes from the primary registry,
        // even before a quad exists.
        super.updateLightDirection(batch);
        ((YuvImage)this.yv12Shader.data).yPlane = EngineRegistries.InstanceHolder.INSTANCE.primaryRegistry.yPlane.duplicate();
        ((YuvImage)this.yv12Shader.data).uvPlane = EngineRegistries.InstanceHolder.INSTANCE.primaryRegistry.uvPlane.duplicate();
        // Draws only once onHide has built the quad.
        if (this.background != null) {
            batch.setCamera(CameraSetup.sceneCamera);
            batch.begin();
            batch.draw(((Representation3D)this.background.getComponent(EnvironmentProgram.stencilKey)).scene, this.yv12Shader);
            batch.end();
            batch.flush();
        }

    }
}
