package app.session;

/**
 * Settings of an AR session. A screen that brings its own input bindings hands them to the scene
 * as a Config, which the scene binds when it starts (InputBinding); screens without one pass null.
 */
public final class SessionSettings {
    private SessionSettings() {
    }

    /** The input bindings a screen brings for its scene. */
    public static final class Config {
    }
}
