/*
 * Builds a TextureSet by resolving each face URI of the asset's TextureSourceEntry against that
 * entry's base path.
 */
package app.model.loader;

import java.util.Map;

import app.asset2.TypedAsset;
import source.TextureSource;
import texture.TextureSet;

public final class TextureUriLoader extends AbstractModelLoader  
{
  public TextureUriLoader(ModelLoader loader)
  {
    super(loader);
  }
  @Override  public Object load(TypedAsset typedAsset)
  {
    Object obj = null;
    TextureSet textureSet = new TextureSet(typedAsset);
    TextureSource.TextureSourceEntry textureSourceEntry = (TextureSource.TextureSourceEntry) typedAsset.loader;
    for (Map.Entry entry : textureSourceEntry.uris.entrySet())
    {
      TextureSet.TextureFace face = (TextureSet.TextureFace)entry.getKey();
      // A slash is inserted only when the base path is non-empty and lacks one. For example, "env"
      // plus "px.png" gives "env/px.png", while an empty base leaves "px.png" as it is.
      String valueString = new StringBuilder()
        .append(textureSourceEntry.basePath)
        .append(textureSourceEntry.basePath
        .isEmpty() || textureSourceEntry.basePath.endsWith("/") ? "" : "/")
        .append((String)entry.getValue()
        
        ).toString();
      textureSet.uris.put(face, valueString);
    }
    obj = textureSet;
    return obj;
  }
}
