package loader;

import app.asset.TextAssetLoader;

import app.model.loader.VersionedModelLoader;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import source.BinaryData;

import model.convert.MaterialDataConverter;

import shade.InnerShade;

/**
 * Loads shade (InnerShade) assets through the versioned model loader with a MaterialDataConverter;
 * accurate is passed to the base loader unchanged.
 */
public final class MaterialRendererAssetLoader
        extends TextAssetLoader<InnerShade, BinaryData<InnerShade>>
{
    public MaterialRendererAssetLoader(
        final FileHandleResolver resolver,
        final boolean accurate
    ) {
        super(
            resolver,
            InnerShade.class,
            new VersionedModelLoader(new MaterialDataConverter()),
            new BinaryData<>(""),
            accurate
        );
    }
}
