package backgrounds;

import graphics.Color2;

/** What a label style draws behind its text (background) or around it (foreground), in a colour. */
public abstract class Background {
    public final Color2 color;

    protected Background(final Color2 color) {
        this.color = color;
    }
}
