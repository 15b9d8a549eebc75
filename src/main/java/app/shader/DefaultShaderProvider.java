/*
 * Maps each rendering quality level to a ShaderSpec that pairs a vertex shader source with an
 * inline GLSL fragment shader. The constructor fills an EnumMap with LOW, MEDIUM and HIGH entries,
 * and variantFor only reads that map back. The three fragment shaders follow one pipeline: take a
 * base colour from the diffuse texture or colour, scale alpha by opacity, apply lighting, then
 * saturation, contrast and luminosity, add a screen-space fake reflection, multiply by ambient
 * occlusion and the alpha mask, and finally settle alpha and alpha testing. They differ in where
 * lighting, normals and the reflection weight come from.
 */
package app.shader;

import app.engine.EngineManager;
import app.render.shader.ShaderSpec;
import app.shaders2.BasicVertexShader;
import app.shaders2.LightingVertexShader;
import app.shaders2.SpecularVertexShader;
import java.util.EnumMap;

/**
 * The table is built once per instance, so two providers hold separate maps and separate
 * ShaderSpec objects. Each fragment shader is one Java concatenation of GLSL lines. Every piece
 * must keep its trailing newline, because each #ifdef, #elif and #endif has to sit on its own line
 * after concatenation. Comments placed between the string pieces are Java comments and never reach
 * the shader compiler. Comments written inside the strings are sent to the GPU with the GLSL, and
 * that includes the ones on #ifdef lines.
 */
public final class DefaultShaderProvider implements VariantLookup {
    /**
     * The reference is final but the map is public and mutable. variantFor reads straight from it,
     * so any entry that other code puts or removes here changes what later lookups return. EnumMap
     * keeps its keys in the enum's declaration order, and its get and containsKey calls reject
     * nothing. Lookups with a key that has no entry report it as absent rather than throwing.
     */
    public final EnumMap<EngineManager.Quality, ShaderSpec> shaders
            = new EnumMap<>(EngineManager.Quality.class);

    /**
     * Builds all three entries eagerly, each with a new ShaderSpec. The vertex source for each
     * entry comes from a static source field read when this constructor runs. Because put replaces
     * any earlier value, adding a second put for a quality already listed would silently keep only
     * the last spec. Every #ifdef switch in the fragment sources takes effect only when the
     * matching flag is defined before this text reaches the compiler. Without those defines, each
     * shader compiles to its minimal path: base colour zero, or one for HIGH, then opacity,
     * lighting and the colour grading.
     */
    public DefaultShaderProvider() {
        // LOW gets all lighting and reflection geometry from the vertex stage: a vec3
        // v_lightColor, plus v_sphereMap and v_fresnel when reflection is on. It declares no
        // normal maps or camera uniforms. Screen position maps fragments to the range -1 to 1. For
        // example, gl_FragCoord.x 1920 on a 1920-wide screen gives 1. With sphere map x of 1,
        // reflUV.x is 1 + 0.5 = 1.5, and the lookup uses 0.5 + 1.5*0.33 = 0.995, which stays
        // inside the texture. In the branch without HBMModelFlag, the reflection's alpha is copied
        // from its green channel before it is added.
        shaders.put(EngineManager.Quality.LOW, new ShaderSpec(
                EngineManager.Quality.LOW, LightingVertexShader.source,
                "#ifdef GL_ES                                                                       \n" +
                        "    precision highp float;                                                         \n" +
                        "#endif                                                                             \n" +
                        "#ifdef diffuseTextureFlag                                                          \n" +
                        "    uniform sampler2D u_diffuseTexture;                                            \n" +
                        "#endif                                                                             \n" +
                        "#ifdef specularTextureFlag                                                         \n" +
                        "    uniform sampler2D u_specularTexture;                                           \n" +
                        "#endif                                                                             \n" +
                        "#ifdef ambientTextureFlag                                                          \n" +
                        "    uniform sampler2D u_ambientTexture;                                            \n" +
                        "#endif                                                                             \n" +
                        "#ifdef reflectionTextureFlag                                                       \n" +
                        "    uniform sampler2D u_reflectionTexture;                                         \n" +
                        "#endif                                                                             \n" +
                        "#ifdef alphaMaskFlag                                                               \n" +
                        "    uniform sampler2D u_alphaMask;                                                 \n" +
                        "#endif                                                                             \n" +
                        // screen size for fake reflection lookup
                        "uniform vec2 u_screenSize;                  \n" +
                        "#ifdef diffuseColorFlag                                                            \n" +
                        "    uniform vec4 u_diffuseColor;                                                   \n" +
                        "#endif                                                                             \n" +
                        "#ifdef reflectionColorFlag                                                         \n" +
                        "    uniform vec4 u_reflectionColor;                                                \n" +
                        "#endif                                                                             \n" +
                        "#ifdef specularColorFlag                                                           \n" +
                        "    uniform vec4 u_specularColor;                                                  \n" +
                        "#endif                                                                             \n" +
                        "uniform float u_opacity;                       \n" +
                        "#ifdef shininessFlag                                                               \n" +
                        "    uniform float u_shininess;                                                     \n" +
                        "#endif                                                                             \n" +
                        "uniform vec3 u_luminosity;                  \n" +
                        "uniform float u_contrast;                     \n" +
                        "uniform float u_saturation;                 \n" +
                        "varying vec3 v_lightColor;                                                         \n" +
                        "#ifdef reflectionTextureFlag                                               \n" +
                        "    varying vec2 v_sphereMap;                                              \n" +
                        "    varying float v_fresnel;                                               \n" +
                        "#endif                                                                     \n" +
                        "#ifdef diffuseTextureFlag                                                          \n" +
                        "    varying vec2 v_diffuseUV;                                                      \n" +
                        "#endif                                                                             \n" +
                        "#ifdef specularTextureFlag                                                         \n" +
                        "    varying vec2 v_specularUV;                                                     \n" +
                        "#endif                                                                             \n" +
                        "#ifdef ambientTextureFlag                                                          \n" +
                        "    varying vec2 v_ambientUV;                                                      \n" +
                        "#endif                                                                             \n" +
                        "#ifdef alphaMaskFlag                                                               \n" +
                        "    varying vec2 v_alphaMaskUV;                                                    \n" +
                        "#endif                                                                             \n" +
                        "void main() {                                                              \n" +
                        "    vec4 finalColor = vec4(0.0);                                           \n" +
                        "    #ifdef diffuseTextureFlag                                              \n" +
                        "        vec4 diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);    \n" +
                        "        #if defined(HBMModelFlag) || !defined(diffuseColorFlag)            \n" +
                        "            finalColor = diffuseTexture;                                   \n" +
                        "        #else                                                              \n" +
                        "            finalColor = diffuseTexture*u_diffuseColor;                    \n" +
                        "        #endif                                                             \n" +
                        "    #elif defined(diffuseColorFlag)                                        \n" +
                        "        finalColor = u_diffuseColor;                                       \n" +
                        "        #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))\n" +
                        "            finalColor.xyz += u_specularColor.xyz;                         \n" +
                        "            finalColor.xyz /= 2.0;                                         \n" +
                        "        #endif                                                             \n" +
                        "    #endif                                                                 \n" +
                        "    finalColor.w *= u_opacity;                                             \n" +
                        "    finalColor.xyz *= v_lightColor;                                        \n" +
                        "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                          \n" +
                        "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                   \n" +
                        "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                  \n" +
                        "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);          \n" +
                        "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                  \n" +
                        "    finalColor.rgb += u_luminosity;                                        \n" +
// Reflection
                        "    #ifdef reflectionTextureFlag                                           \n" +
                        "        #ifdef specularTextureFlag                                         \n" +
                        "            vec4 specularTexture;                                          \n" +
                        "            specularTexture = texture2D(u_specularTexture, v_specularUV);  \n" +
                        "        #endif                                                             \n" +
                        "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space\n" +
                        "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + v_sphereMap * 0.5; \n" +
                        "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);\n" +
                        "        #ifdef reflectionColorFlag                                         \n" +
                        "            reflection.xyz *= u_reflectionColor.xyz;                       \n" +
                        "        #endif                                                             \n" +
                        "        #ifdef specularTextureFlag                                         \n" +
                        "            reflection *= specularTexture;                                 \n" +
                        "        #endif                                                             \n" +
                        "        #ifdef HBMModelFlag                                                \n" +
                        "            #if defined(specularColorFlag) && !defined(specularTextureFlag)\n" +
                        "                reflection.xyz *= u_specularColor.xyz;                     \n" +
                        "            #endif                                                         \n" +
                        "            #ifdef shininessFlag                                           \n" +
                        "                finalColor.xyz += reflection.xyz*v_fresnel*u_shininess;    \n" +
                        "            #else                                                          \n" +
                        "                finalColor.xyz += reflection.xyz*v_fresnel;                \n" +
                        "            #endif                                                         \n" +
                        "        #else                                                              \n" +
                        "            reflection.w = reflection.y;                                   \n" +
                        // Allow that reflection block transparency. (intense reflection doesn't allow to see through)
                        "            finalColor += reflection*(1.0- v_fresnel);                     \n" +
                        "        #endif                                                             \n" +
                        "    #endif                                                                 \n" +
// AO
                        "    #ifdef ambientTextureFlag                                              \n" +
                        "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;    \n" +
                        "    #endif                                                                 \n" +
                        "    #ifdef alphaMaskFlag                                                   \n" +
                        "        finalColor.w *= texture2D(u_alphaMask,v_alphaMaskUV).w;            \n" +
                        "    #endif                                                                 \n" +
                        "    #ifndef blendedFlag                                                    \n" +
                        "        finalColor.w = 1.0;                                                \n" +
                        "    #endif                                                                 \n" +
                        "    #ifdef alphaTestFlag                                                   \n" +
                        "        if (finalColor.w < 0.5)                                            \n" +
                        "            discard;                                                       \n" +
                        "    #endif                                                                 \n" +
                        "    gl_FragColor = finalColor;                                             \n" +
                        "}                                                                          \n"));
        // MEDIUM still takes lighting from the vertex stage, now as a vec4 v_lightColor. Its rgb
        // tints the colour and its alpha is the reflection weight, used where HIGH uses fresnel.
        // Normals are rebuilt per pixel. With tangentFlag, the tangent is made orthogonal to the
        // normal (T = tangent minus its projection on N), and B = N×T. A normal-map texel decodes
        // as rgb*2-1, so 0.5 becomes 0 and 1 becomes 1. When bumpTextureFlag is set as well, the
        // second map is applied in a frame rebuilt around the first perturbed normal. The sphere
        // map comes from the normal's projection on u_cameraRight and u_cameraUp.
        shaders.put(EngineManager.Quality.MEDIUM, new ShaderSpec(EngineManager.Quality.MEDIUM,SpecularVertexShader.source,
                "#ifdef GL_ES                                                                       \n" +
                        "    precision highp float;                                                         \n" +
                        "#endif                                                                             \n" +
                        "#ifdef diffuseTextureFlag                                                          \n" +
                        "    uniform sampler2D u_diffuseTexture;                                            \n" +
                        "#endif                                                                             \n" +
                        "#ifdef specularTextureFlag                                                         \n" +
                        "    uniform sampler2D u_specularTexture;                                           \n" +
                        "#endif                                                                             \n" +
                        "#ifdef ambientTextureFlag                                                          \n" +
                        "    uniform sampler2D u_ambientTexture;                                            \n" +
                        "#endif                                                                             \n" +
                        "#ifdef reflectionTextureFlag                                                       \n" +
                        "    uniform sampler2D u_reflectionTexture;                                         \n" +
                        "#endif                                                                             \n" +
                        "#ifdef normalTextureFlag                                                           \n" +
                        "    uniform sampler2D u_normalTexture;                                             \n" +
                        "#endif                                                                             \n" +
                        "#ifdef bumpTextureFlag                                                     \n" +
                        "    uniform sampler2D u_secondNormalTexture;                               \n" +
                        "#endif                                                                     \n" +
                        "#ifdef alphaMaskFlag                                                               \n" +
                        "    uniform sampler2D u_alphaMask;                                                 \n" +
                        "#endif                                                                             \n" +
                        "uniform vec3 u_cameraUp;                      \n" +
                        "uniform vec4 u_cameraPosition;          \n" +
                        "uniform vec3 u_cameraRight;                \n" +
                        "uniform vec2 u_screenSize;                  \n" + // screen size for fake reflection lookup
                        "#ifdef diffuseColorFlag                                                            \n" +
                        "    uniform vec4 u_diffuseColor;                                                   \n" +
                        "#endif                                                                             \n" +
                        "#ifdef specularColorFlag                                                           \n" +
                        "    uniform vec4 u_specularColor;                                                  \n" +
                        "#endif                                                                             \n" +
                        "#ifdef shininessFlag                                                               \n" +
                        "    uniform float u_shininess;                                                     \n" +
                        "#endif                                                                             \n" +
                        "#ifdef reflectionColorFlag                                                         \n" +
                        "    uniform vec4 u_reflectionColor;                                                \n" +
                        "#endif                                                                             \n" +
                        "uniform float u_opacity;                       \n" +
                        "uniform vec3 u_luminosity;                  \n" +
                        "uniform float u_contrast;                     \n" +
                        "uniform float u_saturation;                 \n" +
                        "varying vec3 v_position;                      \n" +
                        "varying vec3 v_normal;                          \n" +
                        "#ifdef tangentFlag                                                                 \n" +
                        "    varying vec3 v_tangent;                                                        \n" +
                        "#endif                                                                             \n" +
                        "varying vec4 v_lightColor;                                                 \n" +
                        "#ifdef diffuseTextureFlag                                                          \n" +
                        "    varying vec2 v_diffuseUV;                                                      \n" +
                        "#endif                                                                             \n" +
                        "#ifdef specularTextureFlag                                                         \n" +
                        "    varying vec2 v_specularUV;                                                     \n" +
                        "#endif                                                                             \n" +
                        "#ifdef normalTextureFlag                                                           \n" +
                        "    varying vec2 v_normalUV;                                                       \n" +
                        "#endif                                                                             \n" +
                        "#ifdef bumpTextureFlag                                                     \n" +
                        "    varying vec2 v_secondNormalUV;                                                 \n" +
                        "#endif                                                                             \n" +
                        "#ifdef ambientTextureFlag                                                          \n" +
                        "    varying vec2 v_ambientUV;                                                      \n" +
                        "#endif                                                                             \n" +
                        "#ifdef alphaMaskFlag                                                               \n" +
                        "    varying vec2 v_alphaMaskUV;                                                    \n" +
                        "#endif                                                                             \n" +
                        "void main()                                                                \n" +
                        "{                                                                          \n" +
                        "    vec3 camDir = normalize(u_cameraPosition.xyz - v_position);            \n" +
                        "    vec4 finalColor = vec4(0.0);                                           \n" +
                        "    #ifdef diffuseTextureFlag                                              \n" +
                        "        vec4 diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);    \n" +
                        "        #if defined(HBMModelFlag) || !defined(diffuseColorFlag)            \n" +
                        "            finalColor = diffuseTexture;                                   \n" +
                        "        #else                                                              \n" +
                        "            finalColor = diffuseTexture*u_diffuseColor;                    \n" +
                        "        #endif                                                             \n" +
                        "    #elif defined(diffuseColorFlag)                                        \n" +
                        "        finalColor = u_diffuseColor;                                       \n" +
                        "        #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))\n" +
                        "            finalColor.xyz += u_specularColor.xyz;                         \n" +
                        "            finalColor.xyz /= 2.0;                                         \n" +
                        "        #endif                                                             \n" +
                        "    #endif                                                                 \n" +
                        "    finalColor.w *= u_opacity;                                             \n" +
                        "    finalColor.xyz *= v_lightColor.rgb;                                    \n" +
                        "    #if defined(tangentFlag)                                                                                           \n" +
                        "            vec3 N = normalize(v_normal); vec3 T = normalize(v_tangent - dot(v_tangent, N) * N);                       \n" +
                        "            vec3 B = cross(N, T);                                                                                      \n" +
                        "            mat3 tsb = mat3(T, B, normalize(v_normal));                                                                \n" +
                        "           #ifdef normalTextureFlag // use normalmap                                                                   \n" +
                        "               vec3 texN = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0);                          \n" +
                        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n" +
                        "               #ifdef bumpTextureFlag                                                                                  \n" +
                        "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                            \n" +
                        "                       vec3 newTan = normalize(cross(newBiTan, normal));                                               \n" +
                        "                       tsb = mat3(newTan, -newBiTan, normal);                                                          \n" +
                        "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);           \n" +
                        "                       normal = tsb * texN;                                                                            \n" +
                        "               #endif                                                                                                  \n" +
                        "           #elif defined(bumpTextureFlag)                                                                              \n" +
                        "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);              \n" +
                        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n" +
                        "           #else                                                                                                       \n" +
                        "               vec3 normal = normalize(v_normal);                                                                      \n" +
                        "           #endif                                                                                                      \n" +
                        "    #elif defined(normalTextureFlag)                                       \n" +
                        "        vec3 normal = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0).xyz;\n" +
                        "    #else                                                                  \n" +
                        "        vec3 normal = normalize(v_normal); //interpolated, so normalized is preferable\n" +
                        "    #endif                                                                 \n" +
                        "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                          \n" +
                        "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                   \n" +
                        "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                  \n" +
                        "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);          \n" +
                        "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                  \n" +
                        "    finalColor.rgb += u_luminosity;                                        \n" +
// Reflection
                        "    #ifdef reflectionTextureFlag                                           \n" +
                        "        #ifdef specularTextureFlag                                         \n" +
                        "            vec4 specularTexture;                                          \n" +
                        "            specularTexture = texture2D(u_specularTexture, v_specularUV);  \n" +
                        "        #endif                                                             \n" +
                        "        vec2 sphereMap = vec2(dot(u_cameraRight, normal), -dot(u_cameraUp, normal));//normal in screen space\n" +
                        "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space\n" +
                        "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + sphereMap * 0.5;   \n" +
                        "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);\n" +
                        // 0.33 : 0.5 of relfUV, if the screenpos is divide by 2 too, as the sphere map
                        "        #ifdef reflectionColorFlag                                         \n" +
                        "            reflection.xyz *= u_reflectionColor.xyz; //does not affect alpha (xyz)\n" +
                        "        #endif                                                             \n" +
                        "        #ifdef specularTextureFlag                                         \n" +
                        "            reflection *= specularTexture; //mask of the specular          \n" +
                        "        #endif                                                             \n" +
                        "        #ifdef HBMModelFlag                                                \n" +
                        "            #if defined(specularColorFlag) && !defined(specularTextureFlag)\n" +
                        "                reflection.xyz *= u_specularColor.xyz;                     \n" +
                        "            #endif                                                         \n" +
                        "            #ifdef shininessFlag                                           \n" +
                        "                finalColor.xyz += reflection.xyz * v_lightColor.a *u_shininess;\n" +
                        "            #else                                                          \n" +
                        "                finalColor.xyz += reflection.xyz * v_lightColor.a ;        \n" +
                        "            #endif                                                         \n" +
                        "        #else                                                              \n" +
                        "            reflection.w = (reflection.x + reflection.y + reflection.z)*0.33;//compute the opacity from the color mean\n" +
                        "            finalColor += reflection*(1.0 - v_lightColor.a);               \n" +
                        // allow that reflection block transparency. (intense reflection doesn't allow to see through)
                        "        #endif                                                             \n" +
                        "    #endif                                                                 \n" +
// AO
                        "    #ifdef ambientTextureFlag                                              \n" +
                        "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;    \n" +
                        "    #endif                                                                 \n" +
                        "    #ifdef alphaMaskFlag                                                   \n" +
                        "        finalColor.w *= texture2D(u_alphaMask, v_alphaMaskUV).w;           \n" +
                        "    #endif                                                                 \n" +
                        "    #ifndef blendedFlag                                                    \n" +
                        "        finalColor.w = 1.0;                                                \n" +
                        "    #endif                                                                 \n" +
                        "    #ifdef alphaTestFlag                                                   \n" +
                        "        if (finalColor.w < 0.5)                                            \n" +
                        "            discard;                                                       \n" +
                        "    #endif                                                                 \n" +
                        "    gl_FragColor = finalColor;                                             \n" +
                        "}                                                                          \n"));
        // HIGH lights each pixel itself: light = (dot(normal, -u_light_direction) + 2.5) * 0.25.
        // For unit vectors this runs from 0.375 facing away to 0.875 facing the light, for example
        // (1+2.5)*0.25. Emissive colour is added to it and the sum is clamped to 0–1 before it
        // multiplies the colour. It starts from vec4(1.0), so with no diffuse flags a surface is
        // lit white, not black as in LOW and MEDIUM. Fresnel is max(0, camDir·normal), reduced by
        // (1 - u_shininess) outside HBMModelFlag. The alpha test discards at or below u_alphaTest,
        // before non-blended alpha is forced to 1. The output is clamped.
        shaders.put(EngineManager.Quality.HIGH, new ShaderSpec(EngineManager.Quality.HIGH,BasicVertexShader.source,
                "#ifdef GL_ES                                                                       \n" +
                        "    precision highp float;                                                         \n" +
                        "#endif                                                                             \n" +
                        "#ifdef diffuseTextureFlag                                                          \n" +
                        "    uniform sampler2D u_diffuseTexture;                                            \n" +
                        "#endif                                                                             \n" +
                        "#ifdef specularTextureFlag                                                         \n" +
                        "    uniform sampler2D u_specularTexture;                                           \n" +
                        "#endif                                                                             \n" +
                        "#ifdef ambientTextureFlag                                                          \n" +
                        "    uniform sampler2D u_ambientTexture;                                            \n" +
                        "#endif                                                                             \n" +
                        "#ifdef reflectionTextureFlag                                                       \n" +
                        "    uniform sampler2D u_reflectionTexture;                                         \n" +
                        "#endif                                                                             \n" +
                        "#ifdef normalTextureFlag                                                           \n" +
                        "    uniform sampler2D u_normalTexture;                                             \n" +
                        "#endif                                                                             \n" +
                        "#ifdef bumpTextureFlag                                                     \n" +
                        "    uniform sampler2D u_secondNormalTexture;                               \n" +
                        "#endif                                                                     \n" +
                        "#ifdef alphaMaskFlag                                                               \n" +
                        "    uniform sampler2D u_alphaMask;                                                 \n" +
                        "#endif                                                                             \n" +
                        "uniform vec4 u_cameraPosition;          \n" + // camera position in world space
                        "uniform vec3 u_cameraDirection;        \n" +
                        "uniform vec3 u_cameraRight;                \n" +
                        "uniform vec3 u_cameraUp;                      \n" +
                        "uniform vec2 u_screenSize;                  \n" + // screen size for fake reflection lookup
                        "#ifdef diffuseColorFlag                                                            \n" +
                        "    uniform vec4 u_diffuseColor;                                                   \n" +
                        "#endif                                                                             \n" +
                        "#ifdef emissiveColorFlag                                                           \n" +
                        "    uniform vec4 u_emissiveColor;                                                  \n" +
                        "#endif                                                                             \n" +
                        "#ifdef reflectionColorFlag                                                         \n" +
                        "    uniform vec4 u_reflectionColor;                                                \n" +
                        "#endif                                                                             \n" +
                        "#ifdef specularColorFlag                                                           \n" +
                        "    uniform vec4 u_specularColor;                                                  \n" +
                        "#endif                                                                             \n" +
                        "#ifdef shininessFlag                                                               \n" +
                        "    uniform float u_shininess;                                                     \n" +
                        "#endif                                                                             \n" +
                        "#ifdef alphaTestFlag                                                               \n" +
                        "    uniform float u_alphaTest;                                                     \n" +
                        "#endif                                                                             \n" +
                        "uniform float u_opacity;                       \n" +
                        "uniform vec3 u_luminosity;                  \n" +
                        "uniform float u_contrast;                     \n" +
                        "uniform float u_saturation;                 \n" +
                        "uniform vec3 u_light_direction;         \n" +
                        "varying vec3 v_position;                      \n" +
                        "varying vec3 v_normal;                          \n" +
                        "#ifdef tangentFlag                                                                 \n" +
                        "    varying vec3 v_tangent;                                                        \n" +
                        "#endif                                                                             \n" +
                        "#ifdef diffuseTextureFlag                                                          \n" +
                        "    varying vec2 v_diffuseUV;                                                      \n" +
                        "#endif                                                                             \n" +
                        "#ifdef specularTextureFlag                                                         \n" +
                        "    varying vec2 v_specularUV;                                                     \n" +
                        "#endif                                                                             \n" +
                        "#ifdef normalTextureFlag                                                           \n" +
                        "    varying vec2 v_normalUV;                                                       \n" +
                        "#endif                                                                             \n" +
                        "#ifdef bumpTextureFlag                                                     \n" +
                        "    varying vec2 v_secondNormalUV;                                                 \n" +
                        "#endif                                                                             \n" +
                        "#ifdef ambientTextureFlag                                                          \n" +
                        "    varying vec2 v_ambientUV;                                                      \n" +
                        "#endif                                                                             \n" +
                        "#ifdef alphaMaskFlag                                                               \n" +
                        "    varying vec2 v_alphaMaskUV;                                                    \n" +
                        "#endif                                                                             \n" +
                        "                                                                                                                       \n" +
                        "void main() {                                                                                                          \n" +
                        "    // camdir ((pixel to cam vector))                                                                                  \n" +
                        "    vec3 camDir = normalize(u_cameraPosition.xyz - v_position);                                                        \n" +
                        "                                                                                                                       \n" +
                        "    vec4 finalColor = vec4(1.0);                                                                                       \n" +
                        "    // diffuse                                                                                                         \n" +
                        "    #ifdef diffuseTextureFlag                                                                                          \n" +
                        "        vec4 diffuseTexture;                                                                                           \n" +
                        "        diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);                                                     \n" +
                        "        #if defined(HBMModelFlag) || !defined(diffuseColorFlag)                                                        \n" +
                        "            finalColor = diffuseTexture;                                                                               \n" +
                        "        #else                                                                                                          \n" +
                        "            finalColor = diffuseTexture*u_diffuseColor;                                                                \n" +
                        "        #endif                                                                                                         \n" +
                        "    #elif defined(diffuseColorFlag)                                                                                    \n" +
                        "        finalColor = u_diffuseColor;                                                                                   \n" +
                        "            #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))                 \n" +
                        "                finalColor.xyz += u_specularColor.xyz;                                                                 \n" +
                        "                finalColor.xyz /= 2.0;                                                                                 \n" +
                        "            #endif                                                                                                     \n" +
                        "    #endif                                                                                                             \n" +
                        "                                                                                                                       \n" +
                        "    // opacity                                                                                                         \n" +
                        "    #ifdef blendedFlag                                                                                                 \n" +
                        "        finalColor.w *= u_opacity;                                                                                     \n" +
                        "    #else                                                                                                              \n" +
                        "        finalColor.w = 1.0;                                                                                            \n" +
                        "    #endif                                                                                                             \n" +
                        "                                                                                                                       \n" +
                        "    // normals                                                                                                         \n" +
                        "    #if defined(tangentFlag)                                                                                           \n" +
                        "            vec3 N = normalize(v_normal); vec3 T = normalize(v_tangent - dot(v_tangent, N) * N);                       \n" +
                        "            vec3 B = cross(N, T);                                                                                      \n" +
                        "            mat3 tsb = mat3(T, B, normalize(v_normal));                                                                \n" +
                        "           #ifdef normalTextureFlag // use normalmap                                                                   \n" +
                        "               vec3 texN = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0);                          \n" +
                        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n" +
                        "               #ifdef bumpTextureFlag                                                                                  \n" +
                        "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                            \n" +
                        "                       vec3 newTan = normalize(cross(newBiTan, normal));                                               \n" +
                        "                       tsb = mat3(newTan, -newBiTan, normal);                                                          \n" +
                        "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);           \n" +
                        "                       normal = tsb * texN;                                                                            \n" +
                        "               #endif                                                                                                  \n" +
                        "           #elif defined(bumpTextureFlag)                                                                              \n" +
                        "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);              \n" +
                        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n" +
                        "           #else                                                                                                       \n" +
                        "               vec3 normal = normalize(v_normal);                                                                      \n" +
                        "           #endif                                                                                                      \n" +
                        "    #elif defined(normalTextureFlag)                                                                                   \n" +
                        "        vec3 normal = normalize(texture2D(u_normalTexture,v_normalUV).xyz * 2.0 - 1.0).xyz;                            \n" +
                        "    #else                                                                                                              \n" +
                        "        vec3 normal = normalize(v_normal); //interpolated, so normalized is preferable                                 \n" +
                        "    #endif                                                                                                             \n" +
                        "                                                                                                                       \n" +
                        "    // specular                                                                                                        \n" +
                        "    #ifdef specularTextureFlag                                                                                         \n" +
                        "        vec4 specularTexture;                                                                                          \n" +
                        "        specularTexture = texture2D(u_specularTexture,v_specularUV);                                                   \n" +
                        "    #endif                                                                                                             \n" +
                        "                                                                                                                       \n" +
                        "    float light = (dot(normal, vec3(-u_light_direction.x, -u_light_direction.y, -u_light_direction.z)) + 2.5)*0.25;    \n" +
                        "    vec3 lightColor = vec3(light, light, light); //\"color\" of the light                                              \n" +
                        "    #ifdef emissiveColorFlag                                                                                           \n" +
                        "        lightColor += u_emissiveColor.xyz; //we add emissive                                                           \n" +
                        "    #endif                                                                                                             \n" +
                        "                                                                                                                       \n" +
                        "    finalColor.rgb *= clamp(lightColor, 0.0, 1.0);//clamp : avoid saturation which would turn texture not visible      \n" +
                        "                                                                                                                       \n" +
                        "    //luminosity and contrast                                                                                          \n" +
                        "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                                                                      \n" +
                        "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                                                               \n" +
                        "                                                                                                                       \n" +
                        "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                                                              \n" +
                        "    // could substitute a uniform for this 1. and have variable saturation                                             \n" +
                        "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);                                                      \n" +
                        "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                                                              \n" +
                        "                                                                                                                       \n" +
                        "    // Apply brightness.                                                                                               \n" +
                        "    finalColor.rgb += u_luminosity;                                                                                    \n" +
                        "                                                                                                                       \n" +
                        "                                                                                                                       \n" +
                        "    // fake reflection/specular                                                                                        \n" +
                        "    #ifdef reflectionTextureFlag                                                                                       \n" +
                        "                                                                                                                       \n" +
                        "        // fresnel                                                                                                     \n" +
                        "        float fresnel = max(0.0, dot(camDir, normal)); //\"clamp\" 0 - 1 more efficient                                \n" +
                        "                                                                                                                       \n" +
                        "        #if !defined(HBMModelFlag) && defined(shininessFlag)                                                           \n" +
                        "            // use shininess to control fresnel                                                                        \n" +
                        "            fresnel *= (1.0 - u_shininess);                                                                            \n" +
                        "        #endif                                                                                                         \n" +
                        "                                                                                                                       \n" +
                        "        // fake reflection texture lookup                                                                              \n" +
                        "        vec2 sphereMap = vec2(dot(u_cameraRight, normal), -dot(u_cameraUp, normal));//normal in screen space           \n" +
                        "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space                     \n" +
                        "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + sphereMap * 0.5;                                               \n" +
                        "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);                                         \n" +
                        "        //0.33 : 0.5 of relfUV, if the screenpos is divide by 2 too, as the sphere map                                 \n" +
                        "                                                                                                                       \n" +
                        "        // reflectionColor                                                                                             \n" +
                        "        #ifdef reflectionColorFlag                                                                                     \n" +
                        "            reflection.xyz *= u_reflectionColor.xyz; //does not affect alpha (xyz)                                     \n" +
                        "        #endif                                                                                                         \n" +
                        "                                                                                                                       \n" +
                        "        // use specular texture as mask                                                                                \n" +
                        "        #ifdef specularTextureFlag                                                                                     \n" +
                        "            reflection *= specularTexture; //mask of the specular                                                      \n" +
                        "        #endif                                                                                                         \n" +
                        "                                                                                                                       \n" +
                        "        #ifdef HBMModelFlag                                                                                            \n" +
                        "            #if defined(specularColorFlag) && !defined(specularTextureFlag)                                            \n" +
                        "                reflection.xyz *= u_specularColor.xyz;                                                                 \n" +
                        "            #endif                                                                                                     \n" +
                        "            // Removed reflection on alpha, because Casaplanar use opacity as mask sometimes and                       \n" +
                        "            // there is nothing to know it from the model                                                              \n" +
                        "            #ifdef shininessFlag                                                                                       \n" +
                        "                finalColor.xyz += reflection.xyz*fresnel*u_shininess;                                                  \n" +
                        "            #else                                                                                                      \n" +
                        "                finalColor.xyz += reflection.xyz*fresnel;                                                              \n" +
                        "            #endif                                                                                                     \n" +
                        "        #else                                                                                                          \n" +
                        "            //allow that reflection block transparency. (intense reflection doesn't allow to see through)              \n" +
                        "            reflection.w = (reflection.x + reflection.y + reflection.z)*0.33;//compute the opacity from the color mean \n" +
                        "            finalColor += reflection*(1.0 - fresnel);                                                                  \n" +
                        "        #endif                                                                                                         \n" +
                        "    #endif                                                                                                             \n" +
                        "                                                                                                                       \n" +
                        "    // AO                                                                                                              \n" +
                        "    #ifdef ambientTextureFlag                                                                                          \n" +
                        "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;                                                \n" +
                        "    #endif                                                                                                             \n" +
                        "                                                                                                                       \n" +
                        "                                                                                                                       \n" +
                        "    #ifdef alphaMaskFlag                                                                                               \n" +
                        "        finalColor.w *= texture2D(u_alphaMask,v_alphaMaskUV).w;                                                        \n" +
                        "    #endif                                                                                                             \n" +
                        "                                                                                                                       \n" +
                        "    // alpha test                                                                                                      \n" +
                        "    #ifdef alphaTestFlag                                                                                               \n" +
                        "        if (finalColor.w <= u_alphaTest)                                                                               \n" +
                        "            discard;                                                                                                   \n" +
                        "    #endif                                                                                                             \n" +
                        "    #ifndef blendedFlag                                                                                                \n" +
                        "        finalColor.w = 1.0;                                                                                            \n" +
                        "    #endif                                                                                                             \n" +
                        "                                                                                                                       \n" +
                        "    // finish                                                                                                          \n" +
                        "    gl_FragColor = clamp(finalColor, 0.0, 1.0);// clamp, in case driver doesn't do it.                                 \n" +
                        "}"));
    }

    /**
     * Returns the stored spec for the requested quality, or throws when the map has no entry for
     * it. The check and the read are two separate map calls. If other code removed an entry
     * between them, get would return null instead of the exception firing.
     */
    @Override
    public final ShaderSpec variantFor(final EngineManager.Quality qual) {
        // EnumMap.containsKey returns false for null. A null quality and any quality with no entry
        // therefore both end up at the exception, rather than get quietly returning null.
        if(!shaders.containsKey(qual)){
            // The message appends the requested value, so a null request reads as "… : null".
            // Callers that catch this exception can tell an unknown quality apart from a missing
            // or failed shader.
            throw new IllegalArgumentException("Unsuported resolution type : "+ qual);
        }
        // Hands back the same ShaderSpec instance stored at construction on every call, not a new
        // one per lookup. Callers that mutate it would affect all later users of this quality
        // level.
        return shaders.get(qual);
    }
}
