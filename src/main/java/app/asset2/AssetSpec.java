/*
 * An asset key that also carries the data source used to load it. The static factories fix the
 * handle type, and textureAsset and emptyAsset leave the loader null.
 */
package app.asset2;

import asset.AssetHandle;
import source.DataSource;
import source.TextureSource;
import scene.SceneData;
import texture.Texture2;

public class AssetSpec extends AssetKey {

    public final DataSource<? extends AssetHandle> loader;

    public AssetSpec(String name, DataSource<? extends AssetHandle> loader, Class<? extends AssetHandle> type, boolean persistent) {
        super(name, type, persistent);
        this.loader = loader;
    }

    public AssetSpec copyWithName(String name) {
        return new AssetSpec(name, loader, type, persistent);
    }

    public static AssetSpec loaderAsset(String name, TextureSource loader, boolean persistent) {
        return new AssetSpec(name, loader, Texture2.class, persistent);
    }

    public static AssetSpec textureAsset(String name, boolean persistent) {
        return new AssetSpec(name, null, Texture2.class, persistent);
    }

    public static AssetSpec emptyAsset(String name) {
        return new AssetSpec(name, null, SceneData.class, false);
    }

    /**
     * Delegates to copyWithName, so a subclass that overrides copyWithName, such as TypedAsset,
     * keeps its own class when renamed through this base method.
     */
    @Override
    public AssetKey withName(String name) {
        return copyWithName(name);
    }
}
