/*
 * 2D drawing surface that pairs a libGDX SpriteBatch, for textures and text, with a ShapeRenderer,
 * for filled rectangles and circles; both share one screen-sized orthographic projection. Shape
 * drawing runs between setTarget and flush, and sprite drawing between beginBatch and endBatch or
 * unbind. Each of these pairs also begins and ends the RenderContext, so the calls must be
 * matched. Texture and font calls accept only exact TextureHolder and FreeTypeFontRenderer
 * instances and throw InvalidTypeException for anything else.
 */
package render;

import graphics.Color2;
import app.errors.InvalidTypeException;
import font.Font;
import app.gdx.texture.TextureHolder;
import texture.Texture2;
import texture.TextureRegion2;
import app.main.DeviceInfo2;
import app.math.vector.Vector22;
import app.render4.Spatial;
import app.render4.SpriteBatch2;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

import util.AppUtils;

public final class CanvasRenderer extends GlRenderState implements SpriteBatch2 {
    public final SpriteBatch spriteBatch;
    public final ShapeRenderer shapeRenderer;
    /**
     * Orthographic matrix covering 0..width by 0..height in screen pixels. resize rebuilds it, and
     * setTarget reuses it when the Spatial is not an OrthographicCameraAdapter.
     */
    public final Matrix4 projection;

    @Override
    public final void fillRect(float x, float y, float width, float height) {
        this.shapeRenderer.rect(x, y, width, height);
    }

    @Override
    public final void setTarget(Spatial spatial) {
        // ShapeRenderer applies a changed projection or transform at its next shape, so setting
        // the matrices after begin still takes effect for this pass.
        this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        ((RenderContext) this.state).begin();
        // With an orthographic camera adapter, shapes use that camera's projection and view.
        // Otherwise they use the screen projection with an identity transform, so x and y are
        // pixels measured from the bottom-left corner.
        if (spatial instanceof OrthographicCameraAdapter) {
            CameraAdapter cameraAdapter = (OrthographicCameraAdapter) spatial;
            this.shapeRenderer.setProjectionMatrix(((OrthographicCamera) cameraAdapter.camera).projection);
            this.shapeRenderer.setTransformMatrix(((OrthographicCamera) cameraAdapter.camera).view);
        } else {
            this.shapeRenderer.setProjectionMatrix(this.projection);
            this.shapeRenderer.identity();
        }
    }

    @Override
    public final void drawCircle(float x, float y, float radius) {
        this.shapeRenderer.circle(x, y, radius);
    }

    @Override
    public final void flush() {
        // Ends the shape pass, which draws any queued shapes, then closes the render context that
        // setTarget began.
        this.shapeRenderer.end();
        ((RenderContext) this.state).end();
    }

    @Override
    public final void updateProjection() {
        // Rebuilds the projection from the device's current screen size, for example after a
        // rotation swaps width and height.
        DeviceInfo2 deviceInfo2 = (DeviceInfo2) AppUtils.getDeviceInfo();
        resize(deviceInfo2.getScreenWidth(), deviceInfo2.getScreenHeight());
    }

    /**
     * Standard alpha blending: the source is scaled by its alpha and the destination by one minus
     * that alpha. For example, red at alpha 0.25 over white gives 0.25 of the red plus 0.75 of the
     * white.
     */
    @Override
    public final void enableBlending() {
        ((RenderContext) this.state).setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * RenderContext applies the blend factors only when blending is on, so here they just satisfy
     * the signature.
     */
    @Override
    public final void disableBlending() {
        ((RenderContext) this.state).setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /** Ends the sprite pass that beginBatch opened. */
    @Override
    public final void unbind() {
        endBatch();
    }

    @Override
    public final void endBatch() {
        // SpriteBatch.end draws the sprites still queued, so it runs before the render context is
        // closed.
        this.spriteBatch.end();
        ((RenderContext) this.state).end();
    }

    @Override
    public final void dispose() {
        // Both renderers hold GPU resources created in the constructor; the RenderContext passed
        // in is not disposed here.
        this.shapeRenderer.dispose();
        this.spriteBatch.dispose();
    }

    @Override
    public final void beginBatch() {
        this.spriteBatch.begin();
        ((RenderContext) this.state).begin();
    }

    @Override
    public final void setColor(Color2 color) {
        // Passes alpha through as well, so a translucent Color2 tints shapes and sprites alike.
        setColor(color.r, color.g, color.b, color.a);
    }

    @Override
    public final void setColor(float red, float green, float blue, float alpha) {
        this.shapeRenderer.setColor(red, green, blue, alpha);
        // Both renderers get the same tint, so shapes and sprites drawn afterwards match until the
        // next setColor.
        this.spriteBatch.setColor(red, green, blue, alpha);
    }

    @Override
    public final void drawTextureRegion(TextureRegion2 region, float x, float y, float width, float height) {
        // Compares the exact class, so a subclass of TextureHolder is rejected too.
        if (region.texture.getClass() == TextureHolder.class) {
            Vector22 uv0 = region.uv0;
            Vector22 uv1 = region.uv1;
            // uv0 and uv1 become u,v and u2,v2. For example, uv0 (0, 0) with uv1 (0.5, 1) draws
            // the left half of the texture stretched over width by height.
            this.spriteBatch.draw(((TextureHolder) region.texture).descriptor.texture, x, y, width, height, uv0.x, uv0.y, uv1.x, uv1.y);
            return;
        }
        throw new InvalidTypeException(CanvasRenderer.class, TextureHolder.class);
    }

    @Override
    public final void drawText(Font font, String text, float x, float y) {
        // The wrapped libGDX font draws into the sprite batch, so this needs an open beginBatch
        // pass.
        if (font.getClass() == FreeTypeFontRenderer.class) {
            ((FreeTypeFontRenderer) font).font.draw(this.spriteBatch, text, x, y);
            return;
        }
        throw new InvalidTypeException(CanvasRenderer.class, FreeTypeFontRenderer.class);
    }

    public CanvasRenderer(RenderContext renderContext) {
        super(renderContext);
        this.shapeRenderer = new ShapeRenderer();
        this.projection = new Matrix4();
        this.spriteBatch = new SpriteBatch();
        // The projection is sized to the device screen at construction, so drawing works before
        // any resize call.
        DeviceInfo2 deviceInfo2 = (DeviceInfo2) AppUtils.getDeviceInfo();
        resize(deviceInfo2.getScreenWidth(), deviceInfo2.getScreenHeight());
    }

    @Override
    public final void resize(float width, float height) {
        // For a 1080 by 1920 screen, x runs 0..1080 and y runs 0..1920 from the bottom-left
        // corner. Both renderers get this matrix, although setTarget may later give the
        // ShapeRenderer a camera's matrix instead.
        this.projection.setToOrtho2D(0.0f, 0.0f, width, height);
        this.shapeRenderer.setProjectionMatrix(this.projection);
        this.spriteBatch.setProjectionMatrix(this.projection);
    }

    @Override
    public final void drawTexture(Texture2 texture, float x, float y, float width, float height) {
        if (texture.getClass() == TextureHolder.class) {
            this.spriteBatch.draw(((TextureHolder) texture).descriptor.texture, x, y, width, height);
            return;
        }
        throw new InvalidTypeException(CanvasRenderer.class, TextureHolder.class);
    }
}
