/*
 * Base for renderers that draw through a libGDX RenderContext. It clears the color, depth and
 * stencil buffers using a stored clear color. beginFrame and prepare check their argument's type
 * before opening the render context, and prepare also keeps the SceneRenderer it receives in
 * renderState for subclasses. A wrong argument type throws InvalidTypeException naming the class
 * that was expected.
 */
package render;

import graphics.Color2;
import app.errors.InvalidTypeException;
import app.render4.Spatial;
import render.RenderInput;
import app.render.pipeline.OptionRenderer;
import app.render.scene.SceneRenderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

public abstract class BaseGlRenderer<Option> extends GlRenderState implements OptionRenderer<Option> {
    public SceneRenderer renderState;
    public Color2 clearColor;

    public void setClearColor(Color2 color2) {
        this.clearColor = color2;
    }

    /**
     * Requires setClearColor to have been called first, because a null clearColor makes clear fail
     * when it reads color.r.
     */
    public void clearBuffers() {
        clear(this.clearColor);
    }

    public BaseGlRenderer(RenderContext renderContext) {
        super(renderContext);
    }

    @Override
    public void clear(Color2 color) {
        // Alpha is always cleared to 0, whatever alpha color carries.
        Gdx.gl.glClearColor(color.r, color.g, color.b, 0.0f);
        // glClear only touches the stencil bits that the write mask allows, so the mask is opened
        // to all eight bits before the stencil buffer is filled with 1.
        Gdx.gl.glStencilMask(255);
        Gdx.gl.glClearStencil(1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
    }

    @Override
    public void beginFrame(Spatial spatial) {
        // Only a CameraAdapter is accepted and any other Spatial throws, so subclasses such as
        // ModelSceneRenderer can safely cast the argument after calling super.
        if (spatial instanceof CameraAdapter) {
            ((RenderContext) this.state).begin();
            return;
        }
        throw new InvalidTypeException(getClass(), CameraAdapter.class);
    }

    @Override
    public void prepare(Spatial spatial, RenderInput renderInput) {
        if (renderInput instanceof SceneRenderer) {
            this.renderState = (SceneRenderer) renderInput;
            ((RenderContext) this.state).begin();
            return;
        }
        throw new InvalidTypeException(getClass(), SceneRenderer.class);
    }
}
