/*
 * Uniform setter that uploads one entry of the scene renderer's transforms list for each
 * renderable, picked by an index fixed at construction. renderable.userData must be a
 * ShaderRenderer.RenderUserData. PbrShader registers three of these for u_iblLight.diffuseSH[0] to
 * [2].
 */
package shader;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.scene.SceneRenderer;
import app.render.shader.ModeSwitchPass;
import render.ShaderRenderer;

public final class DiffuseShSetter extends ModeSwitchPass {

  public final int index;

  public DiffuseShSetter(final int index) {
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
    final ShaderRenderer.RenderUserData userData =
      (ShaderRenderer.RenderUserData) renderable.userData;
    final SceneRenderer scene = userData.node;
    // The value is read again from the renderable's own scene on every render call, so different
    // scenes get their own values.
    shader.set(uniformIndex, scene.transforms.get(this.index));
  }
}
