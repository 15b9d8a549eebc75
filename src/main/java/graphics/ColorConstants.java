/*
 * Holds one shared colour instance: opaque white as the default.
 */
package graphics;

/**
 * Default colours.
 */
public final class ColorConstants {
    public static final Color2 DEFAULT = new Color2(1f, 1f, 1f, 1f);

    private ColorConstants() {
    }
}
