/*
 * Defines an always-active scene state under its own registered type id. Its reset runs the base
 * reset and then drops the occlusion map of the engine's occlusion renderer, which is found once
 * at construction. It renders through its own SceneRenderer and ignores input, pause and resume;
 * unlike PrimaryScene it registers a different kind and has no static create method.
 */
package app.scene8;

import app.math.vector.Vector22;
import app.module.ModuleFactoryB;
import app.scene7.SceneManager;
import app.selection4.OcclusionRenderer;
import app.touch.TouchEvent;
import ecs.EngineRegistry;
import app.render2.RenderView;

/** Active state clearing the occlusion map on reset. */
public final class SecondaryScene extends TouchEvent {

  // <<Attributes>> ===========================================================

  public static final int TYPE_ID = 
      SceneManager.register(ModuleFactoryB.KIND_TWO);

  public final OcclusionRenderer component;

  public final SceneRenderer renderer = new SceneRenderer();
  
  // <<Constructor>> ==========================================================

  public SecondaryScene() {
    super();
    // Found in the engine registry by the occlusion type id; reset dereferences it, so that engine
    // must be registered before construction.
    this.component= (OcclusionRenderer)EngineRegistry.findEngine(OcclusionRenderer.occlusionTypeId);
  }

  // <<Methods>> ==============================================================

  @Override 
  public final void onInput(final Vector22 input) { }

  @Override
  public final void onPause() { }

  @Override
  public final void onResume() { }

  @Override
  public final void reset() {
    super.reset();
    this.component.occlusionMap=null;
  }

  // <<Accessors>> ============================================================

  /** 
   * {@inheritDoc}
   * @return true. 
   */
  @Override
  public final boolean isActive() { return true; }

  @Override
  public final RenderView getRenderView() {  return renderer; }

  @Override 
  public final int getTypeId() { return TYPE_ID;  }
}
