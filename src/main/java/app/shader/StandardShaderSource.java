package app.shader;

import app.shader2.TextureShaderSnippets;

/**
 * The GLSL of the Lambert, Phong and Velvet shading models. The fragment shader lights the
 * material with a key light above the viewer and the ambient colour of u_luminosity, and takes
 * the model's own GLSL: helper functions placed before main, and a specular block that runs in
 * main, once these are set: V, N, L, H (vec3); NdL, NdV, NdH, VdH, roughness, linRou, alpha
 * (float); specular (vec4, the material's specular colour) and specularTerm (vec4, zero, added to
 * the lit colour); getReflection(V, N) gives the reflection map's colour. MEDIUM and HIGH light
 * every fragment and read normal maps; LOW lights the diffuse part per vertex, without normal
 * maps. The flags (diffuseTextureFlag, specularColorFlag...) are the defines MaterialShader and
 * its subclasses put before both stages.
 */
public final class StandardShaderSource {

    private StandardShaderSource() {
    }

    private static final String PRECISION =
            "#ifdef GL_ES\n" +
            "    precision highp float;\n" +
            "#endif\n";

    private static final String VERTEX_INPUTS =
            "attribute vec3 a_position;\n" +
            "attribute vec3 a_normal;\n" +
            "attribute vec3 a_tangent;\n" +
            "attribute vec2 a_texCoord0;\n" +
            "attribute vec2 a_texCoord1;\n" +
            "attribute vec2 a_texCoord2;\n" +
            "attribute vec2 a_texCoord3;\n" +
            "attribute vec2 a_texCoord4;\n" +
            "attribute vec2 a_texCoord5;\n" +
            "attribute vec2 a_texCoord6;\n" +
            "attribute vec2 a_texCoord7;\n" +
            "attribute vec2 a_texCoord8;\n" +
            "attribute vec2 a_texCoord9;\n" +
            "uniform mat4 u_worldTrans;\n" +
            "uniform mat4 u_projViewTrans;\n" +
            "uniform mat3 u_normalMatrix;\n" +
            "#ifdef textureRotationFlag\n" +
            "    uniform mat3 u_textureRotation;\n" +
            "    uniform float u_tangentRotation;\n" +
            "#endif\n" +
            "#ifdef diffuseTextureFlag\n" +
            "    uniform vec4 u_diffuseUVTransform;\n" +
            "#endif\n" +
            "#ifdef specularTextureFlag\n" +
            "    uniform vec4 u_specularUVTransform;\n" +
            "#endif\n" +
            "#ifdef shininessTextureFlag\n" +
            "    uniform vec4 u_shininessUVTransform;\n" +
            "#endif\n" +
            "#ifdef emissiveTextureFlag\n" +
            "    uniform vec4 u_emissiveUVTransform;\n" +
            "#endif\n" +
            "#ifdef alphaMaskFlag\n" +
            "    uniform vec4 u_alphaMaskUVTransform;\n" +
            "#endif\n";

    /** The texture coordinates both stages share, each under its texture's flag. */
    private static final String UV_VARYINGS =
            "#ifdef diffuseTextureFlag\n" +
            "    varying vec2 v_diffuseUV;\n" +
            "#endif\n" +
            "#ifdef specularTextureFlag\n" +
            "    varying vec2 v_specularUV;\n" +
            "#endif\n" +
            "#ifdef shininessTextureFlag\n" +
            "    varying vec2 v_shininessUV;\n" +
            "#endif\n" +
            "#ifdef ambientTextureFlag\n" +
            "    varying vec2 v_ambientUV;\n" +
            "#endif\n" +
            "#ifdef emissiveTextureFlag\n" +
            "    varying vec2 v_emissiveUV;\n" +
            "#endif\n" +
            "#ifdef alphaMaskFlag\n" +
            "    varying vec2 v_alphaMaskUV;\n" +
            "#endif\n";

    private static final String NORMAL_MAP_VARYINGS =
            "#ifdef tangentFlag\n" +
            "    varying vec3 v_tangent;\n" +
            "#endif\n" +
            "#ifdef normalTextureFlag\n" +
            "    varying vec2 v_normalUV;\n" +
            "#endif\n" +
            "#ifdef bumpTextureFlag\n" +
            "    varying vec2 v_secondNormalUV;\n" +
            "#endif\n";

    private static final String VARYINGS =
            "varying vec3 v_position;\n" +
            "varying vec3 v_normal;\n" +
            UV_VARYINGS + NORMAL_MAP_VARYINGS;

    /** LOW passes the diffuse light of the vertex instead of the normal map coordinates. */
    private static final String LOW_VARYINGS =
            "varying vec3 v_position;\n" +
            "varying vec3 v_normal;\n" +
            "varying float v_diffuseLight;\n" +
            UV_VARYINGS;

    private static final String VERTEX_UV_SETUP =
            TextureShaderSnippets.TEXCOORD_DECLARATIONS +
            TextureShaderSnippets.DIFFUSE_UV +
            TextureShaderSnippets.SPECULAR_UV +
            TextureShaderSnippets.SHININESS_UV +
            TextureShaderSnippets.AMBIENT_UV +
            TextureShaderSnippets.EMISSIVE_UV +
            TextureShaderSnippets.ALPHA_MASK_UV;

    /** The key light: above the viewer, so every face the camera sees gets some of it. */
    private static final String KEY_LIGHT =
            "vec3 keyLightDirection(vec3 V) {\n" +
            "    return normalize(V + u_cameraUp);\n" +
            "}\n";

    private static final String FRAGMENT_UNIFORMS =
            "#ifdef diffuseTextureFlag\n" +
            "    uniform sampler2D u_diffuseTexture;\n" +
            "#endif\n" +
            "#ifdef diffuseColorFlag\n" +
            "    uniform vec4 u_diffuseColor;\n" +
            "#endif\n" +
            "#ifdef diffuseCoeffFlag\n" +
            "    uniform float u_diffuseCoeff;\n" +
            "#endif\n" +
            "#ifdef specularTextureFlag\n" +
            "    uniform sampler2D u_specularTexture;\n" +
            "#endif\n" +
            "#ifdef specularColorFlag\n" +
            "    uniform vec4 u_specularColor;\n" +
            "#endif\n" +
            "#ifdef specularCoeffFlag\n" +
            "    uniform float u_specularCoeff;\n" +
            "#endif\n" +
            "#ifdef shininessFlag\n" +
            "    uniform float u_shininess;\n" +
            "#endif\n" +
            "#ifdef shininessTextureFlag\n" +
            "    uniform sampler2D u_shininessTexture;\n" +
            "#endif\n" +
            "#ifdef reflectionTextureFlag\n" +
            "    uniform sampler2D u_reflectionTexture;\n" +
            "#endif\n" +
            "#ifdef reflectionColorFlag\n" +
            "    uniform vec4 u_reflectionColor;\n" +
            "#endif\n" +
            "#ifdef emissiveTextureFlag\n" +
            "    uniform sampler2D u_emissiveTexture;\n" +
            "#endif\n" +
            "#ifdef emissiveColorFlag\n" +
            "    uniform vec4 u_emissiveColor;\n" +
            "#endif\n" +
            "#ifdef ambientTextureFlag\n" +
            "    uniform sampler2D u_ambientTexture;\n" +
            "#endif\n" +
            "#ifdef alphaMaskFlag\n" +
            "    uniform sampler2D u_alphaMask;\n" +
            "#endif\n" +
            "#ifdef alphaTestFlag\n" +
            "    uniform float u_alphaTest;\n" +
            "#endif\n" +
            "uniform float u_opacity;\n" +
            "uniform vec3 u_luminosity;\n" +
            "uniform float u_contrast;\n" +
            "uniform float u_saturation;\n" +
            "uniform vec4 u_cameraPosition;\n" +
            "uniform vec3 u_cameraDirection;\n" +
            "uniform vec3 u_cameraUp;\n" +
            "uniform vec3 u_cameraRight;\n";

    private static final String NORMAL_MAP_UNIFORMS =
            "#ifdef normalTextureFlag\n" +
            "    uniform sampler2D u_normalTexture;\n" +
            "#endif\n" +
            "#ifdef bumpTextureFlag\n" +
            "    uniform sampler2D u_secondNormalTexture;\n" +
            "#endif\n";

    /** The material's inputs: diffuse, specular, roughness, emissive, occlusion and reflection. */
    private static final String MATERIAL_FUNCTIONS =
            "vec4 getDiffuse() {\n" +
            "    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)\n" +
            "        vec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV) * u_diffuseColor;\n" +
            "    #elif defined(diffuseTextureFlag)\n" +
            "        vec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV);\n" +
            "    #elif defined(diffuseColorFlag)\n" +
            "        vec4 diffuse = u_diffuseColor;\n" +
            "    #else\n" +
            "        vec4 diffuse = vec4(1.0);\n" +
            "    #endif\n" +
            "    #ifdef diffuseCoeffFlag\n" +
            "        diffuse.rgb *= u_diffuseCoeff;\n" +
            "    #endif\n" +
            "    return diffuse;\n" +
            "}\n" +
            "vec4 getSpecular() {\n" +
            "    #if defined(specularTextureFlag) && defined(specularColorFlag)\n" +
            "        return texture2D(u_specularTexture, v_specularUV) * u_specularColor;\n" +
            "    #elif defined(specularTextureFlag)\n" +
            "        return texture2D(u_specularTexture, v_specularUV);\n" +
            "    #elif defined(specularColorFlag)\n" +
            "        return u_specularColor;\n" +
            "    #else\n" +
            "        return vec4(0.0);\n" +
            "    #endif\n" +
            "}\n" +
            // Shininess runs from 0 (matt) to 1 (mirror); roughness is its complement, kept above
            // zero for the models that divide by it.
            "float getRoughness() {\n" +
            "    #ifdef shininessFlag\n" +
            "        float shininess = u_shininess;\n" +
            "    #else\n" +
            "        float shininess = 0.5;\n" +
            "    #endif\n" +
            "    #ifdef shininessTextureFlag\n" +
            "        shininess *= texture2D(u_shininessTexture, v_shininessUV).r;\n" +
            "    #endif\n" +
            "    return clamp(1.0 - shininess, 0.01, 1.0);\n" +
            "}\n" +
            "vec3 getEmissive() {\n" +
            "    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)\n" +
            "        return texture2D(u_emissiveTexture, v_emissiveUV).rgb * u_emissiveColor.rgb;\n" +
            "    #elif defined(emissiveTextureFlag)\n" +
            "        return texture2D(u_emissiveTexture, v_emissiveUV).rgb;\n" +
            "    #elif defined(emissiveColorFlag)\n" +
            "        return u_emissiveColor.rgb;\n" +
            "    #else\n" +
            "        return vec3(0.0);\n" +
            "    #endif\n" +
            "}\n" +
            "vec3 getOcclusion() {\n" +
            "    #ifdef ambientTextureFlag\n" +
            "        return texture2D(u_ambientTexture, v_ambientUV).rgb;\n" +
            "    #else\n" +
            "        return vec3(1.0);\n" +
            "    #endif\n" +
            "}\n" +
            // The reflection map is a sphere map: the view reflected on N, in camera space, picks
            // the texel.
            "vec4 getReflection(vec3 V, vec3 N) {\n" +
            "    #ifdef reflectionTextureFlag\n" +
            "        vec3 R = reflect(-V, N);\n" +
            "        vec3 r = vec3(dot(R, u_cameraRight), dot(R, u_cameraUp), -dot(R, u_cameraDirection));\n" +
            "        float m = 2.0 * sqrt(r.x * r.x + r.y * r.y + (r.z + 1.0) * (r.z + 1.0));\n" +
            "        vec4 reflection = texture2D(u_reflectionTexture, vec2(0.5 + r.x / m, 0.5 - r.y / m));\n" +
            "        #ifdef reflectionColorFlag\n" +
            "            reflection.rgb *= u_reflectionColor.rgb;\n" +
            "        #endif\n" +
            "        return reflection;\n" +
            "    #else\n" +
            "        return vec4(0.0);\n" +
            "    #endif\n" +
            "}\n";

    /** The normal of the fragment, bent by the normal and bump maps when the material has them. */
    private static final String NORMAL_FUNCTION =
            "vec3 getNormal() {\n" +
            "    vec3 normal = normalize(v_normal);\n" +
            "    #if defined(normalTextureFlag) || defined(bumpTextureFlag)\n" +
            "        #ifdef tangentFlag\n" +
            "            vec3 T = normalize(v_tangent - dot(v_tangent, normal) * normal);\n" +
            "        #else\n" +
            "            vec3 up = abs(normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n" +
            "            vec3 T = normalize(cross(up, normal));\n" +
            "        #endif\n" +
            "        mat3 tsb = mat3(T, cross(normal, T), normal);\n" +
            "        #ifdef normalTextureFlag\n" +
            "            normal = normalize(tsb * (texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0));\n" +
            "        #endif\n" +
            "        #ifdef bumpTextureFlag\n" +
            "            vec3 B2 = normalize(cross(normal, T));\n" +
            "            tsb = mat3(normalize(cross(B2, normal)), B2, normal);\n" +
            "            normal = normalize(tsb * (texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0));\n" +
            "        #endif\n" +
            "    #endif\n" +
            "    return normal;\n" +
            "}\n";

    /** Sets V, L, H and the dot products for N, then the material values the specular block reads. */
    private static final String SHADING_SETUP =
            "    vec3 V = normalize(u_cameraPosition.xyz - v_position);\n" +
            // A face seen from behind is lit as its front.
            "    N = faceforward(N, -V, v_normal);\n" +
            "    vec3 L = keyLightDirection(V);\n" +
            "    vec3 H = normalize(L + V);\n" +
            "    float NdL = max(dot(N, L), 0.0);\n" +
            "    float NdV = max(dot(N, V), 0.0005);\n" +
            "    float NdH = max(dot(N, H), 0.0);\n" +
            "    float VdH = max(dot(V, H), 0.0);\n" +
            "    vec4 diffuse = getDiffuse();\n" +
            "    float alpha = diffuse.a * u_opacity;\n" +
            "    #ifdef alphaMaskFlag\n" +
            "        alpha *= texture2D(u_alphaMask, v_alphaMaskUV).a;\n" +
            "    #endif\n" +
            "    float roughness = getRoughness();\n" +
            "    float linRou = roughness * roughness;\n" +
            "    vec4 specular = getSpecular();\n" +
            "    vec4 specularTerm = vec4(0.0);\n";

    /** Lights the diffuse colour with diffuseLight, adds the specular and emissive parts, grades and writes. */
    private static final String SHADING_END =
            "    vec3 light = u_luminosity + (vec3(1.0) - u_luminosity) * diffuseLight;\n" +
            "    vec3 color = diffuse.rgb * light * getOcclusion() + specularTerm.rgb + getEmissive();\n" +
            "    vec3 intensity = vec3(dot(color, vec3(0.2125, 0.7154, 0.0721)));\n" +
            "    color = mix(intensity, color, u_saturation);\n" +
            "    color = mix(vec3(0.5), color, u_contrast);\n" +
            "    #ifdef alphaTestFlag\n" +
            "        if (alpha < u_alphaTest)\n" +
            "            discard;\n" +
            "    #endif\n" +
            "    #ifndef blendedFlag\n" +
            "        alpha = 1.0;\n" +
            "    #endif\n" +
            "    gl_FragColor = clamp(vec4(color, alpha), 0.0, 1.0);\n" +
            "}\n";

    /** The vertex shader of MEDIUM and HIGH: world position, normal, tangent and texture coordinates. */
    public static String vertexShaderSource() {
        return PRECISION + VERTEX_INPUTS +
                "#ifdef normalTextureFlag\n" +
                "    uniform vec4 u_normalUVTransform;\n" +
                "#endif\n" +
                "#ifdef bumpTextureFlag\n" +
                "    uniform vec4 u_secondNormalUVTransform;\n" +
                "#endif\n" +
                VARYINGS +
                // Rotation around an axis (Rodrigues), for the tangent of rotated textures.
                "mat3 rotationMatrix(vec3 axis, float angle) {\n" +
                "    axis = normalize(axis);\n" +
                "    float s = sin(angle);\n" +
                "    float c = cos(angle);\n" +
                "    float oc = 1.0 - c;\n" +
                "    return mat3(oc * axis.x * axis.x + c, oc * axis.x * axis.y - axis.z * s, oc * axis.z * axis.x + axis.y * s,\n" +
                "                oc * axis.x * axis.y + axis.z * s, oc * axis.y * axis.y + c, oc * axis.y * axis.z - axis.x * s,\n" +
                "                oc * axis.z * axis.x - axis.y * s, oc * axis.y * axis.z + axis.x * s, oc * axis.z * axis.z + c);\n" +
                "}\n" +
                "void main() {\n" +
                VERTEX_UV_SETUP +
                TextureShaderSnippets.NORMAL_UV +
                TextureShaderSnippets.BUMP_UV +
                "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);\n" +
                "    v_position = worldPos.xyz;\n" +
                "    v_normal = u_normalMatrix * a_normal;\n" +
                "    #ifdef tangentFlag\n" +
                "        #ifdef textureRotationFlag\n" +
                "            v_tangent = u_normalMatrix * rotationMatrix(a_normal, u_tangentRotation) * a_tangent;\n" +
                "        #else\n" +
                "            v_tangent = u_normalMatrix * a_tangent;\n" +
                "        #endif\n" +
                "    #endif\n" +
                "    gl_Position = u_projViewTrans * worldPos;\n" +
                "}\n";
    }

    /** The vertex shader of LOW: as the other one without normal maps, plus the diffuse light of the vertex. */
    public static String lowVertexShaderSource() {
        return PRECISION + VERTEX_INPUTS +
                "uniform vec4 u_cameraPosition;\n" +
                "uniform vec3 u_cameraUp;\n" +
                LOW_VARYINGS +
                KEY_LIGHT +
                "void main() {\n" +
                VERTEX_UV_SETUP +
                "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);\n" +
                "    v_position = worldPos.xyz;\n" +
                "    v_normal = normalize(u_normalMatrix * a_normal);\n" +
                "    vec3 V = normalize(u_cameraPosition.xyz - worldPos.xyz);\n" +
                "    vec3 N = faceforward(v_normal, -V, v_normal);\n" +
                "    v_diffuseLight = max(dot(N, keyLightDirection(V)), 0.0);\n" +
                "    gl_Position = u_projViewTrans * worldPos;\n" +
                "}\n";
    }

    /**
     * The fragment shader of MEDIUM and HIGH: functions go before main, specular runs in main
     * after the lighting values are set.
     */
    public static String fragmentShader(final String functions, final String specular) {
        return PRECISION + FRAGMENT_UNIFORMS + NORMAL_MAP_UNIFORMS + VARYINGS +
                KEY_LIGHT + MATERIAL_FUNCTIONS + NORMAL_FUNCTION +
                functions +
                "void main() {\n" +
                "    vec3 N = getNormal();\n" +
                SHADING_SETUP +
                specular +
                "    float diffuseLight = NdL;\n" +
                SHADING_END;
    }

    /** The fragment shader of LOW: the diffuse light comes from the vertices, N from the geometry. */
    public static String lowFragmentShader(final String functions, final String specular) {
        return PRECISION + FRAGMENT_UNIFORMS + LOW_VARYINGS +
                KEY_LIGHT + MATERIAL_FUNCTIONS +
                functions +
                "void main() {\n" +
                "    vec3 N = normalize(v_normal);\n" +
                SHADING_SETUP +
                specular +
                "    float diffuseLight = v_diffuseLight;\n" +
                SHADING_END;
    }
}
