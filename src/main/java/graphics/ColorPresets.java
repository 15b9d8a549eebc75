package graphics;

/**
 * Preset colours of the scene; callers copy them before changing them.
 */
public final class ColorPresets {
    /** Colour of a highlighted (selected) object. */
    public static final Color2 HIGHLIGHT = new Color2(0.2f, 0.6f, 1f, 1f);

    private ColorPresets() {
    }
}
