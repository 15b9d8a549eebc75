/*
 * Uniform setter that binds the cubemap descriptor of one environment layer, chosen by a fixed
 * index, and points the sampler uniform at it. userData must be a ShaderRenderer.RenderUserData.
 * PbrShader registers one for each u_iblLight.envTexture[index].
 */
package shader;

import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.ModeSwitchPass;
import render.ShaderRenderer;

public final class EnvTextureSetter extends ModeSwitchPass {

  public final int index;

  public EnvTextureSetter(final int index) {
    super(1);
    this.index = index;
  }

  @Override
  public final void render(
    final InnerBaseShader shader,
    final int uniformIndex,
    final Renderable renderable,
    final Attributes combinedAttributes
  ) {
    final TextureDescriptor<Cubemap> texture =
      ((ShaderRenderer.RenderUserData) renderable.userData).node.getLayer(this.index).descriptor;
    // The binder returns the texture unit it used, and that unit number is the value a sampler
    // uniform takes, so the bind has to happen before the uniform is set.
    shader.set(
        uniformIndex,
        shader.context.textureBinder.bind(
          texture
        )
      );
  }
}
