package app.model.loader;

import app.asset2.TypedAsset;
import app.gltf.JsonMaterialLoader;
import app.json2.Json;
import model.Model2;
import source.ModelData;

/**
 * First step of the bm3 models (ReflectionAssetLoader): the content is the model's JSON and the
 * parameters the ModelData holding its binaries; the JSON is read into a Model2.
 */
public final class StorageManager extends AbstractModelLoader {

    public StorageManager(ModelLoader loader) {
        super(loader);
    }

    @Override
    public Object load(TypedAsset typedAsset) {
        Model2 model = new Model2(typedAsset);
        new gltf.loader.ModelLoader(new JsonMaterialLoader(), (ModelData) typedAsset.loader, Json.parse((String) typedAsset.content).asObject()).load(model);
        return model;
    }
}
