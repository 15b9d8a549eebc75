/*
 * Lists each asset kind the model manager can load, with the asset class produced, the file suffix
 * handled and the factory that creates a synchronous loader for it. ModelAssetManager's
 * constructor walks all constants and registers each factory's loader under that class and suffix,
 * passing its resolver and internal flag. One class can have several suffixes and one suffix can
 * serve several classes, so a loader is identified by the pair.
 */
package app.assets3;

import scene.SceneData;
import app.asset.MapAssetLoader;
import app.quadenix.scene.FactoryKind;
import asset.AssetHandle;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;
import source.EnvironmentSource;
import render.RenderInput;
import texture.Texture2;
import info.SceneInfo;
import profile.ProfileShape;
import render2.Renderer;
import shade.InnerShade;

/**
 * Every class and suffix pair below is distinct, so no constant replaces another constant's loader
 * at registration.
 */
public enum ModelAssetType {

  InnerModel_EXT_G3DJ(
    Renderer.class, ".g3dj", FactoryKind.INNER_MODEL_G3DJ
  ),
  InnerModel_EXT_GLTF(
    Renderer.class, ".gltf",  FactoryKind.INNER_MODEL_GLTF
  ),
  InnerModel_EXT_GLB(
    Renderer.class, ".glb",  TrackballDispatchKind.INNER_MODEL_GLB
  ),
  InnerModel_EXT_OBJ(
    Renderer.class, ".obj",  FactoryKind.INNER_MODEL_OBJ
  ),
  InnerModel_EXT_3DX(
    Renderer.class, ".3dx",  TrackballDispatchKind.INNER_MODEL_3DX
  ),
  InnerModel_EXT_BM3(
    Renderer.class, ".bm3",  FactoryKind.INNER_MODEL_BM3
  ),
  InnerModel_EXT_I3DB(
    Renderer.class, ".i3db",  TrackballDispatchKind.INNER_MODEL_I3DB
  ),

  AccParam_EXT_G3DJ(
    SceneInfo.class, ".g3dj", FactoryKind.ACC_PARAM_G3DJ
  ),

  InnerShade_EXT_G3DJ(
    InnerShade.class, ".g3dj",  TrackballDispatchKind.INNER_SHADE_G3DJ
  ),
  InnerShade_EXT_GLTF(
    InnerShade.class, ".gltf",  FactoryKind.INNER_SHADE_GLTF
  ),
  InnerShade_EXT_GLB(
    InnerShade.class, ".glb",  TrackballDispatchKind.INNER_SHADE_GLB
  ),

  Profile_EXT_G3DJ(
    ProfileShape.class, ".g3dj",  FactoryKind.PROFILE_G3DJ
  ),

  Profile_EXT_PARAM(
    ProfileShape.class, ".param",  TrackballDispatchKind.PROFILE_PARAM
  ),

  /**
   * The three constants without a suffix are the only entries for their classes, so every file
   * name requested as Texture2, Texture2.TextureData or SceneData reaches them.
   */
  InnerTexture(
    Texture2.class, null,  FactoryKind.INNER_TEXTURE
  ),
  InnerTextureCubemap(
    Texture2.TextureData.class, null,  TrackballDispatchKind.INNER_TEXTURE_CUBEMAP
  ),
  InnerEnvironment_env(
    RenderInput.class, ".env",  FactoryKind.INNER_ENVIRONMENT_ENV
  ),

  InnerAnchorFile(
    SceneData.class, null,  TrackballDispatchKind.INNER_ANCHOR_FILE
  );

    /**
     * The result does not depend on the enum constant. Each call builds a new MapAssetLoader with
     * its own EnvironmentSource.
     */
    public static SynchronousAssetLoader createLoader(FileHandleResolver fileHandleResolver, boolean local) {
        return new MapAssetLoader(fileHandleResolver, new EnvironmentSource(), local);
    }

  // <<Attributes>> =============================================================

  /** The asset type produced by the loader. */
  private final Class<? extends AssetHandle> type;
  /** Null to use the loader for any file suffix.*/
  private final String extension;

  /**
   * Called once by each ModelAssetManager constructor with that manager's resolver and internal
   * flag.
   */
  private final LoaderFactory reader;

  // <<Constructor>> ============================================================

  ModelAssetType(
      final Class<? extends AssetHandle> type, final String extension,
      final LoaderFactory reader
  ) {
    this.type= type;
    this.extension = extension;
    this.reader = reader;
  }

  // <<Accessors>> ==============================================================

  public String getExtension() {
    return extension;
  }

  public LoaderFactory getReader() {
    return reader;
  }

  public Class<? extends AssetHandle> getType() {
    return type;
  }

  /**
   * local is the manager's isInternal answer: true for the internal-storage manager and false for
   * the absolute-path one.
   */
  @FunctionalInterface
  public interface LoaderFactory {
      SynchronousAssetLoader create(FileHandleResolver handleResolver, boolean local);
  }
}
