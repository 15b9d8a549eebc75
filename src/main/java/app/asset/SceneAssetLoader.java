/*
 * Reads a scene JSON file directly in load into a SceneInfo holding its id and the ids of its
 * materials, keyed by an AssetKey that carries the preload flag. No dependencies are declared, so
 * nothing is queued before load.
 */
package app.asset;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import collection.InnerArray;
import info.SceneInfo;
import app.asset2.AssetKey;
import app.json2.Json;
import app.json2.JsonArray;
import app.json2.JsonArrayIterator;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import source.DataSource;
import util.AppUtils;

import java.util.Iterator;
import java.util.Objects;

public final class SceneAssetLoader extends SynchronousAssetLoader {
    public final AppUtils lock;
    public final boolean preload;

    public SceneAssetLoader(FileHandleResolver fileHandleResolver, boolean preload) {
        super(fileHandleResolver);
        this.preload = preload;
        this.lock = new AppUtils();
    }

    @Override
    public Object load(AssetManager assetManager, String str, FileHandle handle, AssetLoaderParameters assetLoaderParameters) {
        // A ParamsHolder is required even though its params are not used further.
        DataSource params = ((ParamsHolder) assetLoaderParameters).params;
        String readString = handle.readString();
        AppUtils lock = this.lock;
        Objects.requireNonNull(lock);
        JsonObject asObject = Json.parse(readString).asObject();
        // The id key must be present.
        String string = asObject.find("id").asString();
        InnerArray<String> innerArray = new InnerArray<>();
        JsonValue2 find = asObject.find("materials");
        // A missing or non-array materials value gives a SceneInfo with an empty id list.
        if (!(find != null && (find instanceof JsonArray))) {
            return new SceneInfo(new AssetKey(str, SceneInfo.class, preload), string, innerArray);
        }
        Iterator<JsonValue2> iterator = find.asArray().iterator();
        while (((JsonArrayIterator) iterator).hasNext()) {
            // An entry without an id adds an empty string, so the list keeps one slot per
            // material; e.g. [{id:a},{}] gives [a, ""].
            innerArray.add(iterator.next().asObject().getString("id", ""));
        }
        return new SceneInfo(new AssetKey(str, SceneInfo.class, preload), string, innerArray);
    }

    @Override
    public Array getDependencies(String str, FileHandle fileHandle, AssetLoaderParameters assetLoaderParameters) {
        ParamsHolder paramsHolder = (ParamsHolder) assetLoaderParameters;
        return null;
    }
}
