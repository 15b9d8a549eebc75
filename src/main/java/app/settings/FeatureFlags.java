package app.settings;

/** Switches of the 3D view that the configurator's settings turn on or off. */
public final class FeatureFlags {
    /** Points of interest hidden by the models in front of them are hidden (POI hiding). */
    public static boolean poiOcclusion;

    private FeatureFlags() {
    }
}
