package pipeline;

import app.render4.Spatial;
import asset.AssetLoader2;
import collection.InnerArray;
import graphics.Color2;
import render.RenderInput;
import scene.node.Node2;

/**
 * The 3D scene renderer the systems draw through (render.ShaderRenderer): a frame is begun for a
 * camera, nodes are drawn with the shader their RenderInfo names, and the frame is ended. The
 * callers' names for the steps forward to the renderer's own.
 */
public interface RenderPipeline {

    /** The shader family a node is drawn with. */
    enum ShaderType {
        SCENE_SHADER,
        SELECTION_SHADER,
        OVERLAY_SHADER,
        GRADIANT_SHADER
    }

    /** The stencil settings the shaders read for each renderable. */
    class Options {
        /** The stencil test passes where the stored value equals stencilRef under stencilMask. */
        public int stencilRef;
        public int stencilMask;
        /** The value (under writeMask) the pass writes into the stencil buffer. */
        public int writeRef;
        public int writeMask;
    }

    /** How one node is drawn: its shader type, stencil settings and material options. */
    class RenderInfo extends Options {
        public final ShaderType shaderType;
        public boolean hbmModel;
        public float lineWidth;
        /** The node of the model this info draws (its renderer's target). */
        public Node2 target;

        public RenderInfo(ShaderType shaderType) {
            this.shaderType = shaderType;
        }

        /** stencilKey is both the test reference and the value written. */
        public RenderInfo(ShaderType shaderType, int stencilKey) {
            this.shaderType = shaderType;
            this.stencilRef = stencilKey;
            this.writeRef = stencilKey;
        }

        public void setStencilTest(int ref, int mask) {
            this.stencilRef = ref;
            this.stencilMask = mask;
        }

        public void setStencilWrite(int ref, int mask) {
            this.writeRef = ref;
            this.writeMask = mask;
        }

        public void assign(int ref, int mask) {
            setStencilTest(ref, mask);
        }

        /** Undoes assign(ref, mask): when that test is the one set, the test passes everywhere again. */
        public void release(int ref, int mask) {
            if (stencilRef == ref && stencilMask == mask) {
                setStencilTest(0, 0);
            }
        }
    }

    // The renderer's own steps.

    void beginFrame(Spatial camera);

    void prepare(Spatial camera, RenderInput environment);

    void loadResources(AssetLoader2.ManagedAssetManager resolver);

    void renderGeneric(Node2 node, Object info);

    void renderGroup(Node2 node, ShaderType type, RenderInfo info);

    void renderWithCallback(Node2 node, ShaderType type, RenderInfo info, InnerArray<String> filter);

    void end3();

    void setClearColor(Color2 color);

    void clearBuffers();

    void setColorMask(boolean r, boolean g, boolean b, boolean a);

    /** Enables the stencil test, writing the reference where stencil and depth pass. */
    void apply();

    /** Disables the stencil test. */
    void bindTexture();

    /** Depth test LEQUAL. */
    void push();

    /** Depth test off. */
    void enableDepth();

    /** Stencil function ALWAYS with the given reference and mask. */
    void setSize(int ref, int mask);

    /** Stops depth writes; reset turns them back on. */
    void begin2();

    /** Depth writes on. */
    void reset();

    /** Back-face culling. */
    void pop();

    /** Culling off. */
    void disableDepth();

    /** Draws what the frame has batched so far, so state set next applies only to later draws. */
    void endPass();

    /** Stencil operation KEEP for every outcome: the stencil buffer is no longer written. */
    void setStencilOpKeep();

    void dispose();

    // The callers' names.

    default void initialize(AssetLoader2.ManagedAssetManager resolver) {
        loadResources(resolver);
    }

    default void begin(Spatial camera) {
        beginFrame(camera);
    }

    default void begin(Spatial camera, RenderInput environment) {
        prepare(camera, environment);
    }

    default void beginSelectionPass(Spatial camera) {
        beginFrame(camera);
    }

    default void render(Node2 node, Object info) {
        renderGeneric(node, info);
    }

    default void draw(Node2 node, ShaderType type, RenderInfo info) {
        renderGroup(node, type, info);
    }

    default void drawFiltered(Node2 node, ShaderType type, RenderInfo info, InnerArray<String> filter) {
        renderWithCallback(node, type, info, filter);
    }

    default void end() {
        end3();
    }

    default void enableStencil() {
        apply();
    }

    default void enableStencilTest() {
        apply();
    }

    default void setStencilOpReplace() {
        apply();
    }

    default void disableStencilTest() {
        bindTexture();
    }

    default void enableDepthTest() {
        push();
    }

    default void disableDepthTest() {
        enableDepth();
    }

    default void setStencilFunc(int ref, int mask) {
        setSize(ref, mask);
    }

    /** Depth test LEQUAL for the selection passes. */
    default void applyDepthState() {
        push();
    }

    /** Blended passes keep the depth buffer as it is. */
    default void applyBlendState() {
        begin2();
    }

    /** Every face marks the stencil, so culling is off. */
    default void prepareStencilPass() {
        disableDepth();
    }

    /** Colour passes draw front faces only. */
    default void prepareColorPass() {
        pop();
    }

    default void drawWithInfo(Node2 node, RenderInfo info) {
        renderGeneric(node, info);
    }

    /** Undoes applyBlendState. */
    default void restoreState() {
        reset();
    }

    /** Back to the default state after the selection passes: depth writes on, stencil test off. */
    default void resetState() {
        reset();
        bindTexture();
    }
}
