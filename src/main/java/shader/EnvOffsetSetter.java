/*
 * Uniform setter that uploads the bias of one environment layer, chosen by a fixed index, from the
 * renderable's scene node. userData must be a ShaderRenderer.RenderUserData. PbrShader binds it to
 * u_iblLight.envOffsets[index].
 */
package shader;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.ModeSwitchPass;
import render.ShaderRenderer;

public final class EnvOffsetSetter extends ModeSwitchPass {

  public final int index;

  public EnvOffsetSetter(final int index) {
    super(1);
    this.index = index;
  }

  @Override
  public final void render(
    final InnerBaseShader shader,
    final int location,
    final Renderable renderable,
    final Attributes combinedAttributes
  ) {
    final ShaderRenderer.RenderUserData userData =
      (ShaderRenderer.RenderUserData) renderable.userData;
    shader.set(location, userData.node.getLayer(this.index).bias);
  }
}
