/*
 * Holds one shared engine manager that is created lazily by getInstance, which also serves as the
 * camera listener. Its constructor obtains a fixed list of modules from EngineRegistry by type id.
 * It keeps the environment program, the post-process effect and the mask renderer as typed fields
 * and registers a CallbackDispatcher on the frame event channel. Most static helpers go through
 * getInstance and so create the manager on first use. The loader getters read the ResourceModule
 * straight from the registry, and isReady never creates anything. The camera callbacks write into
 * the shared SceneRenderer render-state holder.
 */
package app.engine;

import app.cache.ResourceModule;
import app.component.TweenSystem;
import app.flooring.PlacedItemTransform;
import app.function.ScaleBoundsTask;
import app.math.vector.Vector32;
import app.pointcloud.BackgroundPointCloud;
import app.render2.CameraListener;
import app.render2.CameraSetup;
import app.render2.RenderState;
import app.render3d.EnvironmentProgram;
import app.render4.Spatial;
import app.scene.transform.TransformEngine;
import app.scene4.CallbackDispatcher;
import app.scene8.SceneRenderer;
import app.selection4.HighlightRenderer;
import app.selection4.MaskRenderer;
import app.selection4.OcclusionRenderer;
import app.selection5.SelectionSystem;

import asset.AssetLoader2;

import ecs.EngineRegistry;

import frame.FrameEvents;

import intersection.IntersectionFeature;

import app.math.vector.Vector22;

import poi.PointSystem;

import providers.DefaultShaderProvider;

import render.effect.PostProcessEffect;

import java.util.Objects;

/**
 * Manager class to work with the engine.
 */
public final class EngineManager implements CameraListener {

  /**
   * The constructor starts every manager at HIGH.
   */
  public enum Quality {
    LOW,
    MEDIUM,
    HIGH,
  }

  /**
   * Null until getInstance first runs; isReady reads it without creating a manager.
   */
  public static EngineManager instance;

  public final Vector32 zoomRange;

  public final Vector32 defaultColor;
  public final PostProcessEffect physics;
  /**
   * Defaults are set in the constructor: minZoom 1.12 and maxZoom 1.16.
   */
  public float maxZoom;
  public float minZoom;
  public float scale;
  public Quality quality;
  /**
   * Both start false; isReady reports ready only once a manager exists.
   */
  public boolean dirtyFlag, ready;
  public boolean paused;
  /**
   * Nothing in this class assigns camera, so getCamera returns null until it is set from
   * elsewhere.
   */
  public BackgroundPointCloud camera;

  public final EnvironmentProgram renderer;
  public final MaskRenderer input;

  /**
   * The casts on renderer, physics and input throw ClassCastException if the registry returns
   * another type for that key.
   */
  public EngineManager() {
    zoomRange = new Vector32(0.0f, 1.0F, 0.05f);
    dirtyFlag = ready = false;
    defaultColor = new Vector32(0.2f, 0.2f, 0.2f);
    quality = Quality.HIGH;
    minZoom = 1.12f;
    maxZoom = 1.16f;
    EngineRegistry.obtain(TweenSystem.typeId);
    EngineRegistry.obtain(ResourceModule.TYPE_ID);
    renderer = (EnvironmentProgram) EngineRegistry.obtain(EnvironmentProgram.stencilKey);
    physics = (PostProcessEffect) EngineRegistry.obtain(PostProcessEffect.typeId);
    EngineRegistry.obtain(ScaleBoundsTask.TYPE_ID);
    EngineRegistry.obtain(HighlightRenderer.selectionTypeId);
    EngineRegistry.obtain(SelectionSystem.SELECTION_STENCIL_KEY);
    EngineRegistry.obtain(OcclusionRenderer.occlusionTypeId);
    input = (MaskRenderer) EngineRegistry.obtain(MaskRenderer.maskTypeId);
    EngineRegistry.obtain(TransformEngine.componentId);
    EngineRegistry.obtain(IntersectionFeature.TYPE_ID);
    EngineRegistry.obtain(PointSystem.systemId);
    EngineRegistry.obtain(DefaultShaderProvider.typeId);
    // Each construction adds another listener to FrameEvents.channel, with this manager passed to
    // it.
    var c = new CallbackDispatcher(this, 8);
    FrameEvents.channel.addListener(c);
  }

  /**
   * Retrieves the shared instance of the EngineManager class.
   *
   * @return The singleton instance of EngineManager.
   */
  public static EngineManager getInstance() {
    // The manager is built on the first call, and later calls return the same object unless
    // instance is reassigned.
    if (instance == null) EngineManager.instance = new EngineManager();
    return EngineManager.instance;
  }

  /**
   * This reads sharedLoader from the registered ResourceModule directly, so it does not create the
   * manager.
   */
  public static AssetLoader2.ManagedAssetManager getConfig() {
    return ((ResourceModule) EngineRegistry.findEngine(ResourceModule.TYPE_ID)).sharedLoader;
  }

  /**
   * This is the same lookup as getConfig, but it returns the module's localLoader.
   */
  public static AssetLoader2.LoadableAssetManager getSettings() {
    return ((ResourceModule) EngineRegistry.findEngine(ResourceModule.TYPE_ID)).localLoader;
  }

  /** False until the engine exists (the 3D view creates it) and is ready; does not create the manager. */
  public static boolean isReady() {
    return instance != null && instance.ready;
  }

  public static BackgroundPointCloud getCamera() {
    return getInstance().camera;
  }

  /**
   * Each component of renderer and physics is checked first, so a null one throws before the batch
   * is resized. The sizes are truncated, so 1280.7 x 720.2 becomes 1280 x 720. Camera setup and
   * the view start run only when a RenderState is registered, and in that order.
   */
  private void updateViewport(Vector22 viewport) {
    // Every registered component must be present.
    for (var component : renderer.components) {
      Objects.requireNonNull(component);
    }
    for (var component : physics.components) {
      Objects.requireNonNull(component);
    }
    physics.batch.resize((int) viewport.x, (int) viewport.y);
    var state = (RenderState) EngineRegistry.findEngine(RenderState.TYPE_ID);
    if (state != null) {
      CameraSetup.setupCamera();
      state.view.onStart();
    }
  }

  /**
   * Gives outside code a static route to the private resize for a given manager.
   */
  public static void applyViewport(EngineManager instance, Vector22 vector22) {
    instance.updateViewport(vector22);
  }

  public static Vector32 getDefaultColor() {
    return getInstance().defaultColor;
  }

  public static void showScreen(Spatial entity, boolean visibility) {
    var instance = getInstance();
    // While paused, the visibility change is dropped, not queued.
    if (instance.paused) return;
    instance.renderer.update(entity, visibility);
  }

  /**
   * If a request is already held and the data has no material, only its position, rotation, scale
   * and opacity are copied in. The existing request object and its loaded texture stay. Otherwise
   * data becomes the request, its material is turned into a texture and then disposed, and loaded
   * is null when there is no material.
   */
  @Override
  public void onCameraIn(PlacedItemTransform data) {
    if (SceneRenderer.RenderRequestState.RenderStateHolder.INSTANCE.request != null
            && data.material == null) {
      var holder = SceneRenderer.RenderRequestState.RenderStateHolder.INSTANCE;
      holder.request.position.cpy(data.position);
      holder.request.rotation.cpy(data.rotation);
      holder.request.scale.cpy(data.scale);
      holder.request.opacity = data.opacity;
    } else {
      SceneRenderer.RenderRequestState.RenderStateHolder.INSTANCE.request = data;
      SceneRenderer.RenderRequestState.RenderStateHolder.INSTANCE.loaded =
          data.material != null ? data.material.toTexture() : null;
      if (data.material != null) {
        data.material.dispose();
      }
    }
  }

  /**
   * Unlike onCameraIn, this always replaces the request and marks the holder busy.
   */
  @Override
  public void onCameraOut(PlacedItemTransform data) {
    var holder = SceneRenderer.RenderRequestState.RenderStateHolder.INSTANCE;
    holder.request = data;
    holder.busy = true;
  }
}
