/*
 * Sets up an asset loader for Renderer assets by handing TextAssetLoader the resolver, the
 * Renderer class, a LegacyVersionLoader around a ModelDataConverter, a BinaryData instance and the
 * async flag.
 */
package app.assets2;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.asset.TextAssetLoader;
import source.BinaryData;
import app.model.loader.LegacyVersionLoader;
import model.convert.ModelDataConverter;
import render2.Renderer;

/**
 * Asset loader for Renderer assets.
 * Delegates parsing to ConvertingModelLoader.
 */
public final class ModelLoader extends TextAssetLoader<Renderer, BinaryData<Renderer>> {
    public ModelLoader( FileHandleResolver resolver, boolean async) {
        // Each loader gets its own converter chain, and the async flag is passed through
        // unchanged.
        super(
            resolver,
            Renderer.class,
                new LegacyVersionLoader(new ModelDataConverter()),
            new BinaryData<>(""),
            async
        );
    }
}
