/*
 * Gives the asset system a loader that reads model data as a raw input stream. readInput uses the
 * stream already held by the StreamSource and opens the file handle only when that stream is null.
 * The constructor wires in the Renderer type, a stream model loader with its data converter, and a
 * default StreamSource.
 */
package app.asset.loader;

import app.asset.BaseAssetLoader;
import app.model.loader.StreamModelLoader;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import model.convert.ModelDataConverter;

import java.io.InputStream;

import render2.Renderer;

import source.DataSource;
import source.StreamSource;

public final class ByteStreamLoader extends BaseAssetLoader.NestedAssetLoader {
    @Override
    public Object readInput(FileHandle fileHandle, DataSource dataSource) {
        // The cast requires the DataSource to be a StreamSource; any other type throws
        // ClassCastException.
        InputStream inputStream = ((StreamSource) dataSource).stream;
        return inputStream == null ? fileHandle.read() : inputStream;
    }

    public ByteStreamLoader(FileHandleResolver fileHandleResolver, boolean async) {
        super(fileHandleResolver, Renderer.class, new StreamModelLoader(new ModelDataConverter()), new StreamSource(""), async);
    }
}
