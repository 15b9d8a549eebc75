/*
 * Draws a custom texture at a fixed width and height, which the factory sets to the default
 * texture's size, with no circles behind it.
 */
package app.render;

import app.render4.SpriteBatch2;
import texture.Texture2;
import poi.PoiStyle;

public final class SizedPointRender extends BasePointRender {

    public final float width;
    public final float height;

    public SizedPointRender(Texture2 graphicRes, PoiStyle cfg, float ca, float width, float height) {
        super(graphicRes, cfg, ca);
        // Replaces the base halfWidth, which the base constructor took from the custom texture, so
        // the hit radius matches the drawn size.
        this.halfWidth = width / 2 + handleRadius;
        this.width = width;
        this.height = height;
    }

    @Override
    public void renderBefore(SpriteBatch2 batch) {

    }

    @Override
    public void renderAfter(SpriteBatch2 batch) {
        batch.setColor(1.0f, 1.0f, 1.0f, alpha);
        batch.drawTextureRegion(texture, position2.x, position2.y, width, height);
    }

    @Override
    public void setPosition(float px, float py) {
        // Runs the base centring first, then centres position2 again on the drawn size rather than
        // the region size.
        super.setPosition(px, py);
        final float w2 = width / 2.0f;
        final float h2 = height / 2.0f;
        final float x = px - w2;
        final float y = py - h2;
        position2.x = x;
        position2.y = y;
    }
}
