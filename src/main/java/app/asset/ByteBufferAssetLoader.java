package app.asset;

import app.model.loader.AbstractModelLoader;
import asset.AssetHandle;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import source.DataSource2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferAssetLoader<DataType extends AssetHandle, P extends DataSource2<DataType>> extends BaseAssetLoader.NestedAssetLoader<DataType, ByteBuffer, P> {
    public ByteBufferAssetLoader(FileHandleResolver fileHandleResolver, Class cls, AbstractModelLoader abstractModelLoader, DataSource2 dataSource2, boolean async) {
        super(fileHandleResolver, cls, abstractModelLoader, dataSource2, async);
    }

    @Override
    public ByteBuffer readInput(FileHandle fileHandle, DataSource2 dataSource2) {
        // The whole file is read into memory. Little-endian order makes bytes 01 00 00 00 read
        // back as the int 1.
        return ByteBuffer.wrap(fileHandle.readBytes()).order(ByteOrder.LITTLE_ENDIAN);
    }
}
