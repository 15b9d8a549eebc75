/*
 * Renders every enabled 3D representation of the entities once per changed frame against an
 * environment texture, then, when the app is initialized, draws scene-shaded ones again into the
 * alpha channel only for selection. The constructor finds the ResourceModule engine in the
 * registry, initializes the render pipeline and the effects renderer with its shared loader,
 * registers the program on two frame stages and loads the default environment. createComponent
 * turns an EnvironmentKey into a Representation3D that follows the entity's transform, and
 * onUpdate walks those components. EnvironmentSystem child engines reach the same two renderers
 * through the registry and join this program's children.
 */
package app.render3d;

import app.asset2.AssetKey;
import app.asset2.TypedAsset;
import app.cache.ResourceModule;
import app.component.ComponentFactory2;
import app.dimension.TaskRunner;
import app.render4.Spatial;
import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;
import app.selection5.SelectionConfig;
import app.visualization.scene.DeferredAction;
import asset.AssetLoader2.AssetException;
import asset.AssetLoader2.LoadableAssetManager;
import asset.AssetLoader2.ManagedAssetManager;
import collection.InnerArray;
import graphics.Color2;
import graphics.ColorPalette;
import ecs.Component2;
import ecs.Engine.EngineException;
import ecs.Engine.EngineKey;
import ecs.EngineRegistry;
import ecs.Entity;
import ecs.HierarchicalEngine;
import ecs.HierarchicalEngine.ChildComponent;
import ecs.HierarchicalEngine.ChildEngine;
import frame.FrameEvents;
import render.RenderInput;
import app.render.pipeline.ShaderSceneRenderer;
import pipeline.RenderPipeline;
import pipeline.RenderPipeline.ShaderType;
import util.AppUtils;

public final class EnvironmentProgram extends HierarchicalEngine {
  public static final Color2 clearColor = ColorPalette.CLEAR.toColor();
  public static final TypedAsset defaultEnvironment = new TypedAsset<>("3d/textures/filteredTexture/garage-studio-env.env", null, null, RenderInput.class, true);
  /**
   * Component type id taken from the registry; it is returned by getComponentType, passed by every
   * EnvironmentKey, reported by Representation3D.getComponentId and used by EnvironmentSystem to
   * find this program.
   */
  public static final int stencilKey = EngineRegistry.register(ComponentFactory2.KIND_5);
  /**
   * Shared shader key for the selection pass; it replaces each delegate's own key there.
   */
  public static final RenderPipeline.RenderInfo  selectionShaderKey = new RenderPipeline.RenderInfo(RenderPipeline.ShaderType.SELECTION_SHADER);

  public static final int[] componentIds = {TransformEngine.componentId, ResourceModule.TYPE_ID};
  /**
   * Static and shared by all instances, so stencil bits are counted across the whole process.
   */
  public static byte stencilBitCounter = 1;
  // Hands out one stencil bit per call; fails once all 8 bits are taken
  public static int nextStencilKey() {
    // Once the counter has reached 8, every later call throws instead of returning a value.
    if(stencilBitCounter >= 8) throw new ProgramException.TooManyStencilKeysException();
    // Worked case: the counter starts at 1, so successive calls return 1 << 1 = 2, then 4, 8, up
    // to 1 << 7 = 128 when the counter reaches 8; the eighth call then throws.
    stencilBitCounter += 1;
    return 1 << (stencilBitCounter - 1);
  }
  /**
   * Both renderers are initialized in the constructor and disposed in dispose, after the parent
   * engine.
   */
  public final RenderPipeline renderContext = AppUtils.createInstance(RenderPipeline.class);
  public final ShaderSceneRenderer effectsRenderer = AppUtils.createInstance(ShaderSceneRenderer.class);
  public final LoadableAssetManager environmentStore;
  public final RenderInput environmentAsset;
  /**
   * Starts as the same instance as environmentAsset; onUpdate passes this field to the pipeline,
   * so assigning it swaps the environment while environmentAsset keeps the default.
   */
  public RenderInput currentEnvironment;


  /**
   * Needs the ResourceModule engine to be registered already, since its loaders are read before
   * anything else is set up.
   */
  public EnvironmentProgram() {
    final ResourceModule resourceModule = (ResourceModule) EngineRegistry.findEngine(ResourceModule.TYPE_ID);
    final ManagedAssetManager managedAssetManager = resourceModule.sharedLoader;
    this.environmentStore = resourceModule.localLoader;
    this.renderContext.initialize(managedAssetManager);
    this.effectsRenderer.initialize(managedAssetManager);

    FrameEvents.FrameStages.BEGIN_UPDATE.register(new DeferredAction(this, 10));
    FrameEvents.FrameStages.UPDATE.register(new TaskRunner(this, 10));
    try {
      // A failed load is rethrown as EnvironmentLoadException, so construction does not finish
      // without an environment.
      this.currentEnvironment = this.environmentAsset = (RenderInput) managedAssetManager.load(defaultEnvironment);
    } catch (AssetException e) {
      throw new ProgramException.EnvironmentLoadException(e);
    }
  }

  /**
   * Resets the behavior of each component's scene node; outside code reaches it through
   * flushRepresentationsFor.
   */
  private void flushRepresentations() {
    InnerArray<Representation3D> delegates = this.components;
    for(Representation3D delegate : delegates) {
      delegate.scene.getBehavior().reset();
    }
  }

  @Override
  public final int getComponentType() {
    return stencilKey;
  }

  @Override
  public final int[] getDependencies() {
    return componentIds;
  }

  @Override
  public final void dispose() {
    super.dispose();
    this.effectsRenderer.dispose();
    this.renderContext.dispose();
  }


  /**
   * Only the clear color is applied; applySettingsFor calls this from outside.
   */
  private void applySettings() {
    this.renderContext.setClearColor(EnvironmentProgram.clearColor);
  }

  /**
   * The key must be an EnvironmentKey, or the cast throws ClassCastException; an AssetException
   * from createAsset or from loading the model is wrapped as ComponentCreationException.
   */
  @Override
  public Component2 createComponent(Entity entity, EngineKey componentKey) {
    try {
      EnvironmentKey delegateKey = (EnvironmentKey) componentKey;
      AssetKey assetKey = delegateKey.createAsset(entity);
      Representation3D delegate = new Representation3D(entity, assetKey);
      TransformComponent transformComponent = (TransformComponent) entity.getComponent(TransformEngine.componentId);
      // Without a transform component the scene keeps its loaded transform; with one, the delegate
      // is subscribed for later updates and gets the current world position at once.
      if(transformComponent != null) {
        transformComponent.subscribe(delegate);
        delegate.scene.setTransform(transformComponent.worldPosition);
      }
      return delegate;
    } catch (AssetException e) {
      throw new EngineException.ComponentCreationException(EnvironmentProgram.class, Representation3D.class, e);
    }
  }

  /**
   * Subclasses choose, per entity, the model asset to load; Representation3D rejects any key whose
   * type is not Renderer.class.
   */
  public abstract static class EnvironmentKey extends EngineKey {
    public EnvironmentKey() {
      super(EnvironmentProgram.stencilKey);
    }

    public abstract AssetKey createAsset(Entity entity);
  }
  @Override
  public final void onUpdate(Spatial spatial, boolean hasChanged) {
    // Nothing is drawn, not even selection, on frames where the spatial reports no change.
    if(!hasChanged) return;
    this.renderContext.begin(spatial, this.currentEnvironment);
    this.renderContext.prepareFrame();
    this.renderContext.clearBuffers();
    this.renderContext.beginBatch();

    InnerArray<Representation3D> delegates = this.components;
    for (Representation3D delegate : delegates) {
      // Hidden delegates stay in the component list but are skipped in both passes.
      if(!delegate.enabled) continue;
      this.renderContext.render(delegate.scene, delegate.sceneShaderKey);
    }

    this.renderContext.endBatch();
    this.renderContext.resolveScene();
    this.renderContext.presentScene();

    this.renderContext.end();

    // The main scene is always presented first; the selection pass is skipped until AppUtils
    // reports initialization.
    if(!AppUtils.initialized) return;

    // Selection pass: only the alpha channel is written
    this.renderContext.beginSelectionPass(spatial);
    this.renderContext.setColorMask(false, false, false, true);
    this.renderContext.clearBuffers();
    this.renderContext.beginBatch();

    SelectionConfig.blendFlag.value = false;
    SelectionConfig.fillFlag.value = false;

    InnerArray<Representation3D> selectionDelegates = this.components;
    for (Representation3D delegate : selectionDelegates) {
      if(!delegate.enabled) continue;
      // Only delegates still keyed with the scene shader take part in selection, and each is drawn
      // with selectionShaderKey instead of its own key.
      if(delegate.sceneShaderKey.shaderType != ShaderType.SCENE_SHADER) continue;
      this.renderContext.render(delegate.scene, selectionShaderKey);
    }

    this.renderContext.endBatch();

    // After the batch the fill flag is set back and all color channels are writable again, before
    // the pass ends.
    SelectionConfig.fillFlag.value = true;
    this.renderContext.setColorMask(true, true, true, true);
    this.renderContext.end();
  }
  /**
   * Base of this package's render errors; it tags each with EnvironmentProgram.class, and
   * RepresentationException extends it.
   */
  public static class ProgramException extends EngineException {
    public ProgramException(String message, Throwable cause) {
      super(EnvironmentProgram.class, message, cause);
    }

    public static final class TooManyStencilKeysException extends ProgramException {
      public TooManyStencilKeysException() {
        super("[Renderer3D]: This program need to many stencil key", null);
      }
    }
    public static final class EnvironmentLoadException extends ProgramException {
      public EnvironmentLoadException(AssetException cause) {
        super("An error occured during the default environment loading:", cause);
      }
    }
  }

  public static ShaderSceneRenderer getEffectsRenderer(EnvironmentProgram program) {
		return program.effectsRenderer;
	}

  public static RenderPipeline getRenderContext(EnvironmentProgram program) {
		return program.renderContext;
	}

  public static void flushRepresentationsFor(EnvironmentProgram program) {
    program.flushRepresentations();
  }

  public static void applySettingsFor(EnvironmentProgram program) {
    program.applySettings();
  }

  /**
   * Construction needs the EnvironmentProgram to be findable in the registry under stencilKey; the
   * system then holds the program's two renderers and adds itself to the program's children.
   */
  public static abstract class EnvironmentSystem<Key extends EngineKey, Value extends ChildComponent> extends ChildEngine<Key, Value> {
    public static final int[] stencilKeys = {EnvironmentProgram.stencilKey};

    public final ShaderSceneRenderer effectsRenderer;
    public final RenderPipeline renderContext;

    public EnvironmentSystem() {
      final EnvironmentProgram program = (EnvironmentProgram) EngineRegistry.findEngine(EnvironmentProgram.stencilKey);
      this.effectsRenderer = EnvironmentProgram.getEffectsRenderer(program);
      this.renderContext = EnvironmentProgram.getRenderContext(program);
      program.children.add(this);
    }

    @Override
    public int[] getDependencies() {
      return stencilKeys;
    }

  }


}
