package graphics;

/**
 * Colours of the 2D overlay and of the drawn lines and fills.
 */
public final class Palette {
    public static final Color2 DARK = new Color2(0.2f, 0.2f, 0.2f, 1f);
    public static final Color2 LIGHT = new Color2(1f, 1f, 1f, 1f);
    public static final Color2 BACKGROUND = new Color2(1f, 1f, 1f, 0.8f);
    public static final Color2 LINE_COLOR = new Color2(0.2f, 0.2f, 0.2f, 1f);
    public static final Color2 FILL_COLOR = new Color2(0.8f, 0.8f, 0.8f, 1f);

    private Palette() {
    }
}
