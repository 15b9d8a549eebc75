/*
 * Loads a complete scene from a binary glTF container. parseGlb splits the file into its JSON
 * chunk and binary payload, and the renderer version is read from asset.extra. GltfSceneLoader
 * then fills the model.
 */
package app.model.loader;

import app.asset2.TypedAsset;
import app.json2.JsonArray;
import app.json2.JsonObject;
import model.Model2;
import app.gltf.GltfMaterialLoader;
import gltf.loader.GltfSceneLoader;
import source.BinaryChunk;

 public final class GlbModelLoader extends GlbParser   {
  public GlbModelLoader(ModelLoader.AltTypedModelLoader loader)
  {
    super(loader);
  }
  @Override  public Object load(TypedAsset glbAsset)
  {
    JsonArray versionJsonArray = null;
    Model2 model2 = new Model2(glbAsset);

    JsonObject contentJsonObject = parseGlb(glbAsset);
    // "asset" must exist, while "extra" and its version entry are optional.
    JsonObject assetJsonObject = contentJsonObject.find("asset").asObject();
    JsonObject extraJsonObject = assetJsonObject.find("extra") != null
      ? assetJsonObject.find("extra").asObject() : null;
    if (extraJsonObject != null && extraJsonObject.find("Talrerel Renderer Version") != null) {
      versionJsonArray = extraJsonObject.find("Talrerel Renderer Version")
        .asArray();
    }
    // The version array needs at least two integers; without it the version is 0.0.
    if (versionJsonArray != null) {
      model2.major = (versionJsonArray.get(0).asInt());
      model2.minor = (versionJsonArray.get(1).asInt());
    }
    else {
      model2.major = (0);
      model2.minor = (0);
    }
    // Runs after parseGlb, which has already stored the binary chunk into the asset's BinaryChunk
    // that this reader receives.
    GltfSceneLoader reader = new GltfSceneLoader(new GltfMaterialLoader(), (BinaryChunk) glbAsset.loader, contentJsonObject);

    reader.loadScene(model2);
    return model2;
  }
}
