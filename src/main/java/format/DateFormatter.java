package format;

/**
 * Scene display switches toggled by commands. Static, so a change reaches all readers at once.
 */
public final class DateFormatter {

    /** Points of information follow the accessory they are bound to (ray check, config mode). */
    public static boolean enabled;

    /** The scale display is shown. */
    public static boolean visible;

    private DateFormatter() {
    }
}
