/*
 * Loads a model asset through a nested loader and works out which textures it needs before loading
 * can finish. readInput hands the JSON of a ModelData source to the base loader.
 * collectDependencies walks every texture property of every material and turns each one into an
 * asset descriptor. It uses three kinds of descriptor: embedded images, the bundled default
 * reflection texture, and plain URIs.
 */
package app.assets;

import app.asset.BaseAssetLoader;
import app.asset.ParamsHolder;
import app.model.loader.StorageManager;
import texture.Texture2;
import source.DataSource;
import source.ModelData;
import source.TextureSource;
import material.GltfMaterial;
import model.Model2;
import model.convert.ModelDataConverter;
import render2.Renderer;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public final class ReflectionAssetLoader extends BaseAssetLoader.NestedAssetLoader {

    @Override
    public Object readInput(FileHandle stream, DataSource input) {
        // The input is cast to ModelData without a check, so any other DataSource subclass throws
        // ClassCastException.
        return ((ModelData) input).json;
    }

    @Override
    public Array<AssetDescriptor> collectDependencies(Model2 model, boolean b) {
        final Array<AssetDescriptor> result = new Array<>();
        for (GltfMaterial material : model.materials) {
            for (GltfMaterial.MaterialValue value : material.properties.values()) {
                // Only texture properties produce dependencies; other material values are skipped,
                // and a URI shared by two materials yields two descriptors.
                if (value instanceof GltfMaterial.TextureProperty) {
                    final GltfMaterial.TextureProperty property = ((GltfMaterial.TextureProperty) value);
                    if (property.value.image instanceof TextureSource.EmbeddedImage) {
                        // Embedded images pass the texture value itself to descriptorFor instead
                        // of the loader's boolean flag.
                        result.add(BaseAssetLoader.descriptorFor(property.value.uri, property.value));
                    } else if ("defaultReflection.jpg".equals(property.value.uri)) {
                        // The default reflection texture gets its own TextureSource marked as a
                        // reflection, handed to the texture loader through ParamsHolder.
                        final TextureSource source = new TextureSource();
                        source.isReflection = true;
                        String path = "defaultReflection.jpg";
                        // Outside the desktop build the texture is bundled under 3d/textures/.
                        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                            path = "3d/textures/" + path;
                        }
                        result.add(new AssetDescriptor<Texture2>(path, Texture2.class, new ParamsHolder(source)));
                    } else {
                        // Any other URI is resolved with the loader's boolean flag forwarded
                        // unchanged.
                        result.add(BaseAssetLoader.descriptorFor(property.value.uri, b));
                    }
                }
            }
        }
        return result;
    }

    public ReflectionAssetLoader(FileHandleResolver resolver, boolean b) {
        // Wires the base loader to Renderer output, with a StorageManager built on a
        // ModelDataConverter and a new ModelData as the input source.
        super(resolver, Renderer.class, new StorageManager(new ModelDataConverter()), new ModelData(), b);
    }
}
