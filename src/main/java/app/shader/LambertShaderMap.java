/*
 * Builds one ShaderSpec for each quality level (LOW, MEDIUM, HIGH) once, in the constructor, and
 * serves them through variantFor. Both snippet arguments to the fragment builders are left empty.
 * LOW uses the low vertex source and the low fragment builder, while MEDIUM and HIGH share the
 * regular ones.
 */
package app.shader;

import app.engine.EngineManager;
import app.render.shader.ShaderSpec;
import coroutines.ExceptionUtils;

import java.util.EnumMap;

public final class LambertShaderMap implements VariantLookup {
    public final EnumMap variantsByQuality = new EnumMap(EngineManager.Quality.class);

    public LambertShaderMap() {
        variantsByQuality.put(EngineManager.Quality.LOW, new ShaderSpec(EngineManager.Quality.LOW,
                ExceptionUtils.getLowVertexShaderSource(),
                ExceptionUtils.buildLowFragmentShader("", "")));

        variantsByQuality.put(EngineManager.Quality.MEDIUM, new ShaderSpec(EngineManager.Quality.MEDIUM,
                ExceptionUtils.getVertexShaderSource(),
                ExceptionUtils.buildFragmentShader("", "")));

        variantsByQuality.put(EngineManager.Quality.HIGH, new ShaderSpec(EngineManager.Quality.HIGH,
                ExceptionUtils.getVertexShaderSource(),
                ExceptionUtils.buildFragmentShader("", "")));
    }

    @Override
    public final ShaderSpec variantFor(EngineManager.Quality q) {
        // EnumMap.containsKey returns false for null, so a null quality throws here too. So does
        // any Quality constant the constructor did not put.
        if (!variantsByQuality.containsKey(q)) throw new IllegalArgumentException("Unsuported resolution type : " + q);
        return (ShaderSpec) variantsByQuality.get(q);
    }
}
