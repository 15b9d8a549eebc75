package texture;

import texture.Texture2;
import app.texture.TextureLoader;
import com.badlogic.gdx.assets.AssetManager;

/**
 * Texture loader that serves each request from a libGDX AssetManager by path and type.
 * AssetManager.get throws if the asset at that path is not loaded, so loading must finish before
 * these calls.
 */
public final class AssetManagerTextureLoader implements TextureLoader {
   public final AssetManager assets;

   public AssetManagerTextureLoader(AssetManager assets) {
      this.assets = assets;
   }

   @Override
   public final Texture2.Managed loadManaged(String path) {
      return this.assets.get(path, Texture2.Managed.class);
   }

   @Override
   public final Texture2 load(String path) {
      return this.assets.get(path, Texture2.class);
   }

   @Override
   public final Texture2.TextureData loadData(String path) {
      return this.assets.get(path, Texture2.TextureData.class);
   }
}
