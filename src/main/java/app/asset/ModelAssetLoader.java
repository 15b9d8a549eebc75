package app.asset;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.model.loader.PoiSceneLoader;
import scene.SceneData;
import source.DataSource2;

/**
 * Reads the file as text for PoiSceneLoader. The default parameters are an empty anonymous
 * DataSource2.
 */
public final class ModelAssetLoader extends BaseAssetLoader<SceneData, SceneData, String, DataSource2<SceneData>> {
    public ModelAssetLoader(FileHandleResolver fileHandleResolver, boolean async) {
        super(fileHandleResolver, SceneData.class, new PoiSceneLoader(), new DataSource2<SceneData>() {
        }, async);
    }

    @Override
    public String readInput(FileHandle fileHandle, DataSource2<SceneData> dataSource2) {
        return fileHandle.readString();
    }

    @Override
    public Array collectDependencies(SceneData assetHandle, boolean z) {
        // Reports no dependencies. The base class passes this null straight back to the asset
        // manager.
        return null;
    }
}
