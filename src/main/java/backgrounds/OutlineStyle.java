package backgrounds;

import graphics.Color2;

/** An outline of the colour around the label. */
public final class OutlineStyle extends Background {
    public OutlineStyle(final Color2 color) {
        super(color);
    }
}
