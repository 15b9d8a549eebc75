package texture;

import app.asset2.AssetSpec;
import app.engine.EngineManager;
import texture.Texture2;
import app.texture.TextureLoader;

/**
 * Texture loader that goes through the engine config's asset loading and applies fixed sampling
 * settings: linear filtering for minification and magnification, and repeat wrapping on both axes.
 * Managed and plain textures get the filter and wrap applied after loading; raw texture data is
 * returned as loaded.
 */
public final class CachedTextureLoader implements TextureLoader {
   public final Texture2.MinMagFilter magFilter = Texture2.MinMagFilter.LINEAR;
   public final Texture2.MinMagFilter minFilter;
   public final Texture2.WrapMode wrapT;
   public final Texture2.WrapMode wrapS;

   @Override
   public final Texture2.Managed loadManaged(String path) {
      AssetSpec spec = new AssetSpec(path, null, Texture2.Managed.class, false);
      Texture2.Managed loaded = (Texture2.Managed)EngineManager.getConfig().load(spec);
      loaded.setFilter(this.minFilter, this.magFilter);
      loaded.setWrap(this.wrapS, this.wrapT);
      return loaded;
   }

   @Override
   public final Texture2 load(String path) {
      AssetSpec spec = AssetSpec.loaderAsset(path, null, false);
      Texture2 loaded = (Texture2)EngineManager.getConfig().load(spec);
      loaded.setFilter(this.minFilter, this.magFilter);
      loaded.setWrap(this.wrapS, this.wrapT);
      return loaded;
   }

   @Override
   public final Texture2.TextureData loadData(String path) {
      AssetSpec spec = new AssetSpec(path, null, Texture2.TextureData.class, false);
      return (Texture2.TextureData)EngineManager.getConfig().load(spec);
   }

   {
      // Field initialisers and this block run in textual order, so magFilter is already LINEAR
      // here and minFilter takes that value; wrapS likewise copies REPEAT from wrapT.
      Texture2.MinMagFilter filter = this.magFilter;
      this.minFilter = filter;
      this.wrapT = Texture2.WrapMode.REPEAT;
      this.wrapS = this.wrapT;
   }
}
