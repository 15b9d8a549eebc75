/*
 * Shader for materials that have no shade type or the DEFAULT one. DefaultProvider builds
 * instances, and canRender decides whether a renderable fits. buildDefines turns the merged
 * material attributes into GLSL #define lines and appends them after the base class's defines.
 * configure finishes the base setup and then registers the material uniforms.
 */
package shader;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.StringBuilder;

import material.GltfMaterial;
import app.render.shader.ShaderSpec;
import material.ShadeTypeAttribute;
import material.TextureSource;
import render.shader.uniform.MaterialUniformRegistrar;

/**
 * Shader for materials without a shade type or with the default shade type.
 */
public final class DefaultShader2 extends MaterialShader {

  public static final class DefaultProvider implements ShaderFactory.Creator {

    @Override
    public final MaterialShader create(
      final Renderable renderable,
      final ShaderSpec spec
    ) {
      return new DefaultShader2(renderable, spec);
    }
  }

  /**
   * Builds the #define prefix for the material's attributes.
   */
  @Override
  public final String buildDefines(
    final Renderable renderable,
    final ShaderSpec key
  ) {
    // Flags come from the merged attribute set, so each attribute the merge yields can switch on a
    // define, not only those on the material itself.
    final Attributes combinedAttributes = this.mergeAttributes(renderable);
    final StringBuilder defineBuilder = new StringBuilder("");

    for (final Attribute att : combinedAttributes) {
      if (att.type == BlendingAttribute.Type) defineBuilder.append(
        "#define blendedFlag\n"
      );
      // Each texture gives two defines built from its alias; for example alias "base" with uvIndex
      // 1 yields "#define baseFlag" and "#define baseTexCoord1".
      if (TextureAttribute.is(att.type)) {
        defineBuilder
          .append("#define ")
          .append(((TextureSource) att).alias)
          .append(
            "Flag\n"
          )
          .append("#define ")
          .append(((TextureSource) att).alias)
          .append("TexCoord")
          .append(
            String.valueOf(((TextureAttribute) att).uvIndex)
          )
          .append("\n");
      }
      // The alpha mask gets fixed names rather than alias-based ones, with its UV set taken from
      // the TextureSource uvIndex.
      if (att.type == (TextureSource.alphaMaskId)) {
        defineBuilder.append(
          "#define alphaMaskFlag\n"
        );
        defineBuilder

          .append("#define alphaMaskTexCoord")

          .append(String.valueOf(((TextureSource) att).uvIndex))

          .append("\n");
      }
      // The flags for diffuse, specular, emissive and reflection colour, shininess and alpha test
      // are plain on/off defines with no value.
      if (att.type == ColorAttribute.Diffuse) defineBuilder.append(
        "#define diffuseColorFlag\n"
      );
      if (att.type == ColorAttribute.Specular) defineBuilder.append(
        "#define specularColorFlag\n"
      );
      if (att.type == ColorAttribute.Emissive) defineBuilder.append(
        "#define emissiveColorFlag\n"
      );
      if (att.type == ColorAttribute.Reflection) defineBuilder.append(
        "#define reflectionColorFlag\n"
      );
      if (att.type == FloatAttribute.Shininess) defineBuilder.append(
        "#define shininessFlag\n"
      );
      if (att.type == FloatAttribute.AlphaTest) defineBuilder.append(
        "#define alphaTestFlag\n"
      );
    }

    final String fromSuper = super.buildDefines(renderable, key);

    // The base class's defines come first and this material's flags follow them.
    return fromSuper + defineBuilder;
  }

  @Override
  public final boolean canRender(final Renderable renderable) {
    // A missing shade type counts as default, so materials that never set one are drawn by this
    // shader when the base check also passes.
    final ShadeTypeAttribute st = (ShadeTypeAttribute) renderable.material.get(
      ShadeTypeAttribute.shadeTypeId
    );
    return (
      (st == null || st.shadeValue == GltfMaterial.ShadingModel.DEFAULT) &&
      super.canRender(renderable)
    );
  }

  @Override
  public final void configure(
    final Renderable renderable,
    final ShaderSpec key,
    final ShaderProgram program
  ) {
    // Base configuration runs before the registrar adds the material uniforms.
    super.configure(renderable, key, program);
    new MaterialUniformRegistrar(this, 0).registerUniforms();
  }

  private DefaultShader2(
    final Renderable renderable,
    final ShaderSpec spec
  ) {
    super(renderable, spec);
  }
}
