package backgrounds;

import graphics.Color2;

/** A plain rectangle of the colour behind the label. */
public final class PlainBackground extends Background {
    public PlainBackground(final Color2 color) {
        super(color);
    }
}
