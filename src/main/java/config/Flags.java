package config;

/**
 * Scene behaviour switches.
 */
public final class Flags {

    /** When set, an add-accessory point keeps its position instead of returning to its anchor. */
    public static boolean NO_UI_ADDABLE_CONSTRAINTS = false;

    private Flags() {
    }
}
