package collection;

/**
 * Model placement switches.
 */
public final class ModelSettingsFlags {

    /** Furniture whose model settings ask for it is lowered or raised to stand on the floor. */
    public static boolean footAdjustmentEnabled = true;

    private ModelSettingsFlags() {
    }
}
