/*
 * Generates the shader pieces for sampling one optional texture: a sampler uniform, a vec4
 * UV-transform uniform and a vec2 varying. Each is wrapped in an ifdef on a flag built from the
 * alias. A getter function then samples through an atlas lookup. The constructor order matters,
 * since the getter body reads the three ShaderUniform fields assigned before it.
 */
package shader2;

import app.model.loader.ModelHelpers;
import app.util.ApiMapping;
import app.shader2.TextureShaderSnippets;

public enum TextureBinding {
   FALLOFF("falloffTexture");

   private final String alias;
   public final ShaderUniform texture;
   public final ShaderUniform transform;
   public final ShaderUniform transformVar;
   public final ShaderEntryPoint getter;

   private TextureBinding(String alias) {
      String flagName = ApiMapping.concat(alias, "Flag");
      this.alias = alias;
      // Names are plain concatenation, so FALLOFF gets u_falloffTexture and
      // u_falloffTextureUVTransform.
      this.texture = ShaderUniform.createUniform("sampler2D", "u_" + alias, flagName);
      this.transform = ShaderUniform.createUniform("vec4", "u_" + alias + "UVTransform", flagName);
      String varyingName = ModelHelpers.concat("v_", alias, "UVTransform");
      this.transformVar = new ShaderUniform(varyingName, flagName, android.support.v4.media.session.SharedHelpers.ifdefBlock(flagName, ("varying " + "vec2" + " " + varyingName + ";\n"), null));
      // The ATLAS_TRANSFORM guard lets several bindings emit this prelude while its helpers are
      // defined only once. getTexPosition scales the atlas texture's red channel by the atlas
      // count and clamps the floor of that to a valid slot; with 4 slots, 0.9 gives 3.6 and slot
      // 3, and 1.0 gives 4, clamped to 3.
      this.getter = new ShaderEntryPoint(
         new String[]{
            "#ifndef ATLAS_TRANSFORM                                                                \n#define ATLAS_TRANSFORM                                                        \nuniform float u_nbTextureAtlas;                                                \nfloat getTexPosition() {                                                       \n   #ifdef atlasTextureFlag                                                     \n       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n   #else                                                                       \n       return 0.0;                                                             \n   #endif                                                                      \n}                                                                              \nvec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n   #ifdef atlasTextureFlag                                                     \n       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n   #else                                                                       \n       return texPos;                                                          \n   #endif                                                                      \n}                                                                              \n#endif                                                                         \n"
         },
         ApiMapping.concat("get", alias),
         new String[0],
         this.getTextureGetter()
      );
   }

   /**
    * Appending the ShaderUniform objects writes their names through toString; when the texture
    * flag is undefined, the getter returns opaque black.
    */
   private String getTextureGetter() {
      return ModelHelpers.newBuilderFrom("#if defined(")
         .append(this.texture.flagName)
         .append(")      \n   vec4 value = texture2D(")
         .append(this.texture)
         .append(", getAtlasPosition(")
         .append(this.transformVar)
         .append(", ")
         .append(this.transform)
         .append(", getTexPosition()));          \n#else                                      \n   vec4 value = vec4(vec3(0.0), 1.0);      \n#endif                                     \nreturn value;                              \n")
         .toString();
   }

   /**
    * Passes the alias, the varying name, the transform uniform name and true to the shared snippet
    * helper.
    */
   public String getTransformSetter() {
      return TextureShaderSnippets.uvSnippet(this.alias, this.transformVar.name, this.transform.name, true);
   }
}
