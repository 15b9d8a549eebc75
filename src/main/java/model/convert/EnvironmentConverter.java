package model.convert;

import app.gdx.texture.CubemapTexture;
import app.model.loader.ModelLoader;
import app.render.scene.SceneRenderer;
import app.texture.TextureLoader;
import asset.AssetHandle;
import collection.InnerArray;
import model.ModelContext;
import texture.TextureSet;

/**
 * Turns a parsed environment into its renderer: the cube maps of its texture sets (loaded under
 * the path of their +X face) and the lookup texture named by info.
 */
public final class EnvironmentConverter implements ModelLoader {

    @Override
    public AssetHandle convert(Object data, TextureLoader textures) {
        final ModelContext context = (ModelContext) data;
        final InnerArray<CubemapTexture> layers = new InnerArray<>();
        for (TextureSet set : context.textures) {
            layers.add((CubemapTexture) textures.loadData(set.get(TextureSet.TextureFace.X_POSITIF)));
        }
        return new SceneRenderer(context.meshes, layers, textures.load(context.info.uri), context);
    }
}
