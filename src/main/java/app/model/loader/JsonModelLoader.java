/*
 * Loads a complete scene from a text glTF document. The content string is parsed, and the optional
 * renderer version under asset.extra sets major and minor, falling back to 0.0. GltfSceneLoader
 * then fills the Model2 using the asset's BinaryChunk.
 */
package app.model.loader;

import app.asset2.TypedAsset;
import app.json2.Json;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import model.Model2;
import app.gltf.GltfMaterialLoader;
import gltf.loader.GltfSceneLoader;
import source.BinaryChunk;

public final class JsonModelLoader extends AbstractModelLoader  
{
  public JsonModelLoader(ModelLoader.AltTypedModelLoader vModelLoaderLoader)
  {
    super(vModelLoaderLoader);
  }
  @Override public Object load(TypedAsset typedAsset)
  {
    JsonArray localJsonArray = null;
    JsonObject object = Json.parse((String)typedAsset.content).asObject();
    // Built before the version is known; only loadScene, called after the version is set, reads
    // the model.
    GltfSceneLoader localGltfSceneLoader = new GltfSceneLoader(new GltfMaterialLoader(), (BinaryChunk) typedAsset.loader, object);
    JsonValue2 assetJsonValue = object.find("asset");
    JsonValue2 extraJsonValue = null;
    // Each of asset, extra and the version entry is optional here, unlike the GLB loaders, which
    // require "asset".
    if (assetJsonValue != null) {
      extraJsonValue = assetJsonValue.asObject().find("extra");
      if (extraJsonValue != null) {
        JsonValue2 versionJsonValue = extraJsonValue.asObject().find("Talrerel Renderer Version");
        if (versionJsonValue != null) {
          localJsonArray = versionJsonValue.asArray();
        }
      }
    }
    Model2 model2 = new Model2(typedAsset);
    // The version array needs at least two elements.
    if (localJsonArray != null) {
      model2.major = (localJsonArray.get(0).asInt());
      model2.minor = (localJsonArray.get(1).asInt());
    }
    else {
      model2.major = (0);
      model2.minor = (0);
    }

    localGltfSceneLoader.loadScene(model2);
    return model2;
  }
}
