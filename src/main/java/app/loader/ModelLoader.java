/*
 * Binds a GlbModelLoader with a ModelDataConverter to Renderer assets through the byte-buffer
 * loader. It gives the loader its own BinaryChunk and passes the resolver and createAtlas through.
 */
package app.loader;

import app.asset.ByteBufferAssetLoader;
import app.model.loader.GlbModelLoader;

import model.convert.ModelDataConverter;

import render2.Renderer;

import source.BinaryChunk;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

public final class ModelLoader extends ByteBufferAssetLoader<Renderer, BinaryChunk<Renderer>> {

  public ModelLoader(FileHandleResolver resolver, boolean createAtlas) {
    super(
            resolver,
            Renderer.class,
            new GlbModelLoader(new ModelDataConverter()),
            new BinaryChunk<>(),
            createAtlas);
  }
}
