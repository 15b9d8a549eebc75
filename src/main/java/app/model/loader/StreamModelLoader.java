/*
 * Reads a model from a binary stream. The asset content must be an InputStream, which is wrapped
 * in a DataInputStream and handed, with the asset's BinaryData and a BinaryDecoder, to
 * BinaryModelLoader. The version is fixed at 0.0 before reading, since no version is taken from
 * the stream here.
 */
package app.model.loader;

import java.io.DataInputStream;
import java.io.InputStream;

import app.asset2.TypedAsset;
import model.Model2;
import app.gltf.BinaryDecoder;
import gltf.loader.BinaryModelLoader;
import source.BinaryData;

public final class StreamModelLoader extends AbstractModelLoader  
{
  public StreamModelLoader(ModelLoader.AltTypedModelLoader loader)
  {
    super(loader);
  }
  @Override  public Object load(TypedAsset typedAsset)
  {
    Object obj = null;
    Model2 model = new Model2(typedAsset);
    DataInputStream dataInputStream = new DataInputStream((InputStream)typedAsset.content);
          BinaryModelLoader graphicLoader = new BinaryModelLoader(new BinaryDecoder(), (BinaryData) typedAsset.loader, dataInputStream);
          model.minor = (0);
          model.major = (0);
          graphicLoader.read(model);
          obj = model;
    return obj;
  }
}
