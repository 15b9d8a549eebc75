/*
 * Reads only materials from a JSON document with a required top-level "version" array. The
 * combined version from getVersion decides the BinaryData layout flag, and MaterialParser then
 * parses materials from the JSON and binary data into the Model2.
 */
package app.model.loader;

import app.asset2.TypedAsset;
import app.json2.Json;
import app.json2.JsonArray;
import app.json2.JsonObject;
import model.Model2;
import app.gltf.MaterialParser;
import source.BinaryData;

public final class VersionedModelLoader extends AbstractModelLoader  
{
  public VersionedModelLoader(ModelLoader.TypedModelLoader vModelLoaderLoader)
  {
    super(vModelLoaderLoader);
  }
  @Override public Object load(TypedAsset typedAsset)
  {
    Object obj = null;
    JsonObject versionJsonObject = Json.parse((String)typedAsset.content).asObject();
    JsonArray versionJsonArray = versionJsonObject.find("version").asArray();
    Model2 model2 = new Model2(typedAsset);
    model2.major = (versionJsonArray.get(0).asInt());
    model2.minor = (versionJsonArray.get(1).asInt());
    BinaryData binaryData = (BinaryData) typedAsset.loader;
    // Only a combined version of exactly 1 selects the old layout, and 20 or above the new one.
    // Anything in between, or below 1, throws IllegalArgumentException.
    if (model2.getVersion() == 1) {
      binaryData.newFormat = false;
    }
    else if (model2.getVersion() >= 20) {
      binaryData.newFormat = true;
    } else { throw new IllegalArgumentException("Model version not supported");
    }

    MaterialParser materialParser = new MaterialParser();
    model2.addMaterials(materialParser.parseMaterials(versionJsonObject, binaryData));
    obj = model2;
    return obj;
  }
}
