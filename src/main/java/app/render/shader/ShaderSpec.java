/*
 * Immutable holder pairing a quality stage with a label and a variant string, all fixed at
 * construction.
 */
package app.render.shader;

import app.engine.EngineManager;

public final class ShaderSpec {

    public final EngineManager.Quality stage;

    public final String label;

    public final String variant;

    public ShaderSpec(
            EngineManager.Quality stage, String label, String variant) {
        this.stage = stage;
        this.label = label;
        this.variant = variant;
    }
}
