package app.texture;

import texture.Texture2;

/**
 * Gives the texture stored under a path.
 */
public interface TextureLoader {

    /** The texture as the asset manager holds it. */
    Texture2.Managed loadManaged(String path);

    Texture2 load(String path);

    /** The environment map stored under the path of its first face. */
    Texture2.TextureData loadData(String path);
}
