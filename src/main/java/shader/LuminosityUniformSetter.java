/*
 * Sets a three-component uniform from a base color. Materials with shade version 30 or higher use
 * the shared default ambient color, and others use the engine's default color. While the engine
 * manager's dirtyFlag is set, the engine scale is added to every channel.
 */
package shader;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.engine.EngineManager;
import app.render.shader.ModeSwitchPass;
import material.ShadeVersionAttribute;

public final class LuminosityUniformSetter extends ModeSwitchPass {
    @Override
    public final void render(final InnerBaseShader shader, final int location, final Renderable renderer,  Attributes a) {
        // With dirtyFlag set and scale 0.1, a version-30 material gets 0.25 + 0.1 = 0.35 in each
        // channel. With the flag clear, the base color passes through unchanged.
        if (EngineManager.getInstance().dirtyFlag) {
            final float luminosity = EngineManager.getInstance().scale;
            // The threshold of 30 is the same one the contrast and saturation setters test, so all
            // three tone uniforms switch together.
            if (a.has(ShadeVersionAttribute.shadeVersionId)
                    && ((IntAttribute) a.get(ShadeVersionAttribute.shadeVersionId)).value >= 30) {
                shader.set(location, MaterialShader.defaultAmbientColor.x + luminosity,
                        MaterialShader.defaultAmbientColor.y + luminosity,
                        MaterialShader.defaultAmbientColor.z + luminosity);
            } else {

                shader.set(location, EngineManager.getDefaultColor().x + luminosity, EngineManager.getDefaultColor().y + luminosity, EngineManager.getDefaultColor().z + luminosity);
            }
        } else {

            if (a.has(ShadeVersionAttribute.shadeVersionId)
                    && ((IntAttribute) a.get(ShadeVersionAttribute.shadeVersionId)).value >= 30) {
                shader.set(location, MaterialShader.defaultAmbientColor.x, MaterialShader.defaultAmbientColor.y,
                        MaterialShader.defaultAmbientColor.z);
            } else {

                shader.set(location, EngineManager.getDefaultColor().x, EngineManager.getDefaultColor().y, EngineManager.getDefaultColor().z);
            }
        }
    }

    public LuminosityUniformSetter() {
        super(1);
    }
}
