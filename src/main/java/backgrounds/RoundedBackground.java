package backgrounds;

import graphics.Color2;

/** A rectangle of the colour with corners rounded by radius (0 gives square corners). */
public final class RoundedBackground extends Background {
    public final float radius;

    public RoundedBackground(final Color2 color, final float radius) {
        super(color);
        this.radius = radius;
    }
}
