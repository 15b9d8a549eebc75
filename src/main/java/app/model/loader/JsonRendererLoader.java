/*
 * Reads only materials from a text glTF document. The content string is parsed, and major and
 * minor come from the optional version array under asset.extra or default to 0.0.
 * GltfMaterialLoader then turns the JSON plus the asset's BinaryChunk into materials added to the
 * Model2. It mirrors GlbRendererLoader, except that "asset" may be missing.
 */
package app.model.loader;

import app.asset2.TypedAsset;
import app.json2.Json;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import model.Model2;
import app.gltf.GltfMaterialLoader;
import source.BinaryChunk;

public final class JsonRendererLoader extends AbstractModelLoader  
{
  public JsonRendererLoader(ModelLoader.TypedModelLoader vModelLoaderLoader)
  {
    super(vModelLoaderLoader);
  }
  @Override public Object load(TypedAsset typedAsset)
  {
    JsonArray localJsonArray = null;
    JsonObject object = Json.parse((String)typedAsset.content).asObject();
    GltfMaterialLoader localGltfMaterialLoader = new GltfMaterialLoader();
    Model2 model2 = new Model2(typedAsset);
    JsonValue2 assetJsonValue = object.find("asset");
    JsonValue2 extraJsonValue = null;
    // A missing asset, extra or version entry each leads to version 0.0.
    if (assetJsonValue != null) {
      extraJsonValue = assetJsonValue.asObject().find("extra");
      if (extraJsonValue != null) {
        JsonValue2 versionJsonValue = extraJsonValue.asObject().find("Talrerel Renderer Version");
        if (versionJsonValue != null) {
          localJsonArray = versionJsonValue.asArray();
        }
      }
    }
    // Must run before getVersion is read below.
    if (localJsonArray != null) {
      model2.major = (localJsonArray.get(0).asInt());
      model2.minor = (localJsonArray.get(1).asInt());
    }
    else {
      model2.major = (0);
      model2.minor = (0);
    }

    // The material loader receives getVersion(), which is derived from major and minor, as in
    // GlbRendererLoader.
    model2.addMaterials(localGltfMaterialLoader.loadMaterials(object, (BinaryChunk) typedAsset.loader, model2.getVersion()));
    return model2;
  }
}
