/*
 * Holds a GLSL source prefix that declares the varyings shared between vertex and fragment
 * shaders, built once when the class loads. Position and normal varyings are always declared. The
 * tangent and each texture's UV varying are declared only when the matching flag is defined in the
 * shader's preprocessor prefix, so a shader carries a varying only if it defines that flag. The
 * falloff texture binding's transform declaration is appended after the flagged block.
 */
package app.shader3;

import app.model.loader.ModelHelpers;

import shader2.TextureBinding;

public final class ShaderPrefixes {

  public static final String varyingDeclarations;

  static {
    // The bumpTextureFlag guard declares v_secondNormalUV rather than a bump-named varying, so
    // shader code reading those coordinates must use that name; appending after the last endif
    // keeps the falloff declaration outside every conditional.
    varyingDeclarations =
        ModelHelpers.newBuilderFrom(
            "varying vec3 v_position;                      \nvarying vec3 v_normal;                          \n#ifdef tangentFlag                                                                 \n    varying vec3 v_tangent;                                                        \n#endif                                                                             \n#ifdef diffuseTextureFlag                                                          \n    varying vec2 v_diffuseUV;                                                      \n#endif                                                                             \n#ifdef  metallicRoughnessTextureFlag                                               \n    varying vec2 v_metallicRoughnessUV;                                            \n#endif                                                                             \n#ifdef normalTextureFlag                                                           \n    varying vec2 v_normalUV;                                                       \n#endif                                                                             \n#ifdef bumpTextureFlag                                                     \n    varying vec2 v_secondNormalUV;                                                 \n#endif                                                                             \n#ifdef ambientTextureFlag                                                          \n    varying vec2 v_ambientUV;                                                      \n#endif                                                                             \n#ifdef emissiveTextureFlag                                                         \n    varying vec2 v_emissiveUV;                                                     \n#endif                                                                             \n#ifdef  atlasTextureFlag                                               \n    varying vec2 v_atlasUV;                                            \n#endif                                                                             \n")
            .append(TextureBinding.FALLOFF.transformVar.declaration).toString();
  }
}
