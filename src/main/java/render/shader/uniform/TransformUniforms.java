/*
 * Supplies the per-renderable transform uniforms: the world matrix, its products with the camera's
 * view and combined matrices, and the normal matrix derived from it. Each filter carries only a
 * uniform name. Each setter builds its matrix from renderable.worldTransform, and two of them also
 * use shader.camera. The setters that compute products write into a private scratch matrix that is
 * overwritten on every call. Because each setter is a single static instance, that scratch is
 * shared by every shader that registers it.
 */
package render.shader.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.ModeSwitchPass;
import app.render.shader.RenderableFilter;

/**
 * Unlike StandardUniforms, these filters name no attribute type, because every value comes from
 * the renderable or the camera.
 */
public final class TransformUniforms {

    // World transform
    public static final RenderableFilter worldTransform =
            new RenderableFilter("u_worldTrans");

    // View or projection matrix
    public static final RenderableFilter viewWorldTransform =
            new RenderableFilter("u_viewWorldTrans");
    public static final RenderableFilter projViewWorldTransform =
            new RenderableFilter("u_projViewWorldTrans");

    // Normal matrix
    public static final RenderableFilter normalMatrix =
            new RenderableFilter("u_normalMatrix");

    // Uniform setters
    public static final WorldTransformSetter worldTransformSetter = new WorldTransformSetter();
    public static final ViewWorldSetter viewWorldSetter = new ViewWorldSetter();
    public static final ProjViewWorldSetter projViewWorldSetter = new ProjViewWorldSetter();
    public static final NormalMatrixSetter normalMatrixSetter = new NormalMatrixSetter();

    private static final class WorldTransformSetter extends ModeSwitchPass {
        WorldTransformSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            // Sends the renderable's world matrix as is, with no product or copy made here.
            shader.set(uniformIndex, renderable.worldTransform);
        }
    }

    private static final class ViewWorldSetter extends ModeSwitchPass {
        /**
         * Reused so no Matrix4 is allocated per draw. Its contents are valid only until this
         * setter's next render call.
         */
        private final Matrix4 scratch = new Matrix4();

        ViewWorldSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            // set first copies the camera's view into scratch, so mul post-multiplies scratch
            // (view × world) and leaves the camera's matrix unchanged.
            shader.set(uniformIndex,
                    scratch.set(shader.camera.view).mul(renderable.worldTransform));
        }
    }
    private static final class ProjViewWorldSetter extends ModeSwitchPass {
        private final Matrix4 scratch = new Matrix4();

        ProjViewWorldSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            // camera.combined is projection × view, so the result is projection × view × world,
            // which maps model-space positions straight to clip space.
            shader.set(uniformIndex,
                    scratch.set(shader.camera.combined).mul(renderable.worldTransform));
        }
    }
    private final static class NormalMatrixSetter extends ModeSwitchPass {
        private final Matrix3 scratch = new Matrix3();

        NormalMatrixSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            // Takes the upper-left 3x3 of the world matrix, then inverts and transposes it. For
            // example, a scale of (2, 1, 1) gives diag(0.5, 1, 1), which keeps normals
            // perpendicular to stretched surfaces. A singular world matrix, such as one with a
            // zero scale, makes inv throw.
            shader.set(uniformIndex,
                    scratch.set(renderable.worldTransform).inv().transpose());
        }
    }

}
