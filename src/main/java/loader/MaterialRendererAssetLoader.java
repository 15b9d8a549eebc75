package loader;

import app.asset.TextAssetLoader;

import app.model.loader.VersionedModelLoader;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import source.BinaryData;

import model.convert.MaterialDataConverter;

import render3.MaterialRenderer;

/**
 * Loads MaterialRenderer assets through the versioned model loader with a MaterialDataConverter;
 * accurate is passed to the base loader unchanged.
 */
public final class MaterialRendererAssetLoader
        extends TextAssetLoader<MaterialRenderer, BinaryData<MaterialRenderer>>
{
    public MaterialRendererAssetLoader(
        final FileHandleResolver resolver,
        final boolean accurate
    ) {
        super(
            resolver,
            MaterialRenderer.class,
            new VersionedModelLoader(new MaterialDataConverter()),
            new BinaryData<>(""),
            accurate
        );
    }
}
