package app.model.loader;

import app.asset2.TypedAsset;
import source.TextureSource;
import texture.GltfTexture;

/**
 * First step of loading a texture file: the asset's name and parameters become the texture
 * reference that the texture converter builds the texture from.
 */
public final class ProjectsCollector extends AbstractModelLoader {

    public ProjectsCollector(ModelLoader loader) {
        super(loader);
    }

    @Override
    public Object load(TypedAsset typedAsset) {
        final TextureSource source = (TextureSource) typedAsset.loader;
        final GltfTexture texture = new GltfTexture();
        texture.uri = typedAsset.name;
        texture.image = source.image;
        texture.internal = source.internal;
        return texture;
    }
}
