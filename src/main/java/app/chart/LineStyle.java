/*
 * A fixed overlay drawn in LINES style, with a constant base size of 4 wide by 8 high and three
 * constant colors.
 */
package app.chart;

import app.map.Overlay;

import com.badlogic.gdx.graphics.Color;

public final class LineStyle extends Overlay {
    @Override
    public final float getBaseHeight() {
        return 8.0F;
    }

    @Override
    public final float getBaseWidth() {
        return 4.0F;
    }

    @Override
    public final Color getLineColor() {
        // libGDX reads the int as packed RGBA8888. Each call allocates a new Color, so a caller
        // changing it does not change later results.
        return new Color(1338243071);
    }

    @Override
    public final Color getFillColor() {
        return new Color(-9502635);
    }

    @Override
    public final Color getAccentColor() {
        return new Color(60548607);
    }

    @Override
    public final Overlay.OverlayStyle getStyle() {
        return Overlay.OverlayStyle.LINES;
    }
}
