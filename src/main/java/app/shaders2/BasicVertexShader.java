/*
 * Assembles the GLSL source of a vertex shader that outputs world-space position and normal, plus
 * a tangent when tangentFlag is defined. A fixed header holds the precision line, attributes,
 * uniforms, varyings and the opening of main. The TextureShaderSnippets pieces for texture
 * coordinates and the diffuse, specular, normal, bump and ambient UVs are appended to that builder
 * in this order. SharedHelpers.appendAndGet then combines the builder with the alpha-mask snippet
 * and the closing body to give the source string. Each #ifdef block compiles only when its flag
 * macro is defined ahead of this text.
 */
package app.shaders2;

import android.support.v4.media.session.SharedHelpers;
import app.model.loader.ModelHelpers;
import app.shader2.TextureShaderSnippets;

/**
 * The header always declares position, normal and tangent attributes, ten texture-coordinate
 * attributes (a_texCoord0 to a_texCoord9) and five matrix uniforms; everything else depends on
 * flags. The precision line sits under GL_ES because OpenGL ES compilers define that macro and
 * need a default float precision, while desktop GLSL does not. The diffuse, specular, normal, bump
 * and alpha-mask flags each declare a vec4 UV transform uniform and a matching vec2 varying.
 * ambientTextureFlag declares only a varying, and textureRotationFlag adds a mat3 rotation and a
 * float tangent rotation.
 */
public final class BasicVertexShader {
  /**
   * The source is built once, when the class initialises, because it is a static final field. The
   * body computes worldPos as u_worldTrans applied to a_position with w = 1, stores its xyz in
   * v_position and multiplies it by u_projViewTrans for gl_Position. For example, a_position (1,
   * 0, 0) under a translation by (0, 2, 0) gives worldPos (1, 2, 0, 1). v_normal, and v_tangent
   * under tangentFlag, are the normal matrix times the raw attribute, with no normalisation in
   * this stage. The closing brace of main comes last in the body text.
   */
  public static final String source =
      SharedHelpers.appendAndGet(ModelHelpers.newBuilderFrom(
          "#ifdef GL_ES                                                                       \n" +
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
          "void main() {                                                          \n")
          .append(TextureShaderSnippets.TEXCOORD_DECLARATIONS)
          .append(TextureShaderSnippets.DIFFUSE_UV)
          .append(TextureShaderSnippets.SPECULAR_UV)
          .append(TextureShaderSnippets.NORMAL_UV)
          .append(TextureShaderSnippets.BUMP_UV)
          .append(TextureShaderSnippets.AMBIENT_UV),
          TextureShaderSnippets.ALPHA_MASK_UV,

                                                            "                                                                       \n" +
                                                            "    // world space position                                            \n" +
                                                            "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);              \n" +
                                                            "    v_position = worldPos.xyz;                                         \n" +
                                                            "                                                                       \n" +
                                                            "    // world space normals                                             \n" +
                                                            "    v_normal = u_normalMatrix * a_normal;                              \n" +
                                                            "    #if defined(tangentFlag)                                           \n" +
         "        v_tangent = u_normalMatrix * a_tangent;                        \n" +
         "    #endif                                                             \n" +
         "                                                                       \n" +
         "    // finish                                                          \n" +
         "    gl_Position = u_projViewTrans * worldPos;                          \n" +
         "    }");
}
