/*
 * Reads the whole model file into a heap ByteBuffer for the processor, and inherits the Model2
 * texture dependency walk from NestedAssetLoader.
 */
package app.asset;

import app.model.loader.AbstractModelLoader;
import asset.AssetHandle;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import source.DataSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferAssetLoader<DataType extends AssetHandle, P extends DataSource<DataType>> extends BaseAssetLoader.NestedAssetLoader<DataType, ByteBuffer, P> {
    public ByteBufferAssetLoader(FileHandleResolver fileHandleResolver, Class cls, AbstractModelLoader abstractModelLoader, DataSource dataSource, boolean async) {
        super(fileHandleResolver, cls, abstractModelLoader, dataSource, async);
    }

    @Override
    public ByteBuffer readInput(FileHandle fileHandle, DataSource dataSource) {
        // Multi-byte values are read little-endian, and the params argument is ignored.
        return ByteBuffer.wrap(fileHandle.readBytes()).order(ByteOrder.LITTLE_ENDIAN);
    }
}
