/*
 * Reads a glTF-style JSON model as text and walks its "buffers" array. It loads the bytes of the
 * first buffer whose uri is not a data: URI, resolved against the model file's folder. It returns
 * the raw text for the nested loader.
 */
package app.loader;

import app.asset.BaseAssetLoader;

import model.convert.ModelDataConverter;

import render2.Renderer;

import source.BinaryChunk;
import source.DataSource;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;

import java.io.ByteArrayInputStream;
import java.nio.file.Paths;

public final class JsonModelLoader extends BaseAssetLoader.NestedAssetLoader {

  public final JsonReader parser;

  public JsonModelLoader(FileHandleResolver resolver, boolean createAtlas) {
    super(
            resolver,
            Renderer.class,
            new app.model.loader.JsonModelLoader(new ModelDataConverter()),
            new BinaryChunk<>(),
            createAtlas);
    parser = new JsonReader();
  }

  @Override
  public Object readInput(FileHandle handle, DataSource body) {
    // Unchecked cast; the chunk given to the constructor is a BinaryChunk.
    var chunk = (BinaryChunk<Renderer>) body;
    var file = handle.readString();
    var document = parser.parse(new ByteArrayInputStream(file.getBytes()));
    var buffers = document.get("buffers");
    for (var buff = buffers.child; buff != null; buff = buff.next) {
      var buffer = buff.getString("uri");
      // "data:" URIs are skipped; if every buffer is a data URI, chunk.data is not touched.
      if (!buffer.startsWith("data:")) {
        var base = handle.parent().path();
        var uri = base + "/" + buffer;
        // Normalizing both paths removes ".." segments, so a uri such as "../x.bin" resolves
        // outside the folder and throws.
        var basePath = Paths.get(base).toAbsolutePath().normalize();
        var targetPath = Paths.get(uri).toAbsolutePath().normalize();
        if (!targetPath.startsWith(basePath)) {
          throw new GdxRuntimeException("Buffer uri outside of model folder: " + buffer);
        }
        var binFile = Gdx.files.absolute(uri);
        var binData = binFile.readBytes();
        chunk.data = binData;
        // Only the first external buffer is read; any later ones are ignored.
        break;
      }
    }
    return file;
  }
}
