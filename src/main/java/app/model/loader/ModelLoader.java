/*
 * Declares the conversion contract: convert turns an input into an AssetHandle output with a
 * TextureLoader, and the sub-interfaces fix the input to Model2, bounding output by Renderer or
 * InnerShade.
 */
package app.model.loader;

import asset.AssetHandle;
import shade.InnerShade;
import model.Model2;
import render2.Renderer;
import app.texture.TextureLoader;

public interface ModelLoader<DataInput, DataOutput extends AssetHandle> {

  DataOutput convert(DataInput dataInput, TextureLoader resourceSource);
  
  public static interface AltTypedModelLoader<C extends Renderer> extends ModelLoader<Model2, C> {}
  public static interface TypedModelLoader<C extends InnerShade> extends ModelLoader<Model2, C> {}
}
