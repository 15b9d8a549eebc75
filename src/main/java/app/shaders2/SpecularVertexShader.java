/*
 * Assembles the GLSL source of a vertex shader that passes world-space position, normal and (under
 * tangentFlag) tangent, along with a per-vertex light colour in v_lightColor.rgb and a fresnel
 * term in its alpha. The fixed header declares the attributes, matrix and camera uniforms,
 * optional emissive, specular-colour and shininess uniforms, and UV transforms and varyings per
 * texture flag, ending at the opening of main. The TextureShaderSnippets pieces for texture
 * coordinates and the diffuse, specular, normal, bump and ambient UVs follow in that order.
 * SharedHelpers.appendAndGet adds the alpha-mask snippet and the body to give the source string.
 */
package app.shaders2;

import android.support.v4.media.session.SharedHelpers;
import app.model.loader.ModelHelpers;
import app.shader2.TextureShaderSnippets;

/**
 * Light is computed from v_normal, which is the normal matrix times a_normal with no
 * normalisation: light = (dot(v_normal, (0, 1, 0)) + 2.5) * 0.25. For a unit up-facing normal this
 * is 0.875, and for a down-facing one 0.375. If the normal matrix scales normals, the value scales
 * with it; an up normal of length 2 gives 1.125. Under emissiveColorFlag, the emissive rgb is
 * added, and max(..., 0) clamps negative channels before the result goes to v_lightColor.rgb.
 */
public final class SpecularVertexShader {
  /**
   * v_lightColor.a is first set to 0, so it has a defined value when reflectionTextureFlag is off.
   * With the flag on, it is overwritten by max(0, dot(direction to camera, v_normal)): 1 for a
   * unit normal facing the camera, and 0 when edge-on or facing away. That value is scaled by 1 -
   * u_shininess when both HBMModelFlag and shininessFlag are defined, so shininess 0.25 turns 1
   * into 0.75. Unlike the lighting-only variant, no sphere-map coordinates are produced here.
   * gl_Position is u_projViewTrans times the world position.
   */
  public static final String source =
                                         SharedHelpers.appendAndGet(ModelHelpers.newBuilderFrom("#ifdef GL_ES                                                                       \n" +
                                                                                "    precision highp float;                                                         \n" +
                                                                                "#endif                                                                             \n" +
    "attribute vec3 a_position;                                                         \n" +
    "attribute vec3 a_normal;                                                           \n" +
    "attribute vec3 a_tangent;                                                          \n" +
    "attribute vec2 a_texCoord0;                                                        \n" +
    "attribute vec2 a_texCoord1;                                                        \n" +
    "attribute vec2 a_texCoord2;                                                        \n" +
    "attribute vec2 a_texCoord3;                                                        \n" +
    "attribute vec2 a_texCoord4;                                                        \n" +
    "attribute vec2 a_texCoord5;                                                        \n" +
    "attribute vec2 a_texCoord6;                                                        \n" +
    "attribute vec2 a_texCoord7;                                                        \n" +
    "attribute vec2 a_texCoord8;                                                        \n" +
    "attribute vec2 a_texCoord9;                                                        \n" +
    "uniform mat4 u_worldTrans;                                                         \n" +
    "uniform mat4 u_projViewTrans;                                                      \n" +
    "uniform mat4 u_viewTrans;                                                          \n" +
    "uniform mat4 u_viewWorldTrans;                                                     \n" +
    "uniform mat3 u_normalMatrix;                                                       \n" +
    "#ifdef emissiveColorFlag                                                           \n" +
    "    uniform vec4 u_emissiveColor;                                                  \n" +
    "#endif                                                                             \n" +
    "#ifdef specularColorFlag                                                           \n" +
    "    uniform vec4 u_specularColor;                                                  \n" +
    "#endif                                                                             \n" +
    "#ifdef shininessFlag                                                               \n" +
    "    uniform float u_shininess;                                                     \n" +
    "#endif                                                                             \n" +
    "uniform vec4 u_cameraPosition;          \n" +
    "uniform vec3 u_cameraDirection;        \n" +
    "uniform vec3 u_cameraUp;                      \n" +
    "uniform vec3 u_cameraRight;                \n" +
    "#ifdef textureRotationFlag                                                         \n" +
    "   uniform mat3 u_textureRotation;                                         \n" +
    "   uniform float u_tangentRotation;                                        \n" +
    "#endif                                                                     \n" +
    "#ifdef diffuseTextureFlag                                                          \n" +
    "    uniform vec4 u_diffuseUVTransform;                                             \n" +
    "#endif                                                                             \n" +
    "#ifdef specularTextureFlag                                                         \n" +
    "    uniform vec4 u_specularUVTransform;                                            \n" +
    "#endif                                                                             \n" +
    "#ifdef normalTextureFlag                                                           \n" +
    "    uniform vec4 u_normalUVTransform;                                              \n" +
    "#endif                                                                             \n" +
    "#ifdef bumpTextureFlag                                                     \n" +
    "    uniform vec4 u_secondNormalUVTransform;                                \n" +
    "#endif                                                                     \n" +
    "#ifdef alphaMaskFlag                                                               \n" +
    "    uniform vec4 u_alphaMaskUVTransform;                                           \n" +
    "#endif                                                                             \n" +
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
    "void main(){                                                               \n")
                                                                                          .append(TextureShaderSnippets.TEXCOORD_DECLARATIONS)
                                                                                          .append(TextureShaderSnippets.DIFFUSE_UV)
                                                                                          .append(TextureShaderSnippets.SPECULAR_UV)
                                                                                          .append(TextureShaderSnippets.NORMAL_UV)
                                                                                          .append(TextureShaderSnippets.BUMP_UV)
                                                                                          .append(TextureShaderSnippets.AMBIENT_UV),
          TextureShaderSnippets.ALPHA_MASK_UV,
                                                                                "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                  \n" +
                                                                                "    v_position = worldPos.xyz;                                             \n" +
                                                                                "    v_normal = u_normalMatrix * a_normal;                                  \n" +
                                                                                "    #if defined(tangentFlag)                                               \n" +
         "        v_tangent = u_normalMatrix * a_tangent;                            \n" +
         "    #endif                                                                 \n" +
         "    float light = (dot(v_normal, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;       \n" +

                                                                                                                "    vec3 lightColor = vec3(light, light, light);                           \n" +
                                                                                                                "    #ifdef emissiveColorFlag                                               \n" +
         "        lightColor += u_emissiveColor.xyz;                                 \n" +
         "    #endif                                                                 \n" +
         "    v_lightColor.rgb = max(lightColor, 0.0);                               \n" +
         "    v_lightColor.a = 0.0;                                                  \n" +
         "    #ifdef reflectionTextureFlag                                           \n" +
                                                                                                                                           "        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);      \n" +
                                                                                                                                           "        float fresnel = max(0.0, dot(camDir, v_normal));                   \n" +
                                                                                                                                           "        #if defined(HBMModelFlag) && defined(shininessFlag)                \n" +
         "            fresnel *= (1.0 - u_shininess);                                \n" +
         "        #endif                                                             \n" +
         "        v_lightColor.a = fresnel;                                          \n" +
         "    #endif                                                                 \n" +
         "    gl_Position = u_projViewTrans * worldPos;                              \n" +
         "}                                                                          \n");
}
