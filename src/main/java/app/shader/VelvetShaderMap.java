/*
 * Builds the velvet shader variants, one ShaderSpec per quality level. Each fragment shader gets
 * two GLSL snippets. The first holds helper functions for a Schlick Fresnel term, a Charlie
 * distribution and an Ashikhmin geometry term. The second is body code that combines them into
 * specularTerm plus a clamped reflection. The constructor fills the map once, and variantFor
 * returns the stored entry or throws for a quality without one.
 */
package app.shader;

import app.engine.EngineManager;
import app.render.shader.ShaderSpec;
import coroutines.ExceptionUtils;
import util.AppUtils;

import java.util.EnumMap;

public final class VelvetShaderMap implements VariantLookup {
    /**
     * Keyed by EngineManager.Quality; it is public and mutable, so any holder can alter which spec
     * variantFor returns.
     */
    public final EnumMap variantsByQuality = new EnumMap(EngineManager.Quality.class);

    /**
     * All three entries pass the same two snippet strings and differ only in vertex source and
     * builder. LOW uses the low variants, MEDIUM builds through AppUtils and HIGH through
     * ExceptionUtils. A change to the shading must be repeated in each copy.
     */
    public VelvetShaderMap() {
        // In Fresnel_Schlick, p becomes (1 - u) squared, then is multiplied by itself and by (1 -
        // u) again, giving (1 - u) to the fifth power. With u = 0.5, p = 0.03125, so the result is
        // f0 plus about 3% of (f90 - f0). In DistributionTerm_Charlie, starting from 1.09 keeps
        // the pow base at least 0.09 for ndoth within [-1, 1]. With roughness 0.5 and ndoth 1,
        // invR = 2 and the result is 4 * 0.09 / 3.14, about 0.115.
        variantsByQuality.put(EngineManager.Quality.LOW, new ShaderSpec(EngineManager.Quality.LOW,
            ExceptionUtils.getLowVertexShaderSource(),
            ExceptionUtils.buildLowFragmentShader("vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n    float p = (1. - u) * (1. - u);                                                 \n    p *= p * (1. - u);                                                             \n    return f0 + ( f90 - f0 ) * p;                                                  \n}                                                                                  \nfloat DistributionTerm_Charlie(float roughness, float ndoth) {                     \n    float invR = 1. / roughness;                                                   \n    float cos2h = ndoth * ndoth;                                                   \n    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n}                                                                                  \nfloat GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n}                                                                                  \n",
                    "  //Maybe we can use the 0.5 as a parameters one day                               \n    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n        float D         = DistributionTerm_Charlie(roughness, NdH);                \n        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n        #ifdef specularCoeffFlag                                                   \n            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n        #else                                                                      \n            specularTerm.rgb   = F * D * G * 3.14;                                 \n        #endif                                                                     \n    #endif                                                                         \n    specularTerm.rgb += reflection.rgb;                                            \n")));

        // In GeometryTerm_Ashikhmin, the + 0.05 keeps the denominator above zero. With ndotv and
        // ndotl both 0 it returns 20; with both 1 it returns 1 / 4.05, about 0.247. In the body,
        // velvSpecular is sqrt(0.25 * specular^2.2), so a specular of 1.0 gives 0.5. It caps the
        // reflection and is the f0 passed to the Fresnel term, with f90 fixed at 1.0.
        variantsByQuality.put(EngineManager.Quality.MEDIUM, new ShaderSpec(EngineManager.Quality.MEDIUM,
            AppUtils.getVertexShaderSource(),
            AppUtils.buildFragmentShader("vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n    float p = (1. - u) * (1. - u);                                                 \n    p *= p * (1. - u);                                                             \n    return f0 + ( f90 - f0 ) * p;                                                  \n}                                                                                  \nfloat DistributionTerm_Charlie(float roughness, float ndoth) {                     \n    float invR = 1. / roughness;                                                   \n    float cos2h = ndoth * ndoth;                                                   \n    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n}                                                                                  \nfloat GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n}                                                                                  \n",
                    "  //Maybe we can use the 0.5 as a parameters one day                               \n    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n        float D         = DistributionTerm_Charlie(roughness, NdH);                \n        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n        #ifdef specularCoeffFlag                                                   \n            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n        #else                                                                      \n            specularTerm.rgb   = F * D * G * 3.14;                                 \n        #endif                                                                     \n    #endif                                                                         \n    specularTerm.rgb += reflection.rgb;                                            \n")));

        // The body reads linRou, roughness, NdH, NdV, NdL, VdH, V, N and specular without
        // declaring them, so the built shader must supply them. The reflection is scaled by 1 -
        // linRou squared, so it shrinks as linRou grows. The 3.14 that multiplies F * D * G
        // matches the 3.14 divisor inside the Charlie term, so the two cancel. Without
        // specularTextureFlag or specularColorFlag, the snippet only adds the reflection to
        // specularTerm.
        variantsByQuality.put(EngineManager.Quality.HIGH, new ShaderSpec(EngineManager.Quality.HIGH,
            ExceptionUtils.getVertexShaderSource(),
            ExceptionUtils.buildFragmentShader("vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n    float p = (1. - u) * (1. - u);                                                 \n    p *= p * (1. - u);                                                             \n    return f0 + ( f90 - f0 ) * p;                                                  \n}                                                                                  \nfloat DistributionTerm_Charlie(float roughness, float ndoth) {                     \n    float invR = 1. / roughness;                                                   \n    float cos2h = ndoth * ndoth;                                                   \n    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n}                                                                                  \nfloat GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n}                                                                                  \n",
                    "  //Maybe we can use the 0.5 as a parameters one day                               \n    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n        float D         = DistributionTerm_Charlie(roughness, NdH);                \n        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n        #ifdef specularCoeffFlag                                                   \n            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n        #else                                                                      \n            specularTerm.rgb   = F * D * G * 3.14;                                 \n        #endif                                                                     \n    #endif                                                                         \n    specularTerm.rgb += reflection.rgb;                                            \n")));
    }

    @Override
    public final ShaderSpec variantFor(EngineManager.Quality q) {
        // EnumMap.containsKey is false for null, so a null quality throws IllegalArgumentException
        // here rather than returning null.
        if (!variantsByQuality.containsKey(q)) throw new IllegalArgumentException("Unsuported resolution type : " + q);
        return (ShaderSpec) variantsByQuality.get(q);
    }
}
