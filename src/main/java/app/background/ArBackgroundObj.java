/*
 * Draws the AR camera image behind the scene on a flat quad whose sides come from the AR session's
 * camera image size. The quad is an entity whose 3D representation is turned off. While the quad
 * exists, updateLightDirection renders its scene node itself with the shared AR background shader.
 * onShow and onResize remove the entity and clear the field, and onHide builds a new one whenever
 * the field is null.
 */
package app.background;

import app.asset2.AssetGroup;
import app.render.pipeline.ShaderSceneRenderer;
import app.tracking.TrackingConfig;
import app.engine.EngineManager;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import shape.Quad;
import app.util.Alphabet;
import app.render2.CameraSetup;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.ar.session.ArSessionManager;
import ecs.Entity;
import ecs.EngineRegistry;
import ecs.SimpleEntity;
import provider.StaticMeshProvider;

public final class ArBackgroundObj extends CameraSetup.LightSetup {
    /**
     * Static, so every instance shares this one parameter object, which carries no per-instance
     * data.
     */
    public static final ShaderSceneRenderer.ShaderParams arShader = new ShaderSceneRenderer.ShaderParams(ShaderSceneRenderer.ShaderType.BACKGROUNDAR_SHADER);
    public final TrackingConfig source;
    public SimpleEntity background;

    public ArBackgroundObj(TrackingConfig source) {
        super();
        this.source = source;
    }

    /**
     * onResize and onShow both drop the quad; only onHide creates one.
     */
    @Override
    public final void onResize() {
        if (background != null) {
            EngineRegistry.removeAllComponents(background);
            background = null;
        }

    }

    @Override
    public final void onShow() {
        if (background != null) {
            EngineRegistry.removeAllComponents(background);
            background = null;
        }

    }

    @Override
    public final void onHide() {
        ArSessionManager session = (ArSessionManager) source.engineType();
        // Sorting the sides makes the result independent of how the session reports them: a
        // 1280x720 image gives min 720 and max 1280, so the quad is 720 wide and 1280 tall when
        // the engine is ready and 1280x720 otherwise.
        int min = Math.min(session.imageWidth, session.imageHeight);
        int max = Math.max(session.imageWidth, session.imageHeight);
        if (background == null) {
            if (EngineManager.isReady()) {
                background = (SimpleEntity) createQuad((float) min, (float) max);
            } else {
                background = (SimpleEntity) createQuad((float) max, (float) min);
            }
        }

    }

    @Override
    public final void onDispose() {
        // Calling onShow then onHide replaces an existing quad with a freshly built one; with no
        // quad, nothing happens.
        if (background != null) {
            onShow();
            onHide();
        }

    }

    @Override
    public final void updateLightDirection(ShaderSceneRenderer batch) {
        super.updateLightDirection(batch);
        if (background != null) {
            batch.beginFrame(CameraSetup.sceneCamera);
            // The representation was disabled in createQuad, so this explicit call is the only
            // place shown where the quad is drawn.
            batch.renderNode(((Representation3D) background.getComponent(EnvironmentProgram.stencilKey)).scene, arShader);
            batch.endFrame();
        }

    }

    /**
     * Builds a quad centred on the origin in the z=0 plane, with corners counterclockwise from
     * bottom-left; width 720 and height 1280 give corners at (±360, ±640). The bottom corners get
     * v=1 and the top corners v=0, so the image is flipped vertically relative to positions. Depth
     * testing is off and no texture is set, leaving the image to the shader.
     */
    public final Entity createQuad(float width, float height) {
        Quad.Textured builder = new Quad.Textured();
        builder.depthTest = false;
        Vector32 corner = new Vector32(-width / 2.0F, -height / 2.0F, 0.0F);
        builder.positions[0] = corner;
        corner = new Vector32(width / 2.0F, -height / 2.0F, 0.0F);
        builder.positions[1] = corner;
        corner = new Vector32(width / 2.0F, height / 2.0F, 0.0F);
        builder.positions[2] = corner;
        corner = new Vector32(-width / 2.0F, height / 2.0F, 0.0F);
        builder.positions[3] = corner;
        Vector22 uv = new Vector22(0.0F, 1.0F);
        builder.uvs[0] = uv;
        uv = new Vector22(1.0F, 1.0F);
        builder.uvs[1] = uv;
        uv = new Vector22(1.0F, 0.0F);
        builder.uvs[2] = uv;
        uv = new Vector22(0.0F, 0.0F);
        builder.uvs[3] = uv;
        builder.texture = null;
        builder.normal.setValues(0.0F, 0.0F, 1.0F);
        builder.color.set(1.0F, 1.0F, 1.0F, 1.0F);
        AssetGroup group = new AssetGroup(Alphabet.of("Background3D"), builder);
        Entity entity = EngineRegistry.createEntity(new StaticMeshProvider(group));
        ((Representation3D) entity.getComponent(EnvironmentProgram.stencilKey)).enabled = false;
        return entity;
    }
}
