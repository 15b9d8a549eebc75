/*
 * Runs libGDX's two-step synchronous loading through a model processor. getDependencies reads the
 * file with the subclass's readInput, parses it with processor.load, parks the result in cache
 * under the asset name and returns the assets it needs. load then takes that entry out and
 * converts it into the final handle. Both calls must happen in that order for the same name, or
 * load returns null. Subclasses provide readInput and collectDependencies, and NestedAssetLoader
 * provides the latter for Model2 results.
 */
package app.asset;

import app.asset2.TypedAsset;
import app.model.loader.AbstractModelLoader;
import asset.AssetHandle;
import collection.InnerArray;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import texture.Texture2;
import texture.GltfTexture;
import material.GltfMaterial;
import model.Model2;
import source.DataSource;
import source.TextureSource;
import texture.AssetManagerTextureLoader;

import java.util.HashMap;
import java.util.Objects;

public abstract class BaseAssetLoader<DataType extends AssetHandle, InnerData, DataInput, P extends DataSource<DataType>> extends SynchronousAssetLoader {
    public final boolean async;
    public final Class<DataType> type;
    public final AbstractModelLoader<DataInput, InnerData, DataType, P> processor;
    public final P defaultParams;
    /**
     * Parsed results waiting for load, keyed by asset name; a repeat getDependencies for the same
     * name before load overwrites the entry.
     */
    public final HashMap<String, InnerData> cache = new HashMap<>();

    public BaseAssetLoader(FileHandleResolver fileHandleResolver, Class<DataType> cls, AbstractModelLoader<DataInput, InnerData, DataType, P> abstractModelLoader, P p, boolean async) {
        super(fileHandleResolver);
        this.type = cls;
        this.async = async;
        this.processor = abstractModelLoader;
        this.defaultParams = p;
    }

    /**
     * Texture2 dependency whose TextureSource carries the glTF texture's image, used for embedded
     * images.
     */
    public static AssetDescriptor<Texture2> descriptorFor(String str, GltfTexture gltfTexture) {
        TextureSource textureSource = new TextureSource();
        textureSource.image = gltfTexture.image;
        return new AssetDescriptor<>(str, Texture2.class, new ParamsHolder(textureSource));
    }

    /**
     * Texture2 dependency whose TextureSource carries only the internal flag, used for textures
     * referenced by uri.
     */
    public static AssetDescriptor<Texture2> descriptorFor(String str, boolean z) {
        TextureSource textureSource = new TextureSource();
        textureSource.internal = z;
        return new AssetDescriptor<>(str, Texture2.class, new ParamsHolder(textureSource));
    }

    public abstract DataInput readInput(FileHandle fileHandle, P p);

    public final Array<AssetDescriptor> getDependencies(String str, FileHandle fileHandle, ParamsHolder<DataType> paramsHolder) {
        DataSource dataSource;
        // Without caller params the shared defaultParams is used, and its basePath is cleared so a
        // base path left from an earlier file is not reused.
        if (paramsHolder == null || (dataSource = paramsHolder.params) == null) {
            dataSource = this.defaultParams;
            dataSource.basePath = null;
        }
        // An unset or empty base path becomes the file's directory, e.g. models/car.glb gives
        // models.
        if (dataSource.basePath == null || dataSource.basePath.isEmpty()) {
            dataSource.basePath = fileHandle.parent().path();
        }
        InnerData load = (InnerData) this.processor.load(new TypedAsset(str, dataSource, readInput(fileHandle, (P) dataSource), this.type, this.async));
        // Synchronized because one map is shared by every load this loader handles.
        synchronized (this.cache) {
            this.cache.put(str, load);
        }
        Array<AssetDescriptor> array = new Array<>();
        // A null parse gives an empty list, while a null from collectDependencies is returned as
        // is.
        return load != null ? collectDependencies(load, fileHandle.type() == Files.FileType.Internal) : array;
    }

    public final AssetHandle finishLoading(AssetManager assetManager, String str) {
        Object obj;
        // Removing the entry keeps the cache from growing and makes a repeated load without a new
        // getDependencies return null.
        synchronized (this.cache) {
            obj = this.cache.get(str);
            this.cache.remove(str);
        }
        AssetHandle assetHandle = null;
        if (obj != null) {
            // The texture loader wraps the same manager, which has already loaded the dependencies
            // listed by getDependencies by the time load runs.
            assetHandle = this.processor.modelLoader.convert((InnerData) obj, new AssetManagerTextureLoader(assetManager));
        }
        return assetHandle;
    }

    public abstract Array<AssetDescriptor> collectDependencies(InnerData innerdata, boolean z);

    @Override
    public Array getDependencies(String str, FileHandle fileHandle, AssetLoaderParameters assetLoaderParameters) {
        // The parameters must be a ParamsHolder or null, or the cast fails.
        return getDependencies(str, fileHandle, (ParamsHolder) assetLoaderParameters);
    }

    @Override
    public Object load(AssetManager assetManager, String str, FileHandle fileHandle, AssetLoaderParameters assetLoaderParameters) {
        ParamsHolder paramsHolder = (ParamsHolder) assetLoaderParameters;
        return finishLoading(assetManager, str);
    }

    public static abstract class NestedAssetLoader<DataType extends AssetHandle, DataInput, P extends DataSource<DataType>> extends BaseAssetLoader {

        /**
         * Emits one descriptor per texture property of each material, so a texture shared by two
         * materials is listed twice. Embedded images are passed as data, and the others by uri
         * with the file's internal flag. Null materials fail with NullPointerException.
         */
        public Array<AssetDescriptor> collectDependencies(Model2 model2, boolean z) {
            Array<AssetDescriptor> arrayList = new Array<>();
            InnerArray<GltfMaterial> materials = model2.materials;
            Objects.requireNonNull(materials);
            for (int i = 0; i < materials.size; i++) {
                GltfMaterial material = (GltfMaterial) materials.elements[i];
                for (GltfMaterial.MaterialValue materialValue : material.properties.values()) {
                    if (materialValue instanceof GltfMaterial.TextureProperty) {
                        GltfTexture gltfTexture = (GltfTexture) ((GltfMaterial.TextureProperty) materialValue).value;
                        if (gltfTexture.image instanceof TextureSource.EmbeddedImage) {
                            arrayList.add(BaseAssetLoader.descriptorFor(gltfTexture.uri, gltfTexture));
                        } else {
                            arrayList.add(BaseAssetLoader.descriptorFor(gltfTexture.uri, z));
                        }
                    }
                }
            }
            return arrayList;
        }

        public NestedAssetLoader(FileHandleResolver fileHandleResolver, Class cls, AbstractModelLoader abstractModelLoader, DataSource dataSource, boolean async) {
            super(fileHandleResolver, cls, abstractModelLoader, dataSource, async);
        }

        @Override
        public Array collectDependencies(Object obj, boolean z) {
            // Any intermediate result that is not a Model2 fails this cast.
            return collectDependencies((Model2) obj, z);
        }

        @Override
        public Array getDependencies(String str, FileHandle fileHandle, AssetLoaderParameters assetLoaderParameters) {
            return super.getDependencies(str, fileHandle, assetLoaderParameters);
        }

        @Override
        public Object load(AssetManager assetManager, String str, FileHandle fileHandle, AssetLoaderParameters assetLoaderParameters) {
            return super.load(assetManager, str, fileHandle, (ParamsHolder) assetLoaderParameters);
        }
    }
}
