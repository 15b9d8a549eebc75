/*
 * Shader for PBR materials of one shade version. The constructor fixes that version from the
 * material, and canRender accepts only PBR materials whose version matches. buildDefines counts
 * texture attributes into lutTextureCount to decide whether the LUT texture is used, then emits
 * version, texture and material flags. configure repeats that LUT test on the same field, so the
 * uniforms it registers match the defines. It also registers image-based-light setters for three
 * spherical-harmonic entries and three environment layers. render uploads point and directional
 * light arrays on every draw before passing the work to the base class.
 */
package shader;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.StringBuilder;

import material.GltfMaterial;
import light.LightSet;
import app.render.material.PbrUniformRegistry;
import app.render.scene.SceneRenderer;
import app.render.shader.RenderableFilter;
import app.render.shader.ShaderSpec;
import material.FloatSource;
import material.ShadeTypeAttribute;
import material.ShadeVersionAttribute;
import material.TextureSource;
import render.ShaderRenderer;
import render.SimpleTextureBinder;

public final class PbrShader extends MaterialShader {

  public static final class PbrProvider implements ShaderFactory.Creator {

    @Override
    public final MaterialShader create(
      final Renderable renderable,
      final ShaderSpec spec
    ) {
      return new PbrShader(renderable, spec);
    }
  }

  /**
   * One filter instance is shared by every PbrShader to register the LUT sampler uniform.
   */
  public static final RenderableFilter LUT_UNIFORM = new RenderableFilter(
    "u_iblLight.lutTexture"
  );

  public final int shaderVersion;

  /**
   * Filled by buildDefines and read by configure, so configure's LUT test sees the count that
   * buildDefines has built up.
   */
  public int lutTextureCount;

  {
    lutTextureCount = 0;
  }

  private PbrShader(
    final Renderable renderable,
    final ShaderSpec spec
  ) {
    super(renderable, spec);
    final IntAttribute attribute =
      (ShadeVersionAttribute) renderable.material.get(
        ShadeVersionAttribute.shadeVersionId
      );
    // Materials without a version attribute are treated as version 0.
    this.shaderVersion = attribute != null ? attribute.value : 0;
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

    // First count the texture attributes
    for (final Attribute a : combinedAttributes) {
      // This counting pass runs before any define is written, so the LUT decision is known in full
      // before the main loop.
      if (TextureAttribute.is(a.type)) lutTextureCount++;
    }
    // With 8 units, 3 textures still pass because 3 <= 4, while 6 textures fail and no define is
    // written; with 16 units the LUT is always used.
    if (
      SimpleTextureBinder.maxTextureUnits > 8 ||
      lutTextureCount <= 4
    ) result.append("#define useLutTexture\n");

    for (final Attribute att : combinedAttributes) {
      if (att.type == ShadeVersionAttribute.shadeVersionId) {
        final IntAttribute version = (ShadeVersionAttribute) att;
        // The thresholds stack: version 21 emits both defines, 15 emits only SHADER_VERSION_10,
        // and 9 emits neither.
        if (version.value >= 10) result.append("#define SHADER_VERSION_10\n");
        if (version.value >= 21) result.append("#define SHADER_VERSION_21\n");
      }
      if (att.type == BlendingAttribute.Type) result.append(
        "#define blendedFlag\n"
      );
      // Each texture gives <alias>Flag and <alias>TexCoord<uvIndex>, for example "baseFlag" and
      // "baseTexCoord1" for alias "base" on UV set 1.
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
      if (att.type == ColorAttribute.Diffuse) result.append(
        "#define diffuseColorFlag\n"
      );
      if (att.type == ColorAttribute.Emissive) result.append(
        "#define emissiveColorFlag\n"
      );
      if (att.type == FloatSource.roughnessId) result.append(
        "#define roughnessFlag\n"
      );
      if (att.type == FloatSource.metallicId) result.append(
        "#define metallicFlag\n"
      );
      if (att.type == FloatAttribute.AlphaTest) result.append(
        "#define alphaTestFlag\n"
      );
    }
    return super.buildDefines(renderable, key) + result;
  }

  @Override
  public final boolean canRender(final Renderable renderable) {
    final ShadeTypeAttribute st = (ShadeTypeAttribute) renderable.material.get(
      ShadeTypeAttribute.shadeTypeId
    );
    final IntAttribute sv = (IntAttribute) renderable.material.get(
      ShadeVersionAttribute.shadeVersionId
    );
    // An absent version reads as 0, as in the constructor, so a shader built for an unversioned
    // material accepts only unversioned ones.
    final int value = sv != null ? sv.value : 0;
    return (
      st != null &&
      st.shadeValue == GltfMaterial.ShadingModel.PBR &&
      value == shaderVersion &&
      super.canRender(renderable)
    );
  }

  @Override
  public final void configure(
    final Renderable renderable,
    final ShaderSpec key,
    final ShaderProgram program
  ) {
    super.configure(renderable, key, program);
    // PBR material uniforms are registered once the base setup is done, followed by the
    // image-based-light setters.
    new PbrUniformRegistry(this).registerUniforms();
    // Three separate uniform names, diffuseSH[0] to [2], each get a setter that reads the matching
    // transforms entry.
    for (int index = 0; index < 3; index++) {
      this.register(
          new RenderableFilter("u_iblLight.diffuseSH[" + index + "]"),
          new DiffuseShSetter(index)
        );
    }
    // Same condition as the useLutTexture define
    if (
      SimpleTextureBinder.maxTextureUnits > 8 ||
      lutTextureCount <= 4
    ) {
      register(PbrShader.LUT_UNIFORM, new LutTextureSetter());
    }
    // Each of the three environment layers gets three uniforms: cubemap, offsets from the layer
    // bias and coefficients from the layer scale.
    for (int index = 0; index < 3; index++) {
      this.register(
          new RenderableFilter("u_iblLight.envTexture[" + index + "]"),
          new EnvTextureSetter(index)
        );
      this.register(
          new RenderableFilter("u_iblLight.envOffsets[" + index + "]"),
          new EnvOffsetSetter(index)
        );
      this.register(
          new RenderableFilter("u_iblLight.envCoeffs[" + index + "]"),
          new EnvCoeffSetter(index)
        );
    }
  }

  @Override
  public final void render(
    final Renderable renderable,
    final Attributes combinedAttributes
  ) {
    final ShaderRenderer.RenderUserData userData =
      (ShaderRenderer.RenderUserData) renderable.userData;
    final SceneRenderer scene = userData.node;

    // Every entry of scene.passes is cast to a point light, so that list must hold only
    // PonctualLight objects; the count uniform tells the shader how many array slots are filled.
    this.program.setUniformi("u_nbPonctualLight", scene.passes.size);
    for (int index = 0; index < scene.passes.size; index++) {
      final LightSet.PonctualLight light = (LightSet.PonctualLight) scene.passes.get(index);
      this.program.setUniformf(
          ("u_ponctualLight[" + index + "].color"),
          light.color.r,
          light.color.g,
          light.color.b
        );

      this.program.setUniformf(
          ("u_ponctualLight[" + index + "].position"),
          light.position.x,
          light.position.y,
          light.position.z
        );

      // The boolean is sent as a float, 1 for true and 0 for false.
      this.program.setUniformf(
          ("u_ponctualLight[" + index + "].followCamera"),
          light.followCamera ? 1f : 0f
        );
    }

    // Every entry of scene.events is cast to a directional light and uploaded the same way as the
    // point lights.
    this.program.setUniformi("u_nbDirectionalLight", scene.events.size);
    for (int index = 0; index < scene.events.size; index++) {
      final LightSet.DirectionalLight light = (LightSet.DirectionalLight) scene.events.get(index);
      this.program.setUniformf(
          ("u_directionalLight[" + index + "].color"),
          light.color.r,
          light.color.g,
          light.color.b
        );
      this.program.setUniformf(
          ("u_directionalLight[" + index + "].direction"),
          light.direction.x,
          light.direction.y,
          light.direction.z
        );
      this.program.setUniformf(
          ("u_directionalLight[" + index + "].followCamera"),
          light.followCamera ? 1f : 0f
        );
    }

    // Double sided only when face culling is explicitly disabled
    final IntAttribute culling = ((IntAttribute) combinedAttributes.get(
      IntAttribute.CullFace
    ));
    // An absent CullFace or any non-zero value sends 0, and only an explicit value of 0 marks the
    // surface as double sided with 1.
    this.program.setUniformf(
        "u_isDoubleSided",
        culling == null || culling.value != 0 ? 0f : 1f
      );

    // The light and culling uniforms are set before the base render, so they are in place for the
    // draw.
    super.render(renderable, combinedAttributes);
  }
}
