/*
 * Uniform setter that binds the texture descriptor held in the renderable's scene node context and
 * uploads the returned texture unit to the sampler uniform. userData must be a
 * ShaderRenderer.RenderUserData. PbrShader registers it for u_iblLight.lutTexture only when its
 * LUT condition holds.
 */
package shader;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.ModeSwitchPass;
import render.ShaderRenderer;

public final class LutTextureSetter extends ModeSwitchPass {

  public LutTextureSetter() {
    super(1);
  }

  @Override
  public final void render(
    final InnerBaseShader shader,
    final int uniformIndex,
    final Renderable renderable,
    final Attributes combinedAttributes
  ) {
    final ShaderRenderer.RenderUserData userData =
      (ShaderRenderer.RenderUserData) renderable.userData;
    shader.set(
        uniformIndex,
        shader.context.textureBinder.bind(userData.node.context.descriptor)
      );
  }
}
