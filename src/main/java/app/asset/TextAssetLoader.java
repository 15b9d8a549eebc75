/*
 * Reads the whole file as a String for the processor, and inherits the Model2 texture dependency
 * walk from NestedAssetLoader.
 */
package app.asset;

import app.model.loader.AbstractModelLoader;
import asset.AssetHandle;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import source.DataSource;

public class TextAssetLoader<DataType extends AssetHandle, P extends DataSource<DataType>> extends BaseAssetLoader.NestedAssetLoader<DataType, String, P> {
    public TextAssetLoader(FileHandleResolver fileHandleResolver, Class cls, AbstractModelLoader abstractModelLoader, DataSource dataSource, boolean async) {
        super(fileHandleResolver, cls, abstractModelLoader, dataSource, async);
    }

    @Override
    public String readInput(FileHandle fileHandle, DataSource dataSource) {
        // The params argument is ignored, and the text is the only input.
        return fileHandle.readString();
    }
}
