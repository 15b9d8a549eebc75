/*
 * Queues 3D model instances into one libGDX ModelBatch and draws them once per frame. Each render
 * call names a ShaderType: renderGroup looks up a renderer that queues the whole instance, and
 * renderWithCallback looks up one that queues only the renderables whose material id is in a
 * filter. SCENE_SHADER leaves the choice of shader to DefaultShaderProvider, and the other three
 * types preset one of the three shaders owned here. A frame runs beginFrame or prepare, then
 * render calls, then endFrame, which sorts with RenderableDepthSorter and draws. loadResources
 * creates the default reflection map, which is static on MaterialShader and shared across
 * instances.
 */
package render;

import asset.AssetLoader2;
import collection.InnerArray;
import graphics.Color2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import app.engine.EngineManager;
import app.errors.InvalidTypeException;
import material.GltfMaterial;
import render.RenderInput;
import material.ShadeTypeAttribute;
import material.TextureSource;
import render.model.ModelInstanceWrapper;
import pipeline.RenderPipeline;
import app.assets3.ModelAssetManager;
import scene.node.Node2;
import shader.MaterialShader;
import shader.ShaderFactory;
import app.shaders.HaloShader;
import app.shaders.OutlineShader;
import app.shaders.OverlayShader;
import app.render4.Spatial;
import app.render.shader.ShaderSpec;
import app.render4.RenderState;
import app.shader.VariantLookup;
import app.shader.ShaderVariants;

import java.util.EnumMap;

public final class ShaderRenderer extends BaseGlRenderer implements RenderPipeline {
    /**
     * Picks each renderable's shader from its shade type and the engine's quality setting.
     */
    public static final class DefaultShaderProvider extends BaseShaderProvider {
        /**
         * Supplies the stencil shader for shadow materials and, through its static shadersByType
         * map, a creator for each shading model.
         */
        public final ShaderFactory shaders = new ShaderFactory();
        /** The shader variants of each shading model, by quality. */
        public final ShaderVariants variants = new ShaderVariants();

        /**
         * BaseShaderProvider calls this only when neither the renderable's preset shader nor a
         * cached one can render it; it then inits and caches the result, and throws if the result
         * cannot render the renderable.
         */
        @Override
        public final Shader createShader(Renderable renderable) {
            ShaderFactory factory = shaders;
            EngineManager.Quality quality = EngineManager.getInstance().quality;
            Shader shader;
            // A material whose id is exactly this string gets the stencil shader, whatever its
            // shading model or the quality setting.
            if (renderable.material.id.equals("Material__Shadow")) {
                shader = factory.stencilRenderer;
            } else {
                ShadeTypeAttribute attribute = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.shadeTypeId);
                GltfMaterial.ShadingModel shadeType;
                // Shade types without a registered creator fall back to the default one
                if (attribute != null && ShaderFactory.shadersByType.containsKey(attribute.shadeValue)) {
                    // Example: with no ShadeTypeAttribute, or with a shade value that has no
                    // creator, DEFAULT is used instead.
                    shadeType = attribute.shadeValue;
                } else {
                    shadeType = GltfMaterial.ShadingModel.DEFAULT;
                }
                // variantsByModel needs an entry for DEFAULT and for every shade type that has a
                // creator, or the lookup result is null and this line throws NullPointerException.
                ShaderSpec spec = ((VariantLookup) variants.variantsByModel.get(shadeType)).variantFor(quality);
                // The creator gets the renderable together with the spec chosen for the current
                // quality.
                shader = ((ShaderFactory.Creator) ShaderFactory.shadersByType.get(shadeType)).create(renderable, spec);
            }
            return shader;
        }
    }

    @FunctionalInterface
    public interface InstanceRenderer {
        /**
         * filter holds the material ids of the renderables to queue.
         */
        void render(ModelInstance instance, InnerArray<String> filter);
    }

    @FunctionalInterface
    public interface ParamInstanceRenderer {
        void render(ModelInstance instance);
    }

    /**
     * Attached to a model instance as userData. libGDX copies an instance's userData onto each
     * renderable it hands out, so a shader sees the context that was current when the instance was
     * queued.
     */
    public static final class RenderUserData {
        public final RenderPipeline.RenderInfo options;
        /**
         * Filled from the base class's renderState at each render call.
         */
        public final app.render.scene.SceneRenderer node;

        private RenderUserData(RenderPipeline.RenderInfo options, app.render.scene.SceneRenderer node) {
            this.options = options;
            this.node = node;
        }
    }

    /**
     * All shader types queue into this one batch. Nothing is drawn until endFrame.
     */
    public final FilteredModelBatch batch;

    /**
     * Filled in the constructor for four ShaderTypes only; any other type maps to null.
     */
    public final EnumMap<RenderPipeline.ShaderType, ParamInstanceRenderer> groupRenderers;
    public final EnumMap<RenderPipeline.ShaderType, InstanceRenderer> instanceRenderers;
    /**
     * Each shader is shared by every instance queued with its type; ModelBatch does not cache a
     * preset shader in its provider, so dispose frees these three separately.
     */
    public final OutlineShader opaqueGroup = new OutlineShader();
    public final OverlayShader blendedGroup = new OverlayShader();
    public final HaloShader overlayGroup = new HaloShader();

    public ShaderRenderer(RenderContext rc) {
        super(rc);
        // At flush the batch passes the camera given to begin to the depth sorter.
        batch = new FilteredModelBatch(rc, new DefaultShaderProvider(), new RenderableDepthSorter());
        groupRenderers = new EnumMap<>(RenderPipeline.ShaderType.class);
        instanceRenderers = new EnumMap<>(RenderPipeline.ShaderType.class);

        // ModelBatch.render with no shader lets DefaultShaderProvider choose one for each
        // renderable.
        groupRenderers.put(RenderPipeline.ShaderType.SCENE_SHADER, batch::render);
        // The other three types preset one shared shader each; ModelBatch keeps the preset where
        // it can render a renderable and otherwise asks the provider.
        groupRenderers.put(RenderPipeline.ShaderType.SELECTION_SHADER, this::renderOpaque);
        groupRenderers.put(RenderPipeline.ShaderType.OVERLAY_SHADER, this::renderBlended);
        groupRenderers.put(RenderPipeline.ShaderType.GRADIANT_SHADER, this::renderOverlay);
        // No preset shader: the provider chooses one per renderable
        instanceRenderers.put(RenderPipeline.ShaderType.SCENE_SHADER,
                (instance, filter) -> batch.renderFiltered(instance, null, filter));
        instanceRenderers.put(RenderPipeline.ShaderType.SELECTION_SHADER, this::renderOpaqueWith);
        instanceRenderers.put(RenderPipeline.ShaderType.OVERLAY_SHADER, this::renderBlendedWith);
        instanceRenderers.put(RenderPipeline.ShaderType.GRADIANT_SHADER, this::renderOverlayWith);
    }

    /**
     * This and the following overrides only forward to BaseGlRenderer.
     */
    @Override
    public void disableDepthWrite() {
        super.disableDepthWrite();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
    }

    @Override
    public void setClearColor(Color2 color) {
        super.setClearColor(color);
    }

    @Override
    public void setColorMask(boolean r, boolean g, boolean b, boolean a) {
        super.setColorMask(r, g, b, a);
    }

    @Override
    public void enableCulling() {
        super.enableCulling();
    }

    @Override
    public void enableDepthTest() {
        super.enableDepthTest();
    }

    @Override
    public void apply() {
        super.apply();
    }

    @Override
    public void disableStencilTest() {
        super.disableStencilTest();
    }

    @Override
    public void disableDepthTest() {
        super.disableDepthTest();
    }

    @Override
    public void disableCulling() {
        super.disableCulling();
    }

    @Override
    public void dispose() {
        // ModelBatch.dispose disposes its shader provider and, with it, the shaders the provider
        // cached.
        batch.dispose();
        opaqueGroup.dispose();
        blendedGroup.dispose();
        overlayGroup.dispose();

        // Dispose the default reflection map
        if (MaterialShader.reflectionMap != null) {
            MaterialShader.reflectionMap.textureDescription.texture.dispose();
            // Clearing the static field lets a later loadResources create a fresh texture.
            MaterialShader.reflectionMap = null;
        }
    }

    /**
     * batch.begin records the libGDX camera that sorting uses when the batch flushes.
     */
    @Override
    public void beginFrame(Spatial camera) {
        super.beginFrame(camera);
        // ModelBatch.begin throws if the batch is already begun. Only one of beginFrame and
        // prepare may run before endFrame. The camera must be a CameraAdapter.
        batch.begin(((CameraAdapter) camera).camera);
    }

    /**
     * Runs the base class's prepare step, then begins the batch under the same rules as
     * beginFrame.
     */
    @Override
    public void prepare(Spatial camera, RenderInput context) {
        super.prepare(camera, context);
        batch.begin(((CameraAdapter) camera).camera);
    }

    @Override
    public void loadResources(AssetLoader2.ManagedAssetManager resolver) {
        ModelAssetManager.AssetManagerProvider provider = ((ModelAssetManager.AssetManagerProvider) resolver);
        // The resolver must implement AssetManagerProvider. The texture is created only while the
        // field is null, so repeated calls share one texture until dispose.
        if (MaterialShader.reflectionMap == null) MaterialShader.reflectionMap = new TextureSource(
                TextureAttribute.Reflection,
                new Texture(Gdx.files.internal(provider.resolvePath("3d/textures/defaultReflection.jpg")))
        );
    }

    @Override
    public void renderGeneric(Node2 entity, Object info) {
        // info must be a RenderInfo; its own shaderType chooses the renderer.
        RenderPipeline.RenderInfo options = (RenderPipeline.RenderInfo) info;
        renderGroup(entity, options.shaderType, options);
    }

    @Override
    public void renderGroup(Node2 node, RenderPipeline.ShaderType type, RenderPipeline.RenderInfo context) {
        // A node that is not a ModelInstanceWrapper throws InvalidTypeException before anything is
        // queued.
        if (!(node instanceof ModelInstanceWrapper))
            throw new InvalidTypeException(ShaderRenderer.class, ModelInstanceWrapper.class);
        ((ModelInstanceWrapper) node).instance.userData = new RenderUserData(context, renderState);
        // A ShaderType with no entry yields null here, and the call throws NullPointerException.
        groupRenderers.get(type).render(((ModelInstanceWrapper) node).instance);
    }

    @Override
    public void renderWithCallback(Node2 node, RenderPipeline.ShaderType type, RenderPipeline.RenderInfo context, InnerArray<String> filter) {
        if (!(node instanceof ModelInstanceWrapper))
            throw new InvalidTypeException(ShaderRenderer.class, ModelInstanceWrapper.class);
        ((ModelInstanceWrapper) node).instance.userData = new RenderUserData(context, renderState);
        // Example: with a filter holding only "A" and an instance whose materials have ids "A" and
        // "B", only the "A" renderables are queued.
        instanceRenderers.get(type).render(((ModelInstanceWrapper) node).instance, filter);
    }

    @Override
    public final void endFrame() {
        // ModelBatch.end flushes, sorting and drawing everything queued, and it must run before
        // the render context ends, because drawing uses that context.
        batch.end();
        ((RenderContext) state).end();
    }

    @Override
    public final void flush() {
        // Draws what is queued so far while the batch stays begun; later render calls keep queuing
        // until endFrame.
        batch.flush();
    }

    /**
     * Queue the whole instance with a preset shader.
     */
    private void renderOpaque(ModelInstance instance) {
        batch.render(instance, opaqueGroup);
    }

    private void renderBlended(ModelInstance instance) {
        batch.render(instance, blendedGroup);
    }

    private void renderOverlay(ModelInstance instance) {
        batch.render(instance, overlayGroup);
    }

    /**
     * Queue only the renderables whose material id is in the filter, with a preset shader.
     */
    private void renderOpaqueWith(ModelInstance instance, InnerArray<String> filter) {
        batch.renderFiltered(instance, opaqueGroup, filter);
    }

    private void renderBlendedWith(ModelInstance instance, InnerArray<String> filter) {
        batch.renderFiltered(instance, blendedGroup, filter);
    }

    private void renderOverlayWith(ModelInstance instance, InnerArray<String> filter) {
        batch.renderFiltered(instance, overlayGroup, filter);
    }

    /**
     * Static entry points that let code outside this class reach the private queueing helpers.
     */
    public static void invokeRenderOpaque(ShaderRenderer renderer, ModelInstance instance) {
        renderer.renderOpaque(instance);
    }

    public static void invokeRenderBlended(ShaderRenderer renderer, ModelInstance instance) {
        renderer.renderBlended(instance);
    }

    public static void invokeRenderOverlay(ShaderRenderer renderer, ModelInstance instance) {
        renderer.renderOverlay(instance);
    }

    public static void invokeRenderOpaqueWith(ShaderRenderer renderer, ModelInstance instance, InnerArray<String> filter) {
        renderer.renderOpaqueWith(instance, filter);
    }

    public static void invokeRenderBlendedWith(ShaderRenderer renderer, ModelInstance instance, InnerArray<String> filter) {
        renderer.renderBlendedWith(instance, filter);
    }

    public static void invokeRenderOverlayWith(ShaderRenderer renderer, ModelInstance instance, InnerArray<String> filter) {
        renderer.renderOverlayWith(instance, filter);
    }
}
