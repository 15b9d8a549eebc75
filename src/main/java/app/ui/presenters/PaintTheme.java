/*
 * Fixed overlay style: a filled shape with base width 2 and base height 4, plus three colors. Each
 * color getter returns a new Color built from a packed RGBA8888 integer on every call, so a caller
 * can change the returned color without affecting other callers.
 */
package app.ui.presenters;

import app.map.Overlay;

import com.badlogic.gdx.graphics.Color;

public final class PaintTheme extends Overlay {
    @Override
    public final float getBaseWidth() {
        return 2.0f;
    }

    @Override
    public final Overlay.OverlayStyle getStyle() {
        return Overlay.OverlayStyle.FILLED_SHAPE;
    }

    @Override
    public final Color getFillColor() {
        return new Color(-825307563);
    }

    @Override
    public final Color getAccentColor() {
        return new Color(1835822335);
    }

    @Override
    public final Color getLineColor() {
        return new Color(-2797569);
    }

    @Override
    public final float getBaseHeight() {
        return 4.0f;
    }
}
