/*
 * Parses scene text into SceneData, which is both the intermediate and the final type, and
 * declares no texture dependencies.
 */
package app.asset;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.model.loader.PoiSceneLoader;
import scene.SceneData;
import source.DataSource;

/**
 * Reads the file as text for PoiSceneLoader. The default parameters are an empty anonymous
 * DataSource.
 */
public final class ModelAssetLoader extends BaseAssetLoader<SceneData, SceneData, String, DataSource<SceneData>> {
    public ModelAssetLoader(FileHandleResolver fileHandleResolver, boolean async) {
        super(fileHandleResolver, SceneData.class, new PoiSceneLoader(), new DataSource<SceneData>() {
        }, async);
    }

    @Override
    public String readInput(FileHandle fileHandle, DataSource<SceneData> dataSource) {
        return fileHandle.readString();
    }

    @Override
    public Array collectDependencies(SceneData assetHandle, boolean z) {
        // With a null here getDependencies returns null, which the asset manager takes as no
        // dependencies.
        return null;
    }
}
