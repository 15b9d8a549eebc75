package app.loader;

import app.asset.ByteBufferAssetLoader;
import app.model.loader.GlbRendererLoader;

import model.convert.MaterialDataConverter;

import scene.SceneModel;

import source.BinaryChunk;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

/**
 * Asset loader for SceneModel assets built by GlbRendererLoader, with its own BinaryChunk and the
 * createAtlas flag passed through.
 */
public final class TextureLoader extends ByteBufferAssetLoader<SceneModel, BinaryChunk<SceneModel>> {
  public TextureLoader(FileHandleResolver resolver, boolean createAtlas) {
    super(
            resolver,
            SceneModel.class,
            new GlbRendererLoader(new MaterialDataConverter()),
            new BinaryChunk<>(),
            createAtlas);
  }
}
