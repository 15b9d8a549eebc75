/*
 * Draws the default marker: two filled circles in renderBefore form a front-coloured ring around a
 * back-coloured disc, and renderAfter draws the texture on top, tinted with the front colour.
 */
package app.render;

import app.render4.SpriteBatch2;
import graphics.Color2;
import texture.Texture2;
import poi.PoiStyle;

public final class PointRender extends BasePointRender {

    public PointRender(Texture2 graphicRes, PoiStyle cfg, float ca) {
        super(graphicRes, cfg, ca);
    }

    @Override
    public void renderBefore(SpriteBatch2 batch) {
        Color2 front = config.front;
        batch.setColor(front.r, front.g, front.b, alpha);
        batch.drawCircle(position.x, position.y, halfWidth);
        Color2 back = config.back;
        batch.setColor(back.r, back.g, back.b, alpha);
        // The inner circle is smaller by handleRadius, which leaves a front-coloured ring of that
        // width.
        batch.drawCircle(position.x, position.y, halfWidth - handleRadius);
    }

    @Override
    public void renderAfter(SpriteBatch2 batch) {
        Color2 front = config.front;
        batch.setColor(front.r, front.g, front.b, alpha);
        batch.drawTextureRegion(texture, position2.x, position2.y, texture.regionWidth, texture.regionHeight);
        // Resets the batch colour to opaque white so that later draws are not tinted.
        batch.setColor(1, 1, 1, 1);
    }
}
