/*
 * Loads TextureData assets whose parameters carry a TextureSourceEntry, such as those
 * MapAssetLoader lists. A TextureUriLoader over a ModelConverter reads the entry, and its model
 * loader converts the result. Everything happens in load, and no dependencies are declared.
 */
package app.asset;

import app.asset2.TypedAsset;
import app.model.loader.ModelLoader;
import app.model.loader.TextureUriLoader;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import asset.AssetHandle;
import texture.Texture2;
import model.convert.ModelConverter;
import source.TextureSource;

public final class ShaderAssetLoader extends SynchronousAssetLoader {
    public final boolean preload;
    public final TextureUriLoader resolver;

    public ShaderAssetLoader(FileHandleResolver fileHandleResolver, boolean preload) {
        super(fileHandleResolver);
        this.preload = preload;
        // The ModelConverter gets the same file resolver this loader was built with.
        this.resolver = new TextureUriLoader(new ModelConverter(fileHandleResolver));
    }

    @Override
    public Object load(AssetManager assetManager, String str, FileHandle fileHandle, AssetLoaderParameters assetLoaderParameters) {
        ParamsHolder paramsHolder = (ParamsHolder) assetLoaderParameters;
        AssetHandle assetHandle = null;
        // Without parameters the result is null.
        if (paramsHolder != null) {
            TextureSource.TextureSourceEntry textureSourceEntry = (TextureSource.TextureSourceEntry) paramsHolder.params;
            // The asset name serves both as key and as input.
            TypedAsset typedAsset = new TypedAsset(str, textureSourceEntry, str, Texture2.TextureData.class, this.preload);
            TextureUriLoader textureUriLoader = this.resolver;
            Object loaded = textureUriLoader.load(typedAsset);
            if (loaded != null) {
                // A null load result skips conversion, and the method returns null.
                assetHandle = ((ModelLoader) textureUriLoader.modelLoader).convert(loaded, null);
            }
            // Any converted handle that is not TextureData fails this cast, while null passes
            // through.
            assetHandle = (Texture2.TextureData) assetHandle;
        }
        return assetHandle;
    }

    @Override
    public Array getDependencies(String str, FileHandle fileHandle, AssetLoaderParameters assetLoaderParameters) {
        ParamsHolder paramsHolder = (ParamsHolder) assetLoaderParameters;
        return null;
    }
}
