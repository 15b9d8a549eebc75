/*
 * Supplies one float uniform per renderable. Materials with a shade version attribute of 30 or
 * higher get a fixed value, and all others get the engine manager's minZoom field.
 */
package shader;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.engine.EngineManager;
import app.render.shader.ModeSwitchPass;
import material.ShadeVersionAttribute;

public final class ContrastUniformSetter extends ModeSwitchPass {
    @Override
    public final void render(final InnerBaseShader shader, final int location, final Renderable renderer,
                        Attributes a) {
        // has() must come first because it guards the IntAttribute cast, so a material with no
        // shade version goes to the else branch.
        if (a.has(ShadeVersionAttribute.shadeVersionId)
                && ((IntAttribute) a.get(ShadeVersionAttribute.shadeVersionId)).value >= 30) {
            // The underscore is only a digit separator, so 135 / 100F gives 1.35f in float
            // arithmetic.
            shader.set(location, 1_35/100F);
        } else {
            shader.set(location, EngineManager.getInstance().minZoom);
        }
    }

    public ContrastUniformSetter() {
        super(1);
    }
}
