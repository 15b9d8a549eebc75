/*
 * Loads, builds and reference-counts model assets through a libGDX AssetManager subclass. The
 * constructor registers one loader per ModelAssetType under its asset class and file suffix, plus
 * two converters that build assets in code from an AssetGroup: Renderer groups go through the
 * ModelPartType part builders, and InnerShade groups go through a material converter. load
 * dispatches on the kind of key. TypedAsset keys with content are decoded directly by the
 * registered BaseAssetLoader's processor, other AssetSpec keys go through the queued libGDX load,
 * and groups go to the converter for their type. An asset already present only has its reference
 * count raised, and the result is then fetched from the manager by name and type.
 */
package app.assets3;

import app.asset.BaseAssetLoader;
import app.asset.ParamsHolder;
import app.asset2.AssetGroup;
import app.asset2.AssetKey;
import app.asset2.AssetSpec;
import app.asset2.TypedAsset;
import app.assets3.ModelPartType.PartBuilder;
import asset.AssetHandle;
import asset.AssetLoader2;
import asset.AssetLoader2.AssetException.AssetLoadException;
import asset.AssetLoader2.AssetException.AssetNotRegisteredException;
import asset.AssetLoader2.AssetStrings;
import asset.AssetLoader2.LoadableAssetManager;
import asset.AssetLoader2.ManagedAssetManager;
import asset.PathMappingAssetManager;
import collection.InnerArray;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import texture.Texture2;
import material.GltfMaterial;
import model.Model2;
import model.convert.MaterialDataConverter;
import app.model.loader.AbstractModelLoader;
import render.model.ModelSource;
import render2.Renderer;
import shade.InnerShade;
import shape.ModelPart;
import texture.AssetManagerTextureLoader;
import texture.CachedTextureLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** Asset manager for the QUADENIX model assets.
 * <ul>
 * <li>One asset loader for each {@link ModelAssetType}.</li>
 * <li>Assets built from an {@link AssetGroup} are converted in code, for {@link Renderer} and
 * {@link InnerShade} types.</li>
 * <li>load method does not load assets multiple times but increases the assets reference counters.</li>
 * </ul>
 */
public abstract class ModelAssetManager implements AssetLoader2{

  // <<Attributes>> ===========================================================

  /** Converters building assets from asset groups, by asset type. */
  public final HashMap<Class<?>, AssetConverter> converters = new HashMap<>();

  /**
   * Shared by load, unload, clear and dispose, it holds every loaded or code-built asset with its
   * reference count; its loaders are all set in the constructor.
   */
  public TrackingAssetManager manager;

  // <<Constructor>> ==========================================================

  /** Construct the asset manager with the loader of each {@link ModelAssetType}.
   *
   * @param resolver Gdx asset resolution strategy.
   */
  public ModelAssetManager(final FileHandleResolver resolver) {
    this.manager = new TrackingAssetManager(resolver);
    
    // isInternal is abstract and is called here during construction, before any subclass
    // constructor body runs; both subclasses in this file return a constant, so no subclass field
    // is needed yet.
    boolean local= this.isInternal();
    // Constants sharing a class, such as the seven Renderer ones, each register under their own
    // suffix, so the file name's suffix picks the reader at load time.
    for (final ModelAssetType assetType : ModelAssetType.values()) {
      manager.setLoader(
          assetType.getType(), assetType.getExtension(), assetType.getReader().create(resolver, local));
    }

    // Maps each concrete part class to its builder and is captured by the Renderer converter;
    // lookup is by exact runtime class.
    final Map<Class<? extends ModelPart>, PartBuilder<? extends ModelPart>>
      constructors = new HashMap<>(ModelPartType.values().length);
    for (final ModelPartType type : ModelPartType.values()) {
      constructors.put(type.getType(), type.getConstructor());
    }
    // load picks a converter by the group's type, and each call builds a new asset.
    converters.put(Renderer.class, (AssetConverter)group->buildModel(constructors, group));
    converters.put(InnerShade.class, (AssetConverter)ModelAssetManager::buildInnerModel);
  }

  // <<Methods>> ==============================================================

  private static AssetHandle buildModel(
      final Map<Class<? extends ModelPart>, 
                PartBuilder<? extends ModelPart>> contructors,
      final AssetGroup group
  ) {
    // All parts of a group are added within one begin/end session, so the whole group becomes a
    // single libGDX Model.
    final ModelBuilder modelBuilder = new ModelBuilder();
    modelBuilder.begin();
    final InnerArray entries = group.entries;
    for (int index = 0; index < entries.size; index++) {
      if (index >= entries.size) {
        throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
      }
      // Each entry must be a ModelPart whose exact class has a ModelPartType entry; otherwise the
      // cast or the builder call throws, and load rethrows that as AssetLoadException.
      final ModelPart part = (ModelPart) entries.elements[index];
      @SuppressWarnings("unchecked")
      final PartBuilder<ModelPart> partBuilder = (PartBuilder<ModelPart>)contructors.get(part.getClass());
      partBuilder.build(part, modelBuilder);
    }
    com.badlogic.gdx.graphics.g3d.Model model = modelBuilder.end();
    return new ModelSource(model, new AssetKey(group), false);
  }

  /**
   * Collects every entry of the group, each cast to GltfMaterial, into one Model2 keyed by the
   * group. It then has MaterialDataConverter turn that model into the asset, using a new
   * CachedTextureLoader.
   */
  private static AssetHandle buildInnerModel(final AssetGroup group) {
          final MaterialDataConverter converter = new MaterialDataConverter();
          final Model2 planeInnerModel =
                  new Model2(new AssetKey(group));
          final InnerArray entries = group.entries;
          for (int index = 0; index < entries.size; index++) {
              if (index >= entries.size) {
                  throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
              }
              final GltfMaterial material = (GltfMaterial) entries.elements[index];
              planeInnerModel.materials.add(material);
          }
          return converter.convert(planeInnerModel, new CachedTextureLoader());
  }

  /**
   * Returns the asset cast to the caller's C; the cast is unchecked, so a wrong C fails only where
   * the caller uses the result. A key that is still absent from the manager after loading ends in
   * AssetNotRegisteredException.
   */
  @Override
  public final <C extends AssetHandle> C load(final AssetKey newKey) {
    try {
      if (newKey instanceof AssetSpec) {
        final AssetSpec key = (AssetSpec)newKey;
        // Only typed keys that carry content skip the libGDX loading queue and are decoded here
        // from that content.
        if (key instanceof TypedAsset
            && ((TypedAsset)newKey).content != null) {
          // A repeated load only raises the count of the asset and, recursively, of its
          // dependencies, so each load needs one matching unload.
          if (this.manager.contains(key.name, key.type)){
            this.manager.addReference(key.name);
          }
          else {
            TypedAsset asset = (TypedAsset)key;
            // The loader is found by type and by name, so the name's suffix chooses among loaders
            // registered for the same class.
            AssetLoader someLoader = manager.getLoader(key.type, asset.name);
            // If the registered loader is not a BaseAssetLoader, nothing is added, and the get
            // below then ends in AssetNotRegisteredException.
            if (someLoader instanceof BaseAssetLoader) {
              final BaseAssetLoader loader= (BaseAssetLoader) someLoader;
              final AssetManagerTextureLoader textureLoader=
                new AssetManagerTextureLoader(manager);
              final AbstractModelLoader reader= loader.processor;
              // The processor decodes the content, and the model loader converts the result with a
              // texture loader built over this same manager. Null data gives a null handle, which
              // is still passed to addAsset.
              final Object data= reader.load(asset);
              AssetHandle assetHandle=
                data == null ? null : reader.modelLoader.convert(data, textureLoader);
              this.manager.addAsset(
                  asset.name, (Class<AssetHandle>) asset.type, assetHandle);
            }
          }
        }
        else {
          // Other spec keys use the queued libGDX load with the key's loader wrapped as
          // parameters; libGDX itself raises the count when the name is already loaded.
          // finishLoading blocks until the queue, dependencies included, is done, so the get below
          // can find the asset.
          this.manager.load(
              key.name, key.type,
              new ParamsHolder(key.loader));
          this.manager.finishLoading();
        }
      }
      else if (newKey instanceof AssetGroup) {
        final AssetGroup group = (AssetGroup)newKey;
        if (this.manager.contains(group.name, group.type)){
          this.manager.addReference(group.name);
        }
        else {
          // Converters for Renderer and InnerShade are put in the constructor. The built handle is
          // registered with a reference count of one.
          AssetHandle assetHandle=
              this.converters.get(group.type)
                  .convert((AssetGroup)newKey);
          this.manager.addAsset(
              group.name, (Class<AssetHandle>) group.type, assetHandle);
        }
      }
    }catch(final RuntimeException exception) {
      // On WebGL a failing Texture2 key is reported as not registered; every other
      // RuntimeException becomes AssetLoadException carrying the cause.
      if (Gdx.app.getType() == Application.ApplicationType.WebGL && newKey.type == Texture2.class) {
          throw new AssetNotRegisteredException(newKey, null);
      }
      else {
        throw new AssetLoadException(newKey, exception);
      }
    }
    try {
      @SuppressWarnings("unchecked")
      C asset= (C)this.manager.get(newKey.name, newKey.type);
      return asset;
    }
    catch(GdxRuntimeException gdxRuntimeException) {
      throw new AssetNotRegisteredException(newKey, gdxRuntimeException);
    }
  }

  /**
   * Keys without a name, and names whose count is not positive, are ignored. Otherwise libGDX's
   * unload lowers the count and disposes the asset with its dependencies at zero.
   * getReferenceCount throws GdxRuntimeException for a name never loaded, which the catch turns
   * into no effect.
   */
  @Override
  public final void unload(final AssetKey oldKey) {
    try {
      if (oldKey.name != null
          && this.manager.getReferenceCount(oldKey.name) > 0){
        this.manager.unload(oldKey.name);
      }
    } catch (GdxRuntimeException exception) {

    }
  }

  @Override
  public final void clear() {
    // update runs one step of any queued loading; loaded assets stay until they are unloaded or
    // disposed.
    this.manager.update();
  }

  @Override
  public final void dispose() {
    // Disposes every asset the manager holds, whatever its reference count.
    this.manager.dispose();
  }

  /** @return true if it's internal assets. */
  public abstract boolean isInternal();

  // <<Static interfaces, nested classes>> ====================================

  /** Asset manager resolving absolute file paths. */
  public static final class AbsoluteModelAssetManager extends ModelAssetManager implements LoadableAssetManager {

    /**
     * Paths resolve as absolute filesystem paths, and each loader is created with local set to
     * false.
     */
    public AbsoluteModelAssetManager() {
      super(new AbsoluteFileHandleResolver());
    }

    @Override
    public final boolean isInternal() { return false; }
  }

  /**
   * Wraps one internal-storage ModelAssetManager as the delegate of a PathMappingAssetManager:
   * resolvePath maps each key to a path, and dispose forwards to the delegate.
   */
  public static final class AssetManagerProvider extends PathMappingAssetManager<ModelAssetManager> implements ManagedAssetManager {

    /** {@inheritDoc}. */
    @Override
    public final String resolvePath(final String key) {
      final StringBuilder preBuilder= new StringBuilder();
      preBuilder.append(AssetStrings.EMPTY);
      preBuilder.append(key);
      return preBuilder.toString();
    }

    public AssetManagerProvider() {
      // The anonymous subclass reports internal assets, so its loaders get local set to true and
      // files resolve from libGDX internal storage.
      super(
        new ModelAssetManager(new InternalFileHandleResolver()) {

          @Override
          public final boolean isInternal() { return true; }
        }

      );
    }

    /** Dispose the delegated manager. */
    @Override 
    public final void dispose() {
      this.delegate.dispose();
    }
  }

  /** LibGDX asset manager that can add a reference to a loaded asset and to its dependencies.
   */
  public static final class TrackingAssetManager extends AssetManager {

    /**
     * Raises the count only for a name the manager contains, then recurses through the
     * dependencies libGDX recorded for it. A dependency shared by two entries is raised once for
     * each path that reaches it.
     */
    public final void addReference(final String name) {
      if (contains(name)) setReferenceCount(name, getReferenceCount(name) + 1);
      final Array<String> dependencies = getDependencies(name);
      if (dependencies != null) {
        for (String dependency : dependencies) {
          addReference(dependency);
        }
      }
    } 
    
    /** Registers an asset built in code (not loaded from a file) under name and type. */
    @Override
    public final <T> void addAsset(final String fileName, final Class<T> type, final T asset) {
      super.addAsset(fileName, type, asset);
    }

    /** Construct an instance of TrackingAssetManager giving the associated file resolver.
     * @param resolver 
     */
    public TrackingAssetManager(FileHandleResolver resolver) {
      super(resolver);
    }
  }

  /**
   * Builds an asset from a group; load registers the returned handle under the group's name and
   * type.
   */
  @FunctionalInterface
  public interface AssetConverter {
    AssetHandle convert(AssetGroup assetKey);
  }
}
