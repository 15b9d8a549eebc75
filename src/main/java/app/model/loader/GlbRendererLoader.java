/*
 * Reads only the materials of a binary glTF container into a Model2. After parseGlb extracts the
 * JSON and binary data, the renderer version from asset.extra is stored, defaulting to 0.0.
 * GltfMaterialLoader then builds the materials, which are added to the model.
 */
package app.model.loader;

import app.asset2.TypedAsset;
import app.json2.JsonArray;
import app.json2.JsonObject;
import model.Model2;
import app.gltf.GltfMaterialLoader;
import source.BinaryChunk;

public final class GlbRendererLoader extends GlbParser   {
  public GlbRendererLoader(ModelLoader.TypedModelLoader resourceLoader)
  {
    super(resourceLoader);
  }
  @Override  public Object load(TypedAsset typedAsset)
  {
    Object obj = null;
    Model2 model2 = new Model2(typedAsset);



    JsonObject contentJsonObject = parseGlb(typedAsset);
    // "asset" is required here, unlike in JsonRendererLoader.
    JsonObject assetJsonObject = contentJsonObject.find("asset").asObject();
    JsonObject extraJsonObject = assetJsonObject.find("extra") != null
      ? assetJsonObject.find("extra").asObject() : null;
    JsonArray versionJsonArray = null;
    if (extraJsonObject != null && extraJsonObject.find("Talrerel Renderer Version") != null) {
      versionJsonArray = extraJsonObject.find("Talrerel Renderer Version")
        .asArray();
    }
    GltfMaterialLoader reader = new GltfMaterialLoader();
    // Major and minor must be assigned before getVersion is read in the call below.
    if (versionJsonArray != null) {
      model2.major = (versionJsonArray.get(0).asInt());
      model2.minor = (versionJsonArray.get(1).asInt());
    }
    else {
      model2.major = (0);
      model2.minor = (0);
    }

    // The material loader receives getVersion(), as in JsonRendererLoader.
    model2.addMaterials(reader.loadMaterials(contentJsonObject, (BinaryChunk) typedAsset.loader, model2.getVersion()));
    obj = model2;
    return obj;
  }
}
