/*
 * Pairs each camera uniform name with a setter that reads the shader's current camera every time
 * it renders, so values follow camera moves without extra bookkeeping. UniformRegistrar registers
 * all nine pairs for its group 0. Every setter is a shared constant with no fields that reads only
 * shader.camera and ignores the renderable and attributes, so one instance can serve any shader.
 */
package render.shader.uniform;

import app.render.shader.RenderableFilter;
import app.render.shader.UniformSetter;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Handles uniforms about the camera.
 */
public final class CameraUniforms {
    /**
     * Uniform names as written in the shader source. Each is paired below with the setter for the
     * same camera quantity.
     */
    public static final RenderableFilter projectionUniform = new RenderableFilter("u_projTrans");
    public static final RenderableFilter viewUniform = new RenderableFilter("u_viewTrans");
    public static final RenderableFilter projViewUniform = new RenderableFilter("u_projViewTrans");
    public static final RenderableFilter cameraPositionUniform = new RenderableFilter("u_cameraPosition");
    public static final RenderableFilter cameraDirectionUniform = new RenderableFilter("u_cameraDirection");
    public static final RenderableFilter cameraUpUniform = new RenderableFilter("u_cameraUp");
    public static final RenderableFilter cameraRightUniform = new RenderableFilter("u_cameraRight");
    public static final RenderableFilter cameraNearFarUniform = new RenderableFilter("u_cameraNearFar");
    public static final RenderableFilter screenSizeUniform = new RenderableFilter("u_screenSize");
    /**
     * Every setter is built with 0 and differs only in what it reads from the camera.
     */
    public static final UniformSetter projectionSetter = new UniformSetter(0) {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int inputID,
            final Renderable renderable,
            final Attributes combinedAttributes
        ) {
            // The camera's projection matrix alone, without the view.
            shader.set(inputID, shader.camera.projection);
        }
    };
    public static final UniformSetter viewSetter = new UniformSetter(0) {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int inputID,
            final Renderable renderable,
            final Attributes combinedAttributes
        ) {
            // The view matrix, taking world space to camera space.
            shader.set(inputID, shader.camera.view);
        }
    };
    public static final UniformSetter combinedSetter = new UniformSetter(0) {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int inputID,
            final Renderable renderable,
            final Attributes combinedAttributes
        ) {
            // In libGDX, Camera.combined is projection times view, so this one matrix takes world
            // positions to clip space.
            shader.set(inputID, shader.camera.combined);
        }
    };
    public static final UniformSetter cameraPositionSetter = new UniformSetter(0) {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int inputID,
            final Renderable renderable,
            final Attributes combinedAttributes
        ) {
            // Packs the position into xyz and 1.1881 divided by far squared into w. A far of 10
            // gives 0.011881; a far of zero makes w infinite under float division.
            shader.set(
                inputID,
                shader.camera.position.x,
                shader.camera.position.y,
                shader.camera.position.z,
                1.1881F / (shader.camera.far * shader.camera.far)
            );
        }
    };
    public static final UniformSetter directionSetter = new UniformSetter(0) {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int inputID,
            final Renderable renderable,
            final Attributes combinedAttributes
        ) {
            // The camera's own direction vector, passed as it is.
            shader.set(inputID, shader.camera.direction);
        }
    };
    public static final UniformSetter upSetter = new UniformSetter(0) {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int inputID,
            final Renderable renderable,
            final Attributes combinedAttributes
        ) {
            // The camera's own up vector, passed as it is.
            shader.set(inputID, shader.camera.up);
        }
    };
    public static final UniformSetter rightSetter = new UniformSetter(0) {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int inputID,
            final Renderable renderable,
            final Attributes combinedAttributes
        ) {
            // direction is copied because crs and nor modify their vector in place. For up (0,1,0) and
            // direction (0,0,-1) this gives (1,0,0). Parallel vectors give a zero vector, which
            // nor leaves at zero.
            shader.set(
                inputID,
                shader.camera.direction.cpy().crs(shader.camera.up).nor()
            );
        }
    };
    public static final UniformSetter nearFarSetter = new UniformSetter(0) {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int inputID,
            Renderable renderable,
            final Attributes combinedAttributes
        ) {
            // Near and far planes as two floats, in that order.
            shader.set(
                inputID,
                shader.camera.near,
                shader.camera.far
            );
        }
    };
    public static final UniformSetter screenSizeSetter = new UniformSetter(0) {
        @Override
        public void render(
            final InnerBaseShader shader,
            final int inputID,
            Renderable renderable,
            final Attributes combinedAttributes
        ) {
            // Viewport width and height as the camera holds them, in its own units.
            shader.set(
                inputID,
                shader.camera.viewportWidth,
                shader.camera.viewportHeight
            );
        }
    };
}
