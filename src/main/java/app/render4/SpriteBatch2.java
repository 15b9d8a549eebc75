package app.render4;

import graphics.Color2;
import font.Font;
import texture.Texture2;
import texture.TextureRegion2;

/**
 * Adds its own beginBatch and endBatch pair alongside the inherited RenderState begin, end,
 * depth and mask controls.
 */
public interface SpriteBatch2 extends RenderState {
    void drawTextureRegion(TextureRegion2 region, float x, float y, float width, float height);

    void beginBatch();

    void setColor(Color2 color);

    void dispose();

    void enableBlending();

    void fillRect(float x, float y, float width, float height);

    void resize(float width, float height);

    void drawCircle(float x, float y, float radius);

    /** Opens a shape pass for the view; flush closes it. */
    void setTarget(Spatial view);

    /** Closes the pass that setTarget opened. */
    void flush();

    /** Sets the projection to the screen's size. */
    void updateProjection();

    void drawText(Font font, String text, float x, float y);

    void endBatch();

    void setColor(float red, float green, float blue, float alpha);

    void disableBlending();

    void unbind();

    void drawTexture(Texture2 texture, float x, float y, float width, float height);
}
