/*
 * Loads a model whose JSON carries a required top-level "version" array. The version selects the
 * binary layout flag on the asset's BinaryData, and gltf.loader.ModelLoader with a MaterialParser
 * then reads the whole model.
 */
package app.model.loader;

import app.asset2.TypedAsset;
import exception.ContextException;
import app.json2.Json;
import app.json2.JsonArray;
import app.json2.JsonObject;
import model.Model2;
import app.gltf.MaterialParser;
import source.BinaryData;

public final class LegacyVersionLoader extends AbstractModelLoader  
{
  public LegacyVersionLoader(ModelLoader.AltTypedModelLoader vModelLoaderLoader)
  {
    super(vModelLoaderLoader);
  }
  @Override public Object load(TypedAsset proxy)
  {
    JsonObject object = Json.parse((String)proxy.content).asObject();
    JsonArray versionArray = object.find("version").asArray();
    Model2 model2 = new Model2(proxy);
    model2.major = (versionArray.get(0).asInt());
    model2.minor = (versionArray.get(1).asInt());
    BinaryData binaryData = (BinaryData) proxy.loader;
    // Only version 0.1 uses the old layout, and any major of 2 or more with a non-negative minor
    // uses the new one. For example, [2, 3] selects the new format, while [1, 0] or [0, 2] throw.
    if ((model2.major == 0) && (model2.minor == 1)) {
      binaryData.newFormat = false;
    }
    else if ((model2.major >= 2) && (model2.minor >= 0)) {
      binaryData.newFormat = true;
    } else { throw new ContextException(LegacyVersionLoader.class, "Model version not supported");
    }

    gltf.loader.ModelLoader reader = new gltf.loader.ModelLoader(new MaterialParser(), binaryData, object);
    reader.load(model2);
    return model2;
  }
}
