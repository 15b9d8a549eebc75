/*
 * Builds a JsonModel from a JSON file. The id of the first entry in materials, if that array
 * exists, becomes the material id, and the string under path is fed to a PathParser whose
 * PathCollector gathers polylines. Every collected point has its y negated, and only the first
 * polyline goes into the model. The loader declares no dependencies.
 */
package app.asset;

import app.asset2.TypedAsset;
import coroutines.ExceptionUtils;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import collection.InnerArray;
import app.math.vector.Vector22;
import app.json2.Json;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import pathdata.PathCollector;
import pathdata.PathParser;
import pathdata.PathSource;
import shape.JsonModel;
import source.DataSource;

import java.io.IOException;
import java.util.Objects;

public final class JsonModelLoader extends SynchronousAssetLoader {
    public final boolean flipY;
    public final ExceptionUtils parser;

    public JsonModelLoader(FileHandleResolver fileHandleResolver, boolean flipY) {
        super(fileHandleResolver);
        this.flipY = flipY;
        this.parser = new ExceptionUtils();
    }

    @Override
    public Object load(AssetManager assetManager, String str, FileHandle fileHandle, AssetLoaderParameters assetLoaderParameters) {
        // Parameters are required; a null holder fails when params is read.
        ParamsHolder paramsHolder = (ParamsHolder) assetLoaderParameters;
        ExceptionUtils exceptionUtils = this.parser;
        DataSource dataSource = paramsHolder.params;
        String readString = fileHandle.readString();
        Class cls = JsonModel.class;
        // flipY is only stored in the TypedAsset, while the flip below runs on every load.
        TypedAsset typedAsset = new TypedAsset(str, dataSource, readString, cls, this.flipY);
        Objects.requireNonNull(exceptionUtils);
        JsonObject asObject = Json.parse(readString).asObject();
        String materialId = null;
        JsonValue2 find = asObject.find("materials");
        if (find != null) {
            // Only the first material is consulted, and later entries are ignored.
            JsonValue2 firstMaterial = find.asArray().get(0);
            if (firstMaterial != null) {
                materialId = firstMaterial.asObject().find("id").asString();
            }
        }
        // The path key must be present.
        String path = asObject.find("path").asString();
        PathParser pathParser = new PathParser();
        PathCollector collector = new PathCollector();
        pathParser.handler = collector;
        try {
            // keeps the checked IOException catch below legal
            if (false) {
                throw (IOException) null;
            }
            pathParser.input = new PathSource.FileInput(path);
            pathParser.parse();
        } catch (IOException e) {
            pathParser.error(e.getMessage());
            throw null;
        }
        // flip the y axis of every parsed point
        InnerArray polylines = collector.polylines;
        Objects.requireNonNull(polylines);
        // A point at (3, 4) ends up at (3, -4).
        for (int i = 0; i < polylines.size; i++) {
            InnerArray points = (InnerArray) polylines.elements[i];
            Objects.requireNonNull(points);
            for (int j = 0; j < points.size; j++) {
                Vector22 point = (Vector22) points.elements[j];
                point.y = -point.y;
            }
        }
        // Only the first polyline is kept, so the parse must have collected at least one.
        InnerArray<Vector22> firstPolyline = collector.polylines.get(0);
        return new JsonModel(typedAsset, materialId, firstPolyline);
    }

    @Override
    public Array getDependencies(String str, FileHandle fileHandle, AssetLoaderParameters assetLoaderParameters) {
        ParamsHolder paramsHolder = (ParamsHolder) assetLoaderParameters;
        // A null list tells the asset manager there is nothing to load first.
        return null;
    }
}
