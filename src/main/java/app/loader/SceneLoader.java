package app.loader;

import app.asset.TextAssetLoader;
import app.model.loader.JsonRendererLoader;

import model.convert.MaterialDataConverter;

import scene.SceneModel;

import source.BinaryChunk;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

/**
 * Text asset loader for SceneModel assets built by JsonRendererLoader, with its own BinaryChunk.
 */
public final class SceneLoader extends TextAssetLoader<SceneModel, BinaryChunk<SceneModel>> {
  public SceneLoader(FileHandleResolver resolver, boolean createAtlas) {
    super(
            resolver,
            SceneModel.class,
            new JsonRendererLoader(new MaterialDataConverter()),
            new BinaryChunk<>(),
            createAtlas);
  }
}
