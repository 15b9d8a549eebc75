/*
 * Fixed overlay style: a filled shape with base size 8 by 4 and three packed RGBA colors.
 */
package app.page;

import app.map.Overlay;

import com.badlogic.gdx.graphics.Color;

/**
 * Default Actor Style
 */
public final class DefaultPageStyle extends Overlay {

  @Override
  public final Overlay.OverlayStyle getStyle() {
    return Overlay.OverlayStyle.FILLED_SHAPE;
  }

  @Override
  public final float getBaseHeight() {
    return 8.f;
  }

  @Override
  public final float getBaseWidth() {
    return 4.f;
  }

  @Override
  public final Color getFillColor() {
    // Each call builds a new Color, so a caller that changes it does not affect later calls.
    return new Color(0xff6f0055);
  }

  @Override
  public final Color getLineColor() {
    return new Color(0xffd54fff);
  }

  @Override
  public final Color getAccentColor() {
    return new Color(0xff6f00ff);
  }
}
