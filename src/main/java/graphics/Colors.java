/*
 * Fixed interface colours held as shared instances; callers that change one change it for all its
 * users.
 */
package graphics;

/**
 * The interface colours.
 */
public final class Colors {
    /**
     * PRIMARY, WHITE and BACKGROUND hold equal values but are separate objects.
     */
    public static final Color2 PRIMARY = new Color2(1f, 1f, 1f, 1f);
    public static final Color2 SECONDARY = new Color2(0.2f, 0.2f, 0.2f, 1f);
    /**
     * Packed form: each of red, green and blue is 0x21/255, about 0.13, fully opaque.
     */
    public static final Color2 TEXT = new Color2(0x212121FF);
    public static final Color2 WHITE = new Color2(1f, 1f, 1f, 1f);
    public static final Color2 SHADOW = new Color2(0f, 0f, 0f, 0.5f);
    public static final Color2 TRANSPARENT = new Color2(0f, 0f, 0f, 0f);
    public static final Color2 BACKGROUND = new Color2(1f, 1f, 1f, 1f);

    private Colors() {
    }
}
