package app.loader;

import app.asset.ByteBufferAssetLoader;
import app.model.loader.GlbRendererLoader;

import model.convert.MaterialDataConverter;

import shade.InnerShade;

import source.BinaryChunk;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

/**
 * Asset loader for InnerShade assets built by GlbRendererLoader, with its own BinaryChunk and the
 * createAtlas flag passed through.
 */
public final class TextureLoader extends ByteBufferAssetLoader<InnerShade, BinaryChunk<InnerShade>> {
  public TextureLoader(FileHandleResolver resolver, boolean createAtlas) {
    super(
            resolver,
            InnerShade.class,
            new GlbRendererLoader(new MaterialDataConverter()),
            new BinaryChunk<>(),
            createAtlas);
  }
}
