/*
 * Shader provider whose createShader always returns null. It is meant for batches that receive
 * their shader explicitly on every render call.
 */
package render;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;

public final class NullShaderProvider extends BaseShaderProvider {
    @Override
    public final Shader createShader(Renderable renderable) {
        return null;
    }
}
