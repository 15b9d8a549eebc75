/*
 * Draws the camera background from one packed image: each frame it copies the secondary registry's
 * width, height and a duplicate of its data into the shader's CameraImage, then renders the base
 * class's quad.
 */
package app.background;

import app.render.pipeline.ShaderSceneRenderer;
import app.tracking.CameraImage;
import app.tracking.TrackingConfig;
import app.render2.CameraSetup;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import engine.EngineListener.EngineRegistries;

public final class RgbaBackgroundObj extends BackgroundBase {
    public final ShaderSceneRenderer.ShaderParams rgbaShader;

    public RgbaBackgroundObj(TrackingConfig source) {
        super(source);
        this.rgbaShader = new ShaderSceneRenderer.ShaderParams(ShaderSceneRenderer.ShaderType.BACKGROUND_RGBA_SHADER);
        // One CameraImage is created here and refilled on every frame.
        this.rgbaShader.data = new CameraImage();
    }

    @Override
    public final void updateLightDirection(ShaderSceneRenderer batch) {
        super.updateLightDirection(batch);
        ((CameraImage)this.rgbaShader.data).width = EngineRegistries.InstanceHolder.INSTANCE.secondaryRegistry.width;
        ((CameraImage)this.rgbaShader.data).height = EngineRegistries.InstanceHolder.INSTANCE.secondaryRegistry.height;
        ((CameraImage)this.rgbaShader.data).data = EngineRegistries.InstanceHolder.INSTANCE.secondaryRegistry.data.duplicate();
        // This draw needs background to be set, meaning onHide has run since the last onShow or
        // onResize.
        batch.beginFrame(CameraSetup.sceneCamera);
        batch.renderNode(((Representation3D)this.background.getComponent(EnvironmentProgram.stencilKey)).scene, this.rgbaShader);
        batch.endFrame();
    }
}
