package registry;

import app.model.loader.ModelLoader;
import app.model.loader.PoiSceneLoader;
import scene.SceneData;

/**
 * The model loaders that asset loaders are built on.
 */
public final class Loaders {
    /** Scene data is read as it is: the loader hands it on unchanged. */
    public static final ModelLoader<SceneData, SceneData> POI_SCENE = PoiSceneLoader::passThrough;

    private Loaders() {
    }
}
