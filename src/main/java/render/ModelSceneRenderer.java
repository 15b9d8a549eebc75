/*
 * 3D scene renderer that draws each model node with one shader, chosen by the node's
 * ShaderParams.shaderType. The constructor fills an EnumMap from shader type to a router
 * (ShaderRouter or BackgroundShaderRouter with a mode). Each router calls a static dispatch
 * method, which reaches a private render method that loads per-draw data into a shader and queues
 * the instance on the shared ModelBatch. The three frame-sized shaders stay null until setSize
 * creates them. A frame is beginFrame, then renderNode calls, then endFrame.
 */
package render;

import app.engine.EngineManager;
import app.errors.InvalidTypeException;
import app.gdx.texture.TextureHolder;
import app.lifecycle.RenderLifecycle;
import app.pointcloud.BackgroundPointCloud;
import app.render4.Spatial;
import app.render.pipeline.ShaderSceneRenderer;
import app.render3.DefaultTextureShader;
import app.render3.PointShader;
import app.render3.RgbaTextureShader;
import app.render3.SolidColorShader;
import app.render3.YuvShader;
import app.render3.YuvVideoShader;
import app.shaders.MaskShader;
import app.tracking.CameraImage;
import app.tracking.YuvImage;
import render.model.ModelInstanceWrapper;
import scene.node.Node2;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import java.util.EnumMap;
import java.util.Objects;

public final class ModelSceneRenderer extends BaseGlRenderer<ShaderSceneRenderer.ShaderParams> implements ShaderSceneRenderer {
    /**
     * Null until setSize creates it, so renderBackground3d needs setSize to have run first.
     */
    public YuvShader backgroundBatch;
    public final DefaultTextureShader maskBatch = new DefaultTextureShader();
    public final SolidColorShader occlusionBatch = new SolidColorShader();
    public final PointShader pointCloudBatch = new PointShader();
    public YuvVideoShader nv12Batch;
    /**
     * Filled once in the constructor; a shader type missing from it makes renderNode fail.
     */
    public final EnumMap<ShaderType, ShaderDelegate> shaderRouters = new EnumMap<>(ShaderType.class);
    public final MaskShader textureBatch = new MaskShader();
    public RgbaTextureShader rgbaBatch;
    /**
     * Bound to the RenderContext passed in, so the batch does not begin or end that context
     * itself; beginFrame and endFrame handle it.
     */
    public final ModelBatch modelBatch;

    public interface ShaderDelegate {
        void render(ModelInstance modelInstance, ShaderParams shaderParams);
    }

    /**
     * The params must be a BackgroundPointCloud.ShaderConfig. Its attributes and point size go
     * into the shared point shader, and the batch is flushed at once so this instance draws with
     * these values before a later call overwrites them.
     */
    private void renderPointCloud(ModelInstance modelInstance, ShaderParams shaderParams) {
        PointShader pointShader = this.pointCloudBatch;
        BackgroundPointCloud.ShaderConfig shaderConfig = (BackgroundPointCloud.ShaderConfig) shaderParams;
        pointShader.colorData.attributes.set(shaderConfig.attributes);
        pointShader.colorData.pointSize = shaderConfig.pointSize;
        this.modelBatch.render(modelInstance, this.pointCloudBatch);
        this.modelBatch.flush();
    }

    /**
     * These static methods let the router classes reach the private render methods; each one only
     * forwards its arguments.
     */
    public static void dispatchPointCloud(ModelSceneRenderer modelSceneRenderer, ModelInstance modelInstance, ShaderParams shaderParams) {
        modelSceneRenderer.renderPointCloud(modelInstance, shaderParams);
    }

    public static void dispatchBackground3d(ModelSceneRenderer modelSceneRenderer, ModelInstance modelInstance, ShaderParams shaderParams) {
        modelSceneRenderer.renderBackground3d(modelInstance, shaderParams);
    }

    public static void dispatchBackgroundAr(ModelSceneRenderer modelSceneRenderer, ModelInstance modelInstance, ShaderParams shaderParams) {
        modelSceneRenderer.renderBackgroundAr(modelInstance, shaderParams);
    }

    public static void dispatchRgbaTexture(ModelSceneRenderer modelSceneRenderer, ModelInstance modelInstance, ShaderParams shaderParams) {
        modelSceneRenderer.renderRgbaTexture(modelInstance, shaderParams);
    }

    public static void dispatchMaskBatch(ModelSceneRenderer modelSceneRenderer, ModelInstance modelInstance, ShaderParams shaderParams) {
        modelSceneRenderer.renderMaskBatch(modelInstance, shaderParams);
    }

    public static void dispatchOcclusionMask(ModelSceneRenderer modelSceneRenderer, ModelInstance modelInstance, ShaderParams shaderParams) {
        modelSceneRenderer.renderOcclusionMask(modelInstance, shaderParams);
    }

    public static void dispatchOcclusionTexture(ModelSceneRenderer modelSceneRenderer, ModelInstance modelInstance, ShaderParams shaderParams) {
        modelSceneRenderer.renderOcclusionTexture(modelInstance, shaderParams);
    }

    /**
     * data must be a YuvImage, otherwise the cast throws.
     */
    private void renderBackground3d(ModelInstance modelInstance, ShaderParams shaderParams) {
        YuvShader yuvShader = this.backgroundBatch;
        yuvShader.frame = (YuvImage) shaderParams.data;
        this.modelBatch.render(modelInstance, yuvShader);
    }

    /**
     * data must be a YuvImage; the frame goes to the YuvVideoShader, not the YuvShader.
     */
    private void renderBackgroundAr(ModelInstance modelInstance, ShaderParams shaderParams) {
        YuvVideoShader yuvVideoShader = this.nv12Batch;
        yuvVideoShader.frame = (YuvImage) shaderParams.data;
        this.modelBatch.render(modelInstance, yuvVideoShader);
    }

    @Override
    public void disableDepthWrite() {
        super.disableDepthWrite();
    }

    /**
     * super has already confirmed that the Spatial is a CameraAdapter and begun the context, so
     * the cast here cannot fail.
     */
    @Override
    public final void beginFrame(Spatial spatial) {
        super.beginFrame(spatial);
        this.modelBatch.begin(((CameraAdapter) spatial).camera);
    }

    /**
     * The batch and the four shaders that always exist are released unconditionally; the three
     * frame-sized shaders are released only if setSize created them.
     */
    @Override
    public final void dispose() {
        this.modelBatch.dispose();
        this.maskBatch.dispose();
        this.occlusionBatch.dispose();
        this.pointCloudBatch.dispose();
        this.textureBatch.dispose();
        YuvShader yuvShader = this.backgroundBatch;
        if (yuvShader != null) {
            yuvShader.dispose();
        }
        if (this.nv12Batch != null) {
            this.nv12Batch.dispose();
        }
        if (this.rgbaBatch != null) {
            this.rgbaBatch.dispose();
        }
    }

    @Override
    public void renderNode(Node2 node2, Object obj) {
        // obj must be a ShaderParams, whose shaderType selects the router, and the node must be a
        // ModelInstanceWrapper.
        ShaderParams shaderParams = (ShaderParams) obj;
        Object obj2 = node2;
        if (obj2 instanceof ModelInstanceWrapper) {
            // If no router is registered for the shader type, get returns null and this call
            // throws a NullPointerException.
            this.shaderRouters.get(shaderParams.shaderType).render(((ModelInstanceWrapper) obj2).instance, shaderParams);
            return;
        }
        throw new InvalidTypeException(ModelSceneRenderer.class, ModelInstanceWrapper.class);
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Disposes and then rebuilds all three frame-sized shaders together, so they always share one
     * size. For example, moving from 640x480 to 1280x720 replaces all three, even if only one is
     * used.
     */
    @Override
    public final void setSize(int width, int height) {
        if (this.backgroundBatch != null) {
            this.backgroundBatch.dispose();
        }
        if (this.nv12Batch != null) {
            this.nv12Batch.dispose();
        }
        if (this.rgbaBatch != null) {
            this.rgbaBatch.dispose();
        }
        this.backgroundBatch = new YuvShader(width, height);
        this.nv12Batch = new YuvVideoShader(width, height);
        this.rgbaBatch = new RgbaTextureShader(width, height);
    }

    /**
     * The params are ignored; this shader takes no per-draw data.
     */
    private void renderMaskBatch(ModelInstance modelInstance, ShaderParams shaderParams) {
        this.modelBatch.render(modelInstance, this.maskBatch);
    }

    private void renderOcclusionMask(ModelInstance modelInstance, ShaderParams shaderParams) {
        this.modelBatch.render(modelInstance, this.occlusionBatch);
    }

    /**
     * data must be a TextureHolder. Its texture is placed on the shared MaskShader, and the batch
     * is flushed right away so this draw uses it before another call swaps it.
     */
    private void renderOcclusionTexture(ModelInstance modelInstance, ShaderParams shaderParams) {
        MaskShader maskShader = this.textureBatch;
        maskShader.texture = ((TextureHolder) shaderParams.data).descriptor.texture;
        // A null texture is still rendered; only the filter step is skipped.
        if (maskShader.texture != null) {
            maskShader.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        this.modelBatch.render(modelInstance, this.textureBatch);
        this.modelBatch.flush();
    }

    /**
     * data must be a CameraImage and rgbaBatch must already exist from setSize; requireNonNull
     * enforces both.
     */
    private void renderRgbaTexture(ModelInstance modelInstance, ShaderParams shaderParams) {
        RgbaTextureShader rgbaTextureShader = this.rgbaBatch;
        CameraImage cameraImage = (CameraImage) shaderParams.data;
        Objects.requireNonNull(rgbaTextureShader);
        Objects.requireNonNull(cameraImage);
        rgbaTextureShader.frame = cameraImage;
        // Recreate the texture only when the camera frame size changes
        if (rgbaTextureShader.texture.getWidth() != cameraImage.width || rgbaTextureShader.texture.getHeight() != cameraImage.height) {
            // For example, a 640x480 texture facing a 1280x720 frame is replaced with a 1280x720
            // one, and later 1280x720 frames reuse it.
            if (EngineManager.isReady()) {
                rgbaTextureShader.texture = new Texture(cameraImage.width, cameraImage.height, Pixmap.Format.RGBA8888);
            } else {
                rgbaTextureShader.texture = new Texture(cameraImage.width, cameraImage.height, Pixmap.Format.RGBA8888);
            }
            // The sprite is rebuilt around the new texture and flipped on the y axis only.
            rgbaTextureShader.sprite = new Sprite(rgbaTextureShader.texture);
            rgbaTextureShader.sprite.setFlip(false, true);
        }
        this.modelBatch.render(modelInstance, this.rgbaBatch);
    }

    /**
     * ModelBatch.end draws whatever is still queued, then the context begun in beginFrame is
     * closed.
     */
    @Override
    public final void endFrame() {
        this.modelBatch.end();
        ((RenderContext) this.state).end();
    }

    @Override
    public void disableDepthTest() {
        super.disableDepthTest();
    }

    @Override
    public void enableDepthTest() {
        super.enableDepthTest();
    }

    @Override
    public final void onLifecycleEvent(RenderLifecycle.Event event) {
    }

    public ModelSceneRenderer(RenderContext renderContext) {
        super(renderContext);
        // The provider never creates shaders, so every render call here passes its shader
        // explicitly, and the batch keeps that shader when its canRender accepts the renderable.
        this.modelBatch = new ModelBatch(renderContext, new NullShaderProvider());
        // Mapping: BACKGROUND3D to the occlusion mask, BACKGROUNDAR to the mask batch,
        // BACKGROUNDNV12 to the YuvShader, BACKGROUNDYV12 to the YuvVideoShader, BACKGROUND_RGBA
        // to the RGBA shader, BACKGROUNDPOINTCLOUD to the point shader, and OCCLUSION to the
        // textured MaskShader.
        this.shaderRouters.put(ShaderType.BACKGROUND3D_SHADER, new ShaderRouter(this, 0));
        this.shaderRouters.put(ShaderType.BACKGROUNDAR_SHADER, new BackgroundShaderRouter(this, 0));
        this.shaderRouters.put(ShaderType.BACKGROUNDNV12_SHADER, new ShaderRouter(this, 1));
        this.shaderRouters.put(ShaderType.BACKGROUNDYV12_SHADER, new BackgroundShaderRouter(this, 1));
        this.shaderRouters.put(ShaderType.BACKGROUND_RGBA_SHADER, new ShaderRouter(this, 2));
        this.shaderRouters.put(ShaderType.BACKGROUNDPOINTCLOUD_SHADER, new BackgroundShaderRouter(this, 2));
        this.shaderRouters.put(ShaderType.OCCLUSION_SHADER, new ShaderRouter(this, 3));
    }
}
