/*
 * Makes Renderer the asset type of a text asset loader, giving the base a legacy version loader
 * built around a model data converter. The resolver and accurate are passed through unchanged.
 */
package loader;

import app.asset.TextAssetLoader;

import app.model.loader.LegacyVersionLoader;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import source.BinaryData;

import model.convert.ModelDataConverter;

import render2.Renderer;

public final class RendererAssetLoader
        extends TextAssetLoader<Renderer, BinaryData<Renderer>>
{
    public RendererAssetLoader(
        final FileHandleResolver resolver,
        final boolean accurate
    ) {
        super(
            resolver,
            Renderer.class,
            new LegacyVersionLoader(new ModelDataConverter()),
            new BinaryData<>(""),
            accurate
        );
    }
}
