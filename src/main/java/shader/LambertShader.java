/*
 * Shader for materials whose shade type is LAMBERT. LambertProvider builds instances, and
 * canRender accepts only materials that set that shade type. buildDefines turns the merged
 * attributes into GLSL #define lines after the base defines. Unlike the default shader it emits no
 * specular, reflection or shininess flags and adds diffuseCoeffFlag. configure registers the
 * material uniforms with 1 where the default shader passes 0.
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
import material.FloatSource;
import material.ShadeTypeAttribute;
import material.TextureSource;
import render.shader.uniform.MaterialUniformRegistrar;

public final class LambertShader extends MaterialShader {

  public static final class LambertProvider implements ShaderFactory.Creator {

    @Override
    public final MaterialShader create(
      final Renderable renderable,
      final ShaderSpec spec
    ) {
      return new LambertShader(renderable, spec);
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
    final Attributes combinedAttributes = this.mergeAttributes(renderable);
    final StringBuilder result = new StringBuilder("");
    for (final Attribute att : combinedAttributes) {
      if (att.type == BlendingAttribute.Type) result.append(
        "#define blendedFlag\n"
      );
      // Each texture gives <alias>Flag and <alias>TexCoord<uvIndex>; for example alias "base" on
      // UV set 0 yields "#define baseFlag" and "#define baseTexCoord0".
      if (TextureAttribute.is(att.type)) result.append("#define ")
        .append(((TextureSource) att).alias)
        .append("Flag\n")
        .append("#define ")
        .append(((TextureSource) att).alias)
        .append("TexCoord")
        .append(String.valueOf(((TextureAttribute) att).uvIndex))
        .append(
          "\n"
        );
      // The alpha mask uses fixed define names, with its UV set read from the TextureSource.
      if (att.type == (TextureSource.alphaMaskId)) {
        result.append(
          "#define alphaMaskFlag\n"
        );
        result.append("#define alphaMaskTexCoord")
          .append(String.valueOf(((TextureSource) att).uvIndex))
          .append("\n");
      }

      if (att.type == ColorAttribute.Diffuse) result.append(
        "#define diffuseColorFlag\n"
      );
      if (att.type == ColorAttribute.Emissive) result.append(
        "#define emissiveColorFlag\n"
      );

      if (att.type == FloatAttribute.AlphaTest) result.append(
        "#define alphaTestFlag\n"
      );
      // diffuseCoeffFlag is the flag found only in this shader's set.
      if (att.type == FloatSource.diffuseCoeffId) result.append(
        "#define diffuseCoeffFlag\n"
      );
    }

    final String fromSuper = super.buildDefines(renderable, key);
    // The base defines lead and this shader's flags follow them.
    return fromSuper + result;
  }

  @Override
  public final boolean canRender(final Renderable renderable) {
    // A missing shade type fails here, so unlabelled materials never reach this shader.
    final ShadeTypeAttribute st = (ShadeTypeAttribute) renderable.material.get(
      ShadeTypeAttribute.shadeTypeId
    );
    return (
      st != null &&
      st.shadeValue == GltfMaterial.ShadingModel.LAMBERT &&
      super.canRender(renderable)
    );
  }

  @Override
  public final void configure(
    final Renderable renderable,
    final ShaderSpec key,
    final ShaderProgram program
  ) {
    // Base configuration runs before the material uniforms are registered.
    super.configure(renderable, key, program);
    new MaterialUniformRegistrar(this, 1).registerUniforms();
  }

  private LambertShader(
    final Renderable renderable,
    final ShaderSpec spec
  ) {
    super(renderable, spec);
  }
}
