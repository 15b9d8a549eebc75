/*
 * Defines an always-active scene state with a type id registered when the class loads. It looks up
 * the engine's occlusion renderer once, at construction, and drops its occlusion map on reset.
 * Input, pause and resume do nothing, and rendering goes through the scene's own SceneRenderer.
 */
package app.scene8;

import app.math.vector.Vector22;
import app.module.ModuleFactory;
import app.render2.RenderView;
import app.scene.ArSceneController;
import app.scene7.SceneManager;
import app.selection4.OcclusionRenderer;
import app.touch.TouchEvent;
import ecs.EngineRegistry;

/** Active state clearing the occlusion map on reset. */
public final class PrimaryScene extends TouchEvent {

  // <<Attributes>> ===========================================================

  public static final int TYPE_ID = 
      SceneManager.register(ModuleFactory.KIND_THREE);


  public final OcclusionRenderer component;

  public final SceneRenderer renderer = new SceneRenderer();
  
  // <<Constructor>> ==========================================================

  public PrimaryScene() {
    super();
    // Resolved once by the occlusion type id; reset dereferences it, so that engine must already
    // be registered when the scene is built.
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
    // Cleared after the base reset has run.
    this.component.occlusionMap= null;
  }

  // <<Static methods>> =======================================================

  public static TouchEvent create(final ArSceneController controller) {
    // The controller argument is not read; each call makes a new scene with its own renderer.
    return new PrimaryScene();
   }

  // <<Accessors>> ============================================================

  /** 
   * {@inheritDoc}
   * @return true. 
   */
  @Override
  public final boolean isActive() {
    return true;
  }
  
  @Override
  public final int getTypeId() {
    return TYPE_ID;
  }

  @Override
  public final RenderView getRenderView() {
    return renderer;
  }
}
