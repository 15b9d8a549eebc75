/*
 * Contract for fetching the ShaderSpec built for a given quality level.
 */
package app.shader;

import app.engine.EngineManager;
import app.render.shader.ShaderSpec;

public interface VariantLookup {
    ShaderSpec variantFor(EngineManager.Quality q);
}
