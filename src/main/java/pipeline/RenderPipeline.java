package pipeline;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import app.render4.RenderState;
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
public interface RenderPipeline extends RenderState {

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
            this.stencilMask = ~0;
            this.writeRef = stencilKey;
            this.writeMask = ~0;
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

    void endFrame();

    /** Draws what the frame queued so far, under the GL state set now; the frame stays open. */
    void flush();

    void setClearColor(Color2 color);

    void clearBuffers();

    void setColorMask(boolean r, boolean g, boolean b, boolean a);

    /** Enables the stencil test, writing the reference where stencil and depth pass. */
    void apply();

    /** Disables the stencil test. */
    void disableStencilTest();

    /** Depth test LEQUAL. */
    void enableDepthTest();

    /** Depth test off. */
    void disableDepthTest();

    /** Stencil function ALWAYS with the given reference and mask. */
    void setSize(int ref, int mask);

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
        endFrame();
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

    default void setStencilFunc(int ref, int mask) {
        setSize(ref, mask);
    }

    // The pass steps of the systems.

    /** Depth writes on, so the clear that follows reaches the depth buffer. */
    default void prepareFrame() {
        reset();
    }

    /** Depth test LEQUAL and back-face culling: the state scene drawing starts from. */
    default void beginBatch() {
        enableDepthTest();
        enableCulling();
    }

    default void endBatch() {
        flush();
    }

    /** Stencil test off, so the scene pass clips no later pass. */
    default void resolveScene() {
        disableStencilTest();
    }

    /** Depth writes on again for the passes that follow. */
    default void presentScene() {
        reset();
    }

    /** Draws the pass's queue while its colour mask and stencil settings still hold. */
    default void endPass() {
        flush();
    }

    /** Keeps the stored stencil values whatever the tests give. */
    default void setStencilOpKeep() {
        Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);
    }

    default void applyDepthState() {
        enableDepthTest();
    }

    /** Depth writes off, as blended layers draw; restoreState turns them back on. */
    default void applyBlendState() {
        disableDepthWrite();
    }

    default void restoreState() {
        reset();
    }

    /** Stencil test off and depth writes on: the state the selection passes found. */
    default void resetState() {
        disableStencilTest();
        reset();
    }

    /** Culling off, so the back faces mark the stencil too. */
    default void prepareStencilPass() {
        disableCulling();
    }

    /** Back-face culling for the colour passes. */
    default void prepareColorPass() {
        enableCulling();
    }

    default void drawWithInfo(Node2 node, RenderInfo info) {
        renderGroup(node, info.shaderType, info);
    }

    /** Draws node now, under the state set so far. */
    default void drawGeometry(Node2 node, RenderInfo info) {
        renderGroup(node, info.shaderType, info);
        flush();
    }

    /** Ends the frame: the queue is drawn and the context releases its textures and GL state. */
    default void unbindTexture() {
        endFrame();
    }
}
