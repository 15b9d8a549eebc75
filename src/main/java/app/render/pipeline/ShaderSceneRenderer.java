package app.render.pipeline;

import app.environment.EnvironmentRenderer;
import app.lifecycle.RenderLifecycle;
import asset.AssetLoader2;
import scene.node.Node2;

/**
 * The renderer of the camera background and occlusion layers: each node is drawn with the shader
 * that its params' type names, the params carrying the frame data (camera image, texture...).
 */
public interface ShaderSceneRenderer extends OptionRenderer<ShaderSceneRenderer.ShaderParams>, RenderLifecycle, EnvironmentRenderer {
    enum ShaderType {
        BACKGROUND3D_SHADER,
        BACKGROUNDAR_SHADER,
        BACKGROUNDNV12_SHADER,
        BACKGROUNDYV12_SHADER,
        BACKGROUND_RGBA_SHADER,
        BACKGROUNDPOINTCLOUD_SHADER,
        OCCLUSION_SHADER
    }

    /** How a node is drawn: the shader type and the data that shader reads. */
    class ShaderParams {
        public final ShaderType shaderType;
        public Object data;

        public ShaderParams(ShaderType shaderType) {
            this.shaderType = shaderType;
        }
    }

    /** Draws node with params (a ShaderParams). */
    void renderNode(Node2 node, Object params);

    void endFrame();

    /** Stops depth writes (the depth test still runs); reset turns them back on. */
    void disableDepthWrite();

    void reset();

    void dispose();

    /** Its shaders are built in code (the frame-sized ones by setSize), so it loads no assets. */
    default void initialize(AssetLoader2.ManagedAssetManager resolver) {
    }
}
