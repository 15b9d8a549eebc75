/*
 * Text-based counterpart of TextureLoader: builds InnerShade assets from JSON through a
 * MaterialDataConverter.
 */
package app.loader;

import app.asset.TextAssetLoader;
import app.model.loader.JsonRendererLoader;

import model.convert.MaterialDataConverter;

import shade.InnerShade;

import source.BinaryChunk;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

/**
 * Text asset loader for InnerShade assets built by JsonRendererLoader, with its own BinaryChunk.
 */
public final class SceneLoader extends TextAssetLoader<InnerShade, BinaryChunk<InnerShade>> {
  /**
   * Each loader gets a new BinaryChunk, so loaders do not share chunk state.
   */
  public SceneLoader(FileHandleResolver resolver, boolean createAtlas) {
    super(
            resolver,
            InnerShade.class,
            new JsonRendererLoader(new MaterialDataConverter()),
            new BinaryChunk<>(),
            createAtlas);
  }
}
