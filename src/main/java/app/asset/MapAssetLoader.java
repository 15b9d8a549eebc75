/*
 * Loads an environment description through an EnvironmentLoader. The file is parsed as a JSON
 * object and turned into a ModelContext, and that context names its face textures and one further
 * texture as dependencies.
 */
package app.asset;

import app.model.loader.EnvironmentLoader;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import texture.Texture2;
import texture.TextureSet;
import app.json2.Json;
import app.json2.JsonObject;
import model.ModelContext;
import model.convert.EnvironmentConverter;
import render.RenderInput;
import source.EnvironmentSource;
import source.TextureSource;

public final class MapAssetLoader extends BaseAssetLoader<RenderInput, ModelContext, JsonObject, EnvironmentSource<RenderInput>> {
    public MapAssetLoader(FileHandleResolver fileHandleResolver, EnvironmentSource environmentSource, boolean async) {
        super(fileHandleResolver, RenderInput.class, new EnvironmentLoader(new EnvironmentConverter()), environmentSource, async);
    }

    @Override
    public JsonObject readInput(FileHandle fileHandle, EnvironmentSource environmentSource) {
        return Json.parse(fileHandle.readString()).asObject();
    }

    @Override
    public Array collectDependencies(ModelContext modelContext, boolean z) {
        Array arrayList = new Array();
        // Only the first three texture sets are requested, so the context must hold at least
        // three. Each becomes one TextureData descriptor keyed by its X_POSITIF uri, with every
        // face's uri in the entry, which ShaderAssetLoader reads back.
        for (int i = 0; i < 3; i++) {
            TextureSet textureSet = modelContext.textures.get(i);
            TextureSource.TextureSourceEntry entry = new TextureSource.TextureSourceEntry();
            for (TextureSet.TextureFace face : TextureSet.TextureFace.values()) {
                entry.uris.put(face, textureSet.get(face));
            }
            arrayList.add(new AssetDescriptor(textureSet.get(TextureSet.TextureFace.X_POSITIF), Texture2.TextureData.class, new ParamsHolder(entry)));
        }
        // Adds a fourth descriptor, a Texture2 for info.uri with the file's internal flag.
        arrayList.add(descriptorFor(modelContext.info.uri, z));
        return arrayList;
    }
}
