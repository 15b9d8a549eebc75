package app.input;

import app.session.SessionSettings;

/** The input bindings a screen brought for its scene, bound when the scene starts. */
public final class InputBinding {
    public final SessionSettings.Config config;

    public InputBinding(final SessionSettings.Config config) {
        this.config = config;
    }
}
