package model.convert;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.gdx.texture.CubemapTexture;
import app.model.loader.ModelLoader;
import app.texture.TextureLoader;
import asset.AssetHandle;
import texture.TextureSet;
import texture.TextureSet.TextureFace;

/**
 * Builds the cube map of a texture set from its six face files; the set's coefficient becomes the
 * map's scale and its offset the bias.
 */
public final class ModelConverter implements ModelLoader {
    public final FileHandleResolver resolver;

    public ModelConverter(FileHandleResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public AssetHandle convert(Object data, TextureLoader textures) {
        final TextureSet set = (TextureSet) data;
        return new CubemapTexture(set.key,
                resolver.resolve(set.get(TextureFace.X_NEGATIF)),
                resolver.resolve(set.get(TextureFace.X_POSITIF)),
                resolver.resolve(set.get(TextureFace.Y_NEGATIF)),
                resolver.resolve(set.get(TextureFace.Y_POSITIF)),
                resolver.resolve(set.get(TextureFace.Z_NEGATIF)),
                resolver.resolve(set.get(TextureFace.Z_POSITIF)),
                set.coeff, set.offset);
    }
}
