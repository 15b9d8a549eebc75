/*
 * Contract for a pass that reports whether it is active and renders one renderable with given
 * attributes.
 */
package app.render.shader;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public interface ShaderPass {

    boolean isActive();

    void render(InnerBaseShader shader, int slot, Renderable renderable, Attributes attributes);

}
