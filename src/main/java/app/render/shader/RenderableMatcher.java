/*
 * Single test deciding whether a libGDX Renderable is accepted.
 */
package app.render.shader;

import com.badlogic.gdx.graphics.g3d.Renderable;

public interface RenderableMatcher {

    boolean matches(Renderable renderable);
}
