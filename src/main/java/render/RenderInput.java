package render;

import com.badlogic.gdx.utils.Disposable;

/**
 * What a renderer draws a scene with besides the scene itself: the environment (lights and
 * cubemap layers) handed to prepare. Disposing it frees its textures.
 */
public interface RenderInput extends Disposable, asset.AssetHandle {
}
