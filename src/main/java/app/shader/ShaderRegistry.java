/*
 * Builds GLSL vertex and fragment shader source text for a physically based material and stores
 * one ShaderSpec for each of the three Quality levels LOW, MEDIUM and HIGH. variantFor, the
 * VariantLookup method, answers lookups from that store. The constructor calls the two static
 * source builders once per level, so every lookup afterwards is a plain map read. The fragment
 * builder joins literal GLSL with snippets from shared struct, function and texture-binding
 * helpers. Its features are switched by preprocessor flags such as diffuseTextureFlag that must be
 * defined ahead of the text. The vertex builder writes the world position, normal, tangent and UV
 * varyings that the fragment main reads, and both stages take their varying declarations from the
 * same ShaderPrefixes string.
 */
package app.shader;

import app.engine.EngineManager.Quality;
import app.render.shader.ShaderSpec;
import app.shader2.TextureShaderSnippets;
import app.shader3.ShaderPrefixes;
import app.shader4.LightingFunction;
import shader2.ShaderFunction;
import shader2.ShaderStruct;
import shader2.TextureBinding;
import java.util.EnumMap;

/**
 * Holds one ShaderSpec per Quality and serves it through variantFor. All specs are built eagerly in
 * the constructor, so any error while assembling the shader text appears when the registry is
 * created, not at lookup time.
 */
public final class ShaderRegistry implements VariantLookup {
    /**
     * EnumMap keeps keys in enum declaration order and rejects null keys on put. Only the three
     * levels inserted by the constructor are present, and variantFor treats any other key as
     * unsupported. The reference is final, but the map is public and mutable, so any code that
     * puts or removes entries changes what variantFor returns.
     */
    public final EnumMap<Quality, ShaderSpec> shadersByQuality = new EnumMap<>(Quality.class);

    /**
     * After this returns, LOW, MEDIUM and HIGH each map to a freshly built spec, and nothing else
     * in the class adds or removes entries.
     */
    public ShaderRegistry() {
        // Each put calls vertexShaderSource and fragmentShaderSource again instead of reusing one
        // result, so the constructor assembles the full text three times. The strings come out
        // with the same content for every level; only the Quality passed to ShaderSpec differs
        // between the entries.
        shadersByQuality.put(Quality.LOW, new ShaderSpec(Quality.LOW, vertexShaderSource(), fragmentShaderSource()));
        // Insertion order does not affect lookups, because EnumMap orders by enum constant. A
        // second put for the same key would replace the earlier spec.
        shadersByQuality.put(Quality.MEDIUM, new ShaderSpec(Quality.MEDIUM, vertexShaderSource(), fragmentShaderSource()));
        // If another Quality constant is ever needed here, it must get its own put, otherwise
        // variantFor throws for it.
        shadersByQuality.put(Quality.HIGH, new ShaderSpec(Quality.HIGH, vertexShaderSource(), fragmentShaderSource()));
    }

        /**
         * Returns the fragment shader as one string. GLSL needs each name declared before use, so
         * the order is: uniforms and varyings first, then sampling helpers, struct definitions and
         * lighting functions, and main last. The ATLAS_TRANSFORM guard lets only the first of its
         * four copies compile. getTexPosition multiplies the atlas red channel by
         * u_nbTextureAtlas, then floors and clamps the result. With 4 tiles, red 0.6 gives tile 2,
         * and red 1.0 gives 4, which is clamped to 3. Normal-map texels are mapped from [0,1] to
         * [-1,1], so (0.5,0.5,1.0) becomes (0,0,1) and leaves the interpolated normal unchanged.
         */
        public static String fragmentShaderSource() {


        // main builds the view vector from the surface toward the camera and a double-sided factor
        // tr. With u_isDoubleSided 0, tr is 1 on both faces. With 1, tr follows gl_FrontFacing, so
        // back faces get -N. Albedo and emissive are converted from sRGB to linear, and F0 runs
        // from 0.04 at metalness 0 to the albedo at metalness 1. Each light loop runs a fixed 5
        // iterations to match the arrays and skips indices at or above the count, so a count of 7
        // acts as 5. The diffuse scaling comes before the IBL call in the first alternative and
        // after it in the second.
        return "#ifdef GL_ES                                                                       \n"+
                "    precision highp float;                                                         \n"+
                "#endif                                                                             \n"+
                "const float Pi = 3.14159265;                                                   \n"+
                "const float InvPi = 0.31830988618379067154;                                    \n"+
                "const float Phi = 2.39996322973;                                               \n"+
                "const float Gamma = 2.4;                                                       \n"+
                "const float InvGamma = 1.0 / Gamma;                                            \n"+
                "const float phi = Pi / 3.0;                                                    \n"+
                "const float theta1 = 5.0 * Pi / 3.0;                                           \n"+
                "const float theta2 = 3.0 * Pi / 4.0;                                           \n"+
                "const vec3 lightAngle1 = vec3(-sin(phi)*cos(theta1), cos(phi), -sin(phi)*sin(theta1));\n"+
                "const vec3 lightAngle2 = vec3(-sin(phi)*cos(theta2), cos(phi), -sin(phi)*sin(theta2));\n"+
                "#ifdef diffuseTextureFlag                                                          \n"+
                "    uniform sampler2D u_diffuseTexture;                                            \n"+
                "#endif                                                                             \n"+
                "#ifdef diffuseTextureFlag                                                          \n"+
                "    uniform vec4 u_diffuseUVAtlasTransform;                                        \n"+
                "#endif                                                                             \n"+
                "#ifdef metallicRoughnessTextureFlag                                                \n"+
                "    uniform sampler2D u_metallicRoughnessTexture;                                  \n"+
                "#endif                                                                             \n"+
                "#ifdef metallicRoughnessTextureFlag                                                          \n"+
                "    uniform vec4 u_metallicRoughnessUVAtlasTransform;                                        \n"+
                "#endif                                                                             \n"+
                "#ifdef ambientTextureFlag                                                          \n"+
                "    uniform sampler2D u_ambientTexture;                                            \n"+
                "#endif                                                                             \n"+
                "#ifdef normalTextureFlag                                                           \n"+
                "    uniform sampler2D u_normalTexture;                                             \n"+
                "#endif                                                                             \n"+
                "#ifdef normalTextureFlag                                                          \n"+
                "    uniform vec4 u_normalUVAtlasTransform;                                        \n"+
                "#endif                                                                             \n"+
                "#ifdef bumpTextureFlag                                                     \n"+
                "    uniform sampler2D u_secondNormalTexture;                               \n"+
                "#endif                                                                     \n"+
                "#ifdef emissiveTextureFlag                                                         \n"+
                "    uniform sampler2D u_emissiveTexture;                                           \n"+
                "#endif                                                                             \n"+
                "#ifdef emissiveTextureFlag                                                          \n"+
                "    uniform vec4 u_emissiveUVAtlasTransform;                                        \n"+
                "#endif                                                                             \n"+
                "#ifdef atlasTextureFlag                                                            \n"+
                "    uniform sampler2D u_atlasTexture;                                              \n"+
                "#endif                                                                             \n"+
                "#ifdef atlasTextureFlag                                                            \n"+
                "    uniform vec4 u_atlasUVTransform;                                               \n"+
                "#endif                                                                             \n"
                        + TextureBinding.FALLOFF.texture.declaration
                        + TextureBinding.FALLOFF.transform.declaration
                        + "#ifdef alphaTestFlag                                                           \n"+
                "    uniform float u_alphaTest;                                                 \n"+
                "#endif                                                                         \n"+
                "#ifdef diffuseColorFlag                                                            \n"+
                "    uniform vec4 u_diffuseColor;                                                   \n"+
                "#endif                                                                             \n"+
                "#ifdef emissiveColorFlag                                                           \n"+
                "    uniform vec4 u_emissiveColor;                                                  \n"+
                "#endif                                                                             \n"+
                "#ifdef roughnessFlag                                                               \n"+
                "    uniform float u_roughness;                                                     \n"+
                "#endif                                                                             \n"+
                "#ifdef metallicFlag                                                               \n"+
                "    uniform float u_metallic;                                                     \n"+
                "#endif                                                                             \n"+
                "uniform vec4 u_cameraPosition;          \n"+
                "uniform vec3 u_cameraDirection;        \n"+
                "uniform vec3 u_cameraUp;                      \n"+
                "uniform vec3 u_luminosity;                  \n"+
                "uniform float u_contrast;                     \n"+
                "uniform float u_saturation;                 \n"+
                "uniform float u_isDoubleSided;                                                 \n"+
                "uniform float u_environmentCoeff;     \n" +
                ShaderPrefixes.varyingDeclarations +
                "#ifndef ATLAS_TRANSFORM                                                                \n"+
                "#define ATLAS_TRANSFORM                                                        \n"+
                "uniform float u_nbTextureAtlas;                                                \n"+
                "float getTexPosition() {                                                       \n"+
                "   #ifdef atlasTextureFlag                                                     \n"+
                "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"+
                "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"+
                "   #else                                                                       \n"+
                "       return 0.0;                                                             \n"+
                "   #endif                                                                      \n"+
                "}                                                                              \n"+
                "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"+
                "   #ifdef atlasTextureFlag                                                     \n"+
                "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"+
                "   #else                                                                       \n"+
                "       return texPos;                                                          \n"+
                "   #endif                                                                      \n"+
                "}                                                                              \n"+
                "#endif                                                                         \n"+
                "vec4 getDiffuse() {                                                                                            \n"+
                "    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)                                               \n"+
                "        vec4 diffuse = texture2D(                                                                              \n"+
                "            u_diffuseTexture,                                                                                  \n"+
                "            getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition())                                           \n"+
                "        ) * u_diffuseColor;                                                                                    \n"+
                "    #elif defined(diffuseTextureFlag)                                                                          \n"+
                "        vec4 diffuse = texture2D(u_diffuseTexture, getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition()));  \n"+
                "    #elif defined(diffuseColorFlag)                                                                            \n"+
                "        vec4 diffuse = u_diffuseColor;                                                                         \n"+
                "    #else                                                                                                      \n"+
                "        vec4 diffuse = vec4(vec3(0.), 1.);                                                                     \n"+
                "    #endif                                                                                                     \n"+
                "    return diffuse;                                                                                            \n"+
                "}                                                                                                              \n"+
                "#ifndef ATLAS_TRANSFORM                                                                \n"+
                "#define ATLAS_TRANSFORM                                                        \n"+
                "uniform float u_nbTextureAtlas;                                                \n"+
                "float getTexPosition() {                                                       \n"+
                "   #ifdef atlasTextureFlag                                                     \n"+
                "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"+
                "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"+
                "   #else                                                                       \n"+
                "       return 0.0;                                                             \n"+
                "   #endif                                                                      \n"+
                "}                                                                              \n"+
                "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"+
                "   #ifdef atlasTextureFlag                                                     \n"+
                "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"+
                "   #else                                                                       \n"+
                "       return texPos;                                                          \n"+
                "   #endif                                                                      \n"+
                "}                                                                              \n"+
                "#endif                                                                         \n"+
                "float getRoughness() {                                                                                         \n"+
                "    #ifdef metallicRoughnessTextureFlag                                                                        \n"+
                "        float roughness = texture2D(u_metallicRoughnessTexture, getAtlasPosition(v_metallicRoughnessUV, u_metallicRoughnessUVAtlasTransform, getTexPosition())).g;                      \n"+
                "    #else                                                                                                      \n"+
                "        float roughness = 1.0;                                                                                 \n"+
                "    #endif                                                                                                     \n"+
                "    #if defined(roughnessFlag)                                                                                 \n"+
                "        roughness *= u_roughness;                                                                              \n"+
                "    #endif                                                                                                     \n"+
                "    return roughness;                                                                                          \n"+
                "}                                                                                                              \n"+
                "float getMetallic() {                                                                                          \n"+
                "    #ifdef metallicRoughnessTextureFlag                                                                \n"+
                "        float metallic = texture2D(u_metallicRoughnessTexture, getAtlasPosition(v_metallicRoughnessUV, u_metallicRoughnessUVAtlasTransform, getTexPosition())).b;               \n"+
                "    #else                                                                                              \n"+
                "        float metallic = 1.0;                                                                          \n"+
                "    #endif                                                                                             \n"+
                "    #if defined(metallicFlag)                                                                          \n"+
                "        metallic *= u_metallic;                                                                        \n"+
                "    #endif                                                                                             \n"+
                "    return metallic;                                                                                   \n"+
                "}                                                                                                      \n"+
                "#ifndef ATLAS_TRANSFORM                                                                \n"+
                "#define ATLAS_TRANSFORM                                                        \n"+
                "uniform float u_nbTextureAtlas;                                                \n"+
                "float getTexPosition() {                                                       \n"+
                "   #ifdef atlasTextureFlag                                                     \n"+
                "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"+
                "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"+
                "   #else                                                                       \n"+
                "       return 0.0;                                                             \n"+
                "   #endif                                                                      \n"+
                "}                                                                              \n"+
                "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"+
                "   #ifdef atlasTextureFlag                                                     \n"+
                "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"+
                "   #else                                                                       \n"+
                "       return texPos;                                                          \n"+
                "   #endif                                                                      \n"+
                "}                                                                              \n"+
                "#endif                                                                         \n"+
                "vec3 getEmissive() {                                                                                           \n"+
                "    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)                                             \n"+
                "        vec3 emissive = texture2D(                                                                             \n"+
                "            u_emissiveTexture,                                                                                 \n"+
                "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())                                         \n"+
                "        ).rgb * u_emissiveColor.rgb;                                                                           \n"+
                "    #elif defined(emissiveTextureFlag)                                                                         \n"+
                "        vec3 emissive = texture2D(                                                                             \n"+
                "            u_emissiveTexture,                                                                                 \n"+
                "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())).rgb;                                   \n"+
                "     #elif defined(emissiveColorFlag)                                                                          \n"+
                "        vec3 emissive = u_emissiveColor.rgb;                                                                   \n"+
                "     #else                                                                                                     \n"+
                "        vec3 emissive = vec3(0.);                                                                              \n"+
                "     #endif                                                                                                    \n"+
                "     return emissive;                                                                                          \n"+
                "}                                                                                                              \n"+
                "vec3 getAmbient() {                                                                                            \n"+
                "#ifdef ambientTextureFlag                                                                                      \n"+
                "    return texture2D(u_ambientTexture, v_ambientUV).rgb;                                                       \n"+
                "#else                                                                                                          \n"+
                "    return vec3(1.0);                                                                                          \n"+
                "#endif                                                                                                         \n"+
                "}                                                                                                              \n"
                        + TextureBinding.FALLOFF.getter.source
                        + ShaderFunction.UtilityFunction.SQUARE.define()
                        + ShaderFunction.UtilityFunction.ROTATE_VECTOR.define()
                        + ShaderFunction.UtilityFunction.POW_FIVE.define() +
                "float srgb_to_linear(float c) {                                                \n"+
                "    float lin = c <= 0.04045 ? c/12.92 : pow(((c+0.055)/1.055), 2.4);          \n"+
                "    return lin;                                                                \n"+
                "}                                                                              \n"+
                "vec3 srgb_to_linear(vec3 c) {                                                  \n"+
                "    return vec3(srgb_to_linear(c.x), srgb_to_linear(c.y), srgb_to_linear(c.z));\n"+
                "}                                                                              \n"+

                "#ifndef ATLAS_TRANSFORM                                                                \n"+
                "#define ATLAS_TRANSFORM                                                        \n"+
                "uniform float u_nbTextureAtlas;                                                \n"+
                "float getTexPosition() {                                                       \n"+
                "   #ifdef atlasTextureFlag                                                     \n"+
                "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"+
                "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"+
                "   #else                                                                       \n"+
                "       return 0.0;                                                             \n"+
                "   #endif                                                                      \n"+
                "}                                                                              \n"+
                "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"+
                "   #ifdef atlasTextureFlag                                                     \n"+
                "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"+
                "   #else                                                                       \n"+
                "       return texPos;                                                          \n"+
                "   #endif                                                                      \n"+
                "}                                                                              \n"+
                "#endif                                                                         \n"+
                "vec3 getNormalPBR() {                                                          \n"+
                "    vec3 normal;                                                               \n"+
                "    #if defined(normalTextureFlag)                                             \n"+
                "        #if defined(tangentFlag)                                               \n"+
                "            vec3 N = normalize(v_normal); vec3 T = normalize(v_tangent - dot(v_tangent, N) * N);\n"+
                "            vec3 B = cross(N, T);                                              \n"+
                "            mat3 tsb = mat3(T, B, normalize(v_normal));                        \n"+
                "            vec3 texN = normalize(texture2D(                                   \n"+
                "                u_normalTexture,                                               \n"+
                "                getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())         \n"+
                "            ).xyz * 2.0 - 1.0);                                                \n"+
                "            normal = tsb * texN;                                               \n"+
                "               #ifdef bumpTextureFlag                                          \n"+
                "                       vec3 newBiTan = normalize(cross(normal, v_tangent));    \n"+
                "                       vec3 newTan = normalize(cross(newBiTan, normal));       \n"+
                "                       tsb = mat3(newTan, -newBiTan, normal);                  \n"+
                "                       texN = normalize(texture2D(                             \n"+
                "                            u_secondNormalTexture,                             \n"+
                "                            v_secondNormalUV).xyz * 2.0 - 1.0);                \n"+
                "                       normal = tsb * texN;                                    \n"+
                "               #endif                                                          \n"+
                "        #else                                                                  \n"+
                "           vec3 up = abs(v_normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n"+
                "           vec3 X  = normalize(cross(up, v_normal));                           \n"+
                "           vec3 Y  = normalize(cross(v_normal, X));                            \n"+
                "           mat3 tsb = mat3(X, -Y, normalize(v_normal));                        \n"+
                "           vec3 texN = normalize(texture2D(                                    \n"+
                "               u_normalTexture,                                                \n"+
                "               getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())          \n"+
                "           ).xyz * 2.0 - 1.0);                                                 \n"+
                "           normal = tsb * texN;                                                \n"+
                "               #ifdef bumpTextureFlag                                          \n"+
                "                       vec3 newBiTan = normalize(cross(normal, X));            \n"+
                "                       vec3 newTan = normalize(cross(newBiTan, normal));       \n"+
                "                       tsb = mat3(newTan, -newBiTan, normal);                  \n"+
                "                       texN = normalize(texture2D(                             \n"+
                "                           u_secondNormalTexture,                              \n"+
                "                           v_secondNormalUV).xyz * 2.0 - 1.0                   \n"+
                "                       );                                                      \n"+
                "                       normal = tsb * texN;                                    \n"+
                "               #endif                                                          \n"+
                "        #endif                                                                 \n"+
                "    #elif defined(bumpTextureFlag)                                             \n"+
                "        #if defined(tangentFlag)                                               \n"+
                "           vec3 N = normalize(v_normal); vec3 T = normalize(v_tangent - dot(v_tangent, N) * N);\n"+
                "           vec3 B = cross(N, T);                                               \n"+
                "           mat3 tsb = mat3(T, B, normalize(v_normal));                         \n"+
                "        #else                                                                  \n"+
                "           vec3 up = abs(v_normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n"+
                "           vec3 X  = normalize(cross(up, v_normal));                           \n"+
                "           vec3 Y  = normalize(cross(v_normal, X));                            \n"+
                "           mat3 tsb = mat3(X, -Y, normalize(v_normal));                        \n"+
                "        #endif                                                                 \n"+
                "        vec3 texN = normalize(                                                 \n"+
                "           texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0  \n"+
                "        );                                                                     \n"+
                "       normal = tsb * texN;                                                    \n"+
                "    #else                                                                      \n"+
                "        normal = v_normal;                                                     \n"+
                "    #endif                                                                     \n"+
                "    return normalize(normal);                                                  \n"+
                "}                                                                              \n"+
                app.shader4.ShaderStruct.IBL_LIGHT_STRUCT.define() +
                "uniform " + app.shader4.ShaderStruct.IBL_LIGHT_STRUCT.var("u_iblLight") + ";\n"+
                ShaderStruct.MATERIAL_INPUT.define() +
                ShaderStruct.FRAGMENT_DATA_INPUT.define() +
                ShaderStruct.LIGHT_CALCULATION_OUTPUT.define() +
                ShaderFunction.LINEARISE_ROUGH.define() +
                app.shader4.ShaderStruct.PONCTUAL_LIGHT_STRUCT.define() +
                        "uniform int u_nbPonctualLight;                                                 \n"+
                        "uniform " + app.shader4.ShaderStruct.PONCTUAL_LIGHT_STRUCT.var("u_ponctualLight[5]") + ";\n"+
                        app.shader4.ShaderStruct.DIRECTIONAL_LIGHT_STRUCT.define() +
                        "uniform int u_nbDirectionalLight;                                              \n"+
                        "uniform " + app.shader4.ShaderStruct.DIRECTIONAL_LIGHT_STRUCT.var("u_directionalLight[5]") + ";\n"+
                        android.support.v4.media.session.SharedHelpers.ifdefBlock("SHADER_VERSION_21",
                                ShaderFunction.FRESNEL_SCHLICK.define() +
                                ShaderFunction.GGX_ISOTROPIC_DISTRIB.define() +
                                ShaderFunction.SMITH_SCHLICK_GGX.define() +
                                app.shader4.ShaderFunction.PONCTUAL_LIGHTING.define() +
                                app.shader4.ShaderFunction.DIRECTIONAL_LIGHTING.define() +
                                app.shader4.ShaderFunction.NEW_IBL_LIGHTING.define(),
                        ShaderFunction.OLD_FRESNEL_SCHLICK.define() +
                        ShaderFunction.GTR2_ANISOTROPIC_DISTRIB.define() +
                        ShaderFunction.SMITH_GGX_GEOMETRY_TERM.define() +
                                LightingFunction.PONCTUAL_LIGHTING.define() +
                                LightingFunction.DIRECTIONAL_LIGHTING.define() +
                                LightingFunction.IBL_LIGHTING.define()) +

                        "void main() {                                                                  \n"+
                        "   " + ShaderStruct.FRAGMENT_DATA_INPUT.var("pos") + ";\n" +
                        "    pos.V          = normalize(u_cameraPosition.xyz - v_position);            \n"  +
                        "    float tr        = clamp(1.0 - u_isDoubleSided + float(gl_FrontFacing), 0., 1.); \n" +
                        "    pos.N          = (2.0 * tr - 1.0) * getNormalPBR();                       \n"  +
                        "#ifdef tangentFlag                                                             \n" +
                        "    pos.Y          = normalize(cross(pos.N, v_tangent));                          \n" +
                        "    pos.X          = normalize(cross(pos.Y, pos.N));                                  \n"+
                        "#else                                                                          \n" +
                        "    vec3 up         = abs(pos.N.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n" +
                        "    pos.X          = normalize(cross(up, pos.N));                                 \n" +
                        "    pos.Y          = normalize(cross(pos.N, pos.X));                                  \n" +
                        "#endif                                                                         \n" +
                        ShaderStruct.MATERIAL_INPUT.var("material") + ";\n" +
                        "    material.roughness  = getRoughness();                                         \n"+
                        "    material.metalness  = getMetallic();                                          \n"+
                        "    material.albedo     = getDiffuse();                                           \n" +
                        "    material.albedo.rgb       = srgb_to_linear(material.albedo.rgb);                             \n" +
                        "    material.F0         = mix(vec3(0.04), material.albedo.rgb, material.metalness);                 \n"  +
                        "    material.emissive   = srgb_to_linear(getEmissive().rgb);                      \n" +
                        "    material.ambient    = getAmbient();                                           \n" +
                        "#ifdef alphaTestFlag                                                           \n"+
                        "    if(material.albedo.a < u_alphaTest)                                                 \n"+
                        "        discard;                                                               \n"+
                        "#endif                                                                         \n"+
                        "    float NdV       = max(dot(pos.N, pos.V), 0.0005);                                  \n"+
                        "#ifdef " + TextureBinding.FALLOFF.texture.flagName + "               \n" + //falloff activated
                        "    vec4 falloff = " + TextureBinding.FALLOFF.getter.functionName + "()" + "; \n" +
                        "    falloff.rgb  = srgb_to_linear(falloff.rgb);                                \n" +
                        "    material.albedo.rgb   = mix(falloff.rgb, material.albedo.rgb, NdV);                          \n" +
                        "#endif                                                                         \n" +
                        "   " + ShaderStruct.LIGHT_CALCULATION_OUTPUT.var("result") + ";\n" +
                        "   result.specularColor = vec3(0.0);                                           \n"+
                        "   result.diffuseColor = vec3(0.0);                                            \n"+
                        android.support.v4.media.session.SharedHelpers.ifdefBlock("SHADER_VERSION_21",
                        "   for(int iter = 0; iter < 5; ++iter) {                                       \n" +
                        "       if(iter < u_nbPonctualLight) {                                          \n"+
                        "           " + app.shader4.ShaderFunction.PONCTUAL_LIGHTING.call("u_ponctualLight[iter]",  "pos", "material", "result") + ";\n" +
                        "       }                                                                       \n" +
                        "   }                                                                           \n" +
                        "   for(int iter = 0; iter < 5; ++iter) {                                       \n" +
                        "       if(iter < u_nbDirectionalLight) {                                          \n"+
                        "           " + app.shader4.ShaderFunction.DIRECTIONAL_LIGHTING.call("u_directionalLight[iter]",  "pos", "material", "result") + ";\n" +
                        "       }                                                                       \n" +
                        "   }                                                                           \n" +
                        "   result.diffuseColor *= (1.0 - material.metalness) * material.albedo.rgb;                               \n" +
                        app.shader4.ShaderFunction.NEW_IBL_LIGHTING.call("pos", "material", "result") + ";\n",
                        LightingFunction.IBL_LIGHTING.call("pos", "material", "result") + ";\n"+
                        "   for(int iter = 0; iter < 5; ++iter) {                                       \n"+
                        "       if(iter < u_nbPonctualLight) {                                          \n"+
                        "           " + LightingFunction.PONCTUAL_LIGHTING.call( "u_ponctualLight[iter]",  "pos", "material", "result") + ";\n" +
                        "       }                                                                       \n" +
                        "   }                                                                           \n"+
                        "   for(int iter = 0; iter < 5; ++iter) {                                       \n"+
                        "       if(iter < u_nbDirectionalLight) {                                          \n"+
                        "           " + LightingFunction.DIRECTIONAL_LIGHTING.call( "u_directionalLight[iter]",  "pos", "material", "result") + ";\n" +
                        "       }                                                                       \n" +
                        "   }                                                                           \n" +
                        "   result.diffuseColor *= (1.0 - material.metalness) * material.albedo.rgb;    \n") +
                "    vec3 finalColor = material.emissive + material.ambient.rgb * (result.diffuseColor + result.specularColor);\n" +
                "    finalColor = pow(finalColor, vec3(InvGamma));                              \n" +
                "    gl_FragColor = clamp(vec4(finalColor, material.albedo.a), 0., 1.);                  \n"+


                        "}";
    }


    /**
     * Returns the vertex shader. It declares ten UV attribute slots and per-texture transform
     * uniforms behind the same flags the fragment shader tests, and it takes the shared varying
     * declarations from ShaderPrefixes so both stages use matching names. rotationMatrix
     * normalizes its axis first, so an unnormalized a_normal is acceptable. For angle 0, s and oc
     * are both 0, the off-diagonal terms vanish and the diagonal is 1, which gives the identity.
     */
    public static String vertexShaderSource() {
        // main writes the UV varyings through the texture snippets first, then position, normal
        // and tangent. v_position holds the world-space position, which the fragment side
        // subtracts from u_cameraPosition to get the view vector. v_normal is transformed by
        // u_normalMatrix but left unnormalized, and getNormalPBR normalizes it. When
        // textureRotationFlag is set, the tangent is first rotated about a_normal by
        // u_tangentRotation radians and then transformed, so the tangent basis in the fragment
        // stage turns with the rotated texture.
        String source = "#ifdef GL_ES                                                                       \n"+
                "    precision highp float;                                                         \n"+
                "#endif                                                                             \n"+
                "attribute vec3 a_position;                                                         \n"+
                "attribute vec3 a_normal;                                                           \n"+
                "attribute vec3 a_tangent;                                                          \n"+
                "attribute vec2 a_texCoord0;                                                        \n"+
                "attribute vec2 a_texCoord1;                                                        \n"+
                "attribute vec2 a_texCoord2;                                                        \n"+
                "attribute vec2 a_texCoord3;                                                        \n"+
                "attribute vec2 a_texCoord4;                                                        \n"+
                "attribute vec2 a_texCoord5;                                                        \n"+
                "attribute vec2 a_texCoord6;                                                        \n"+
                "attribute vec2 a_texCoord7;                                                        \n"+
                "attribute vec2 a_texCoord8;                                                        \n"+
                "attribute vec2 a_texCoord9;                                                        \n"+
                "uniform mat4 u_worldTrans;                                                         \n"+
                "uniform mat4 u_projViewTrans;                                                      \n"+
                "uniform mat4 u_viewTrans;                                                          \n"+
                "uniform mat4 u_viewWorldTrans;                                                     \n"+
                "uniform mat3 u_normalMatrix;                                                       \n"+
                "uniform vec3 u_cameraDirection;        \n"+
                "uniform vec3 u_cameraUp;                      \n"+
                "#ifdef textureRotationFlag                                                         \n"+
                "   uniform mat3 u_textureRotation;                                         \n"+
                "   uniform float u_tangentRotation;                                        \n"+
                "#endif                                                                     \n"+
                "#ifdef diffuseTextureFlag                                                          \n"+
                "    uniform vec4 u_diffuseUVTransform;                                             \n"+
                "#endif                                                                             \n"+
                "#ifdef metallicRoughnessTextureFlag                                                 \n"+
                "    uniform vec4 u_metallicRoughnessUVTransform;                                    \n"+
                "#endif                                                                              \n"+
                "#ifdef normalTextureFlag                                                           \n"+
                "    uniform vec4 u_normalUVTransform;                                              \n"+
                "#endif                                                                             \n"+
                "#ifdef bumpTextureFlag                                                     \n"+
                "    uniform vec4 u_secondNormalUVTransform;                                \n"+
                "#endif                                                                     \n"+
                "#ifdef emissiveTextureFlag                                                         \n"+
                "    uniform vec4 u_emissiveUVTransform;                                            \n"+
                "#endif                                                                             \n"+
                "#ifdef atlasTextureFlag                                                            \n"+
                "    uniform vec4 u_atlasUVTransform;                                               \n"+
                "#endif                                                                             \n"
                + TextureBinding.FALLOFF.transform.declaration
                + ShaderPrefixes.varyingDeclarations +
                // Rotation matrix around an arbitrary axis (Rodrigues' rotation formula)
                "mat3 rotationMatrix(vec3 axis, float angle) {\n" +
                "    axis = normalize(axis);\n" +
                "    float s = sin(angle);\n" +
                "    float c = cos(angle);\n" +
                "    float oc = 1.0 - c;\n" +
                "    return mat3(oc * axis.x * axis.x + c,           oc * axis.x * axis.y - axis.z * s,  oc * axis.z * axis.x + axis.y * s,\n" +
                "                oc * axis.x * axis.y + axis.z * s,  oc * axis.y * axis.y + c,           oc * axis.y * axis.z - axis.x * s,\n" +
                "                oc * axis.z * axis.x - axis.y * s,  oc * axis.y * axis.z + axis.x * s,  oc * axis.z * axis.z + c        );\n" +
                "}" +
                "void main() {                                                                  \n"  +

                TextureShaderSnippets.TEXCOORD_DECLARATIONS+
                TextureShaderSnippets.DIFFUSE_UV +
                TextureShaderSnippets.METALLIC_ROUGHNESS_UV+
                TextureShaderSnippets.NORMAL_UV+
                TextureShaderSnippets.BUMP_UV+
                TextureShaderSnippets.AMBIENT_UV+
                TextureShaderSnippets.EMISSIVE_UV+
                TextureShaderSnippets.ATLAS_UV+
                TextureBinding.FALLOFF.getTransformSetter() +
                "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                      \n" +

                "    v_position = worldPos.xyz;                                                 \n"  +
                "    vec4 viewPos = u_projViewTrans * worldPos;                                 \n" +
                "    v_normal = u_normalMatrix * a_normal;                                      \n"  +

                "    #if defined(tangentFlag)                                                   \n" +
                "       #ifdef textureRotationFlag                                                         \n"+
                "           v_tangent = u_normalMatrix * rotationMatrix(a_normal, u_tangentRotation) * a_tangent;\n"+
                "       #else                                                                     \n"+
                "           v_tangent = u_normalMatrix * a_tangent;                                \n"+
                "       #endif                                                                     \n"+
                "    #endif                                                                     \n" +
                "    gl_Position = u_projViewTrans * worldPos;                                  \n" +

                "}";
        // Nothing is cached, so each call concatenates the text again. Most literals end in a
        // newline padded with spaces, which GLSL ignores. The closing brace of rotationMatrix runs
        // straight into void main without a newline, which the grammar still accepts.
        return source;
    }




    /**
     * Returns the ShaderSpec stored for the given level. The same instance comes back on every
     * call, so callers share one object per Quality for the registry's lifetime unless the public
     * map is changed.
     */
    @Override
    public final ShaderSpec variantFor(Quality resolution) {
        // containsKey turns a missing entry into an exception instead of the null that EnumMap.get
        // would return. EnumMap.containsKey returns false for null, so a null argument also lands
        // here rather than raising a NullPointerException.
        if (!shadersByQuality.containsKey(resolution)) {
            // The value is joined into the message by string concatenation, so a null argument
            // prints as "null" and an unmapped constant prints as its enum name.
            throw new IllegalArgumentException("Unsuported resolution type : " + resolution);
        }
        // The key is known to be present, and every value put by the constructor is a newly
        // created spec. So this returns a non-null spec unless outside code has stored null
        // through the public map.
        return shadersByQuality.get(resolution);
    }
}
