/*
 * Creates a texture asset handle from a glTF texture description. It either decodes an embedded
 * image from its byte stream or loads the file at its uri as an internal or an absolute path. The
 * handle is keyed by the uri and the internal flag, and it carries the texture's dpi and, when
 * set, its resolution.
 */
package model.convert;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import asset.AssetHandle;
import app.asset2.AssetSpec;
import app.model.loader.ModelLoader;
import source.TextureSource;
import app.gdx.texture.TextureHolder;
import texture.GltfTexture;
import z5.Resolution;

@SuppressWarnings("unchecked")
public final class TextureLoader implements ModelLoader {

   @Override
   public AssetHandle convert(Object data, app.texture.TextureLoader scripts) {
      GltfTexture t = (GltfTexture) data;
      AssetHandle assetHandle;
      AssetSpec key = AssetSpec.textureAsset(t.uri, t.internal);

      TextureSource.ImageSource ims = t.image;

      if (ims instanceof TextureSource.EmbeddedImage embeddedImage) {
         byte[] bytes = new byte[embeddedImage.length];

         // The stream is rewound before skipping to the image's offset, so the read starts at the
         // same place however the stream was used before.
         embeddedImage.stream.reset();
         embeddedImage.stream.skip(embeddedImage.offset);
         embeddedImage.stream.read(bytes, 0, embeddedImage.length);

         Pixmap pic = new Pixmap(bytes, 0, embeddedImage.length);
         Pixmap.Format format;

         String format2 = embeddedImage.format;

         // "png" maps to RGBA8888 and any other named format to RGB888; with no format named, null
         // is passed to the Texture constructor.
         if (null != format2) {
            if (format2.equals("png")) format = Pixmap.Format.RGBA8888;
            else format = Pixmap.Format.RGB888;
         }
         else format = null;

         assetHandle = new TextureHolder(key, new Texture(pic, format, true));
         pic.dispose();
      }
      else {
         if (t.internal) assetHandle = new TextureHolder(key, new Texture(Gdx.files.internal(t.uri), t.minFilter.needMipMap()));
         else assetHandle = new TextureHolder(key, new Texture(Gdx.files.absolute(t.uri), t.minFilter.needMipMap()));
      }

      ((TextureHolder) assetHandle).dpi = t.dpi;
      // Resolution components are cast to int, so 1024.7 by 512.2 becomes 1024 by 512.
      if (t.resolution != null) ((TextureHolder) assetHandle).resolution = new Resolution((int) t.resolution.x, (int) t.resolution.y);
      return assetHandle;
   }
}
