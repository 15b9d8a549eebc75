/*
 * Builds the Phong-style shader variants. Each quality level gets a ShaderSpec that pairs a vertex
 * source with a fragment shader, built from an empty first snippet and a GLSL specular snippet.
 * variantFor then serves them by quality. All three entries are created eagerly in the constructor
 * and stored in the public map that variantFor reads. The snippet text is identical in every
 * entry, so a change to the lighting must be made in all three copies.
 */
package app.shader;

import app.engine.EngineManager;
import app.render.shader.ShaderSpec;
import coroutines.ExceptionUtils;
import util.AppUtils;

import java.util.EnumMap;

public final class PhongShaderMap implements VariantLookup {
    /**
     * Public and mutable: anything holding this object can put or remove entries, and variantFor
     * answers from whatever the map holds at call time.
     */
    public final EnumMap variantsByQuality = new EnumMap(EngineManager.Quality.class);

    public PhongShaderMap() {
        // The snippet uses roughness, specular, NdH, V, N, alpha, specularTerm and getReflection
        // without declaring them, so the built fragment shader must provide them. Shininess is
        // roughness itself under HBMModelFlag, and 1 - roughness otherwise. The reflection is
        // scaled by shininess to the fourth power, clamped between zero and specular, then halved.
        // Example without the flag: roughness 0.5 gives shininess 0.5, linShin 0.25 and a factor
        // of 0.0625, so a reflection sample of 1.0 becomes min(0.0625, specular) times 0.5.
        variantsByQuality.put(EngineManager.Quality.LOW, new ShaderSpec(EngineManager.Quality.LOW,
                ExceptionUtils.getLowVertexShaderSource(),
                ExceptionUtils.buildLowFragmentShader("", "    #ifdef HBMModelFlag                                                    \n        float shininess = roughness;                                       \n    #else                                                                  \n        float shininess = 1.0 - roughness;                                 \n    #endif                                                                 \n    float linShin = shininess * shininess;                                 \n    vec4 reflection = 0.5 * clamp(       getReflection(V, N) * (linShin * linShin),       vec4(0.),       specular);                                                          \n    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n        #ifdef specularCoeffFlag                                           \n            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n        #else                                                              \n            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n        #endif                                                             \n        #ifndef alphaMaskFlag                                              \n            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n        #endif                                                             \n    #endif                                                                 \n    specularTerm.rgb += reflection.rgb;                                    \n")));

        // MEDIUM builds through AppUtils, while LOW and HIGH use ExceptionUtils. The specular
        // exponent is (1 - shininess) * 255. Roughness 0.2 without HBMModelFlag gives shininess
        // 0.8 and exponent 51; with the flag, shininess is 0.2 and the exponent is 204.
        // specularCoeffFlag adds a u_specularCoeff factor to the term.
        variantsByQuality.put(EngineManager.Quality.MEDIUM, new ShaderSpec(EngineManager.Quality.MEDIUM,
                AppUtils.getVertexShaderSource(),
                AppUtils.buildFragmentShader("", "    #ifdef HBMModelFlag                                                    \n        float shininess = roughness;                                       \n    #else                                                                  \n        float shininess = 1.0 - roughness;                                 \n    #endif                                                                 \n    float linShin = shininess * shininess;                                 \n    vec4 reflection = 0.5 * clamp(       getReflection(V, N) * (linShin * linShin),       vec4(0.),       specular);                                                          \n    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n        #ifdef specularCoeffFlag                                           \n            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n        #else                                                              \n            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n        #endif                                                             \n        #ifndef alphaMaskFlag                                              \n            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n        #endif                                                             \n    #endif                                                                 \n    specularTerm.rgb += reflection.rgb;                                    \n")));

        // Unless alphaMaskFlag is set, alpha is capped at 0.33 times the sum of specularTerm's
        // rgb, so a term of (0.3, 0.3, 0.3) limits alpha to 0.297. The reflection is added only
        // after that cap, so it does not enter it.
        variantsByQuality.put(EngineManager.Quality.HIGH, new ShaderSpec(EngineManager.Quality.HIGH,
                ExceptionUtils.getVertexShaderSource(),
                ExceptionUtils.buildFragmentShader("", "    #ifdef HBMModelFlag                                                    \n        float shininess = roughness;                                       \n    #else                                                                  \n        float shininess = 1.0 - roughness;                                 \n    #endif                                                                 \n    float linShin = shininess * shininess;                                 \n    vec4 reflection = 0.5 * clamp(       getReflection(V, N) * (linShin * linShin),       vec4(0.),       specular);                                                          \n    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n        #ifdef specularCoeffFlag                                           \n            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n        #else                                                              \n            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n        #endif                                                             \n        #ifndef alphaMaskFlag                                              \n            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n        #endif                                                             \n    #endif                                                                 \n    specularTerm.rgb += reflection.rgb;                                    \n")));
    }

    @Override
    public final ShaderSpec variantFor(EngineManager.Quality q) {
        // A null quality also fails this check, since EnumMap.containsKey returns false for null.
        if (!variantsByQuality.containsKey(q)) throw new IllegalArgumentException("Unsuported resolution type : " + q);
        return (ShaderSpec) variantsByQuality.get(q);
    }
}
