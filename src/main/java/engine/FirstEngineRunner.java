package engine;

import app.math.vector.Vector22;
import app.module.ModuleFactory;
import app.render2.RenderView;
import app.touch.TouchEvent;
import app.scene.ArSceneController;
import app.scene7.SceneManager;

/**
 * Touch event that runs the scene controller in scanning mode. The constructor starts scanning,
 * reset clears the scene before the base reset, and the render view it reports is its own
 * EngineListener. It is always active, ignores pause, resume and size changes, and reports a type
 * id registered with SceneManager once when the class is initialised.
 */
public final class FirstEngineRunner extends TouchEvent {
   public static final int engineId;
   public final ArSceneController engine;
   public final EngineListener engineListener;

   public FirstEngineRunner(ArSceneController engine) {
      this.engineListener = new EngineListener();
      this.engine = engine;
      engine.beginScanning();
   }

   @Override
   public final boolean isActive() {
      return true;
   }

   @Override
   public final void reset() {
      this.engine.resetScene();
      super.reset();
   }

   @Override
   public final RenderView getRenderView() {
      return this.engineListener;
   }

   @Override
   public final int getTypeId() {
      return engineId;
   }

   @Override
   public final void onPause() {
   }

   @Override
   public final void onResume() {
   }

   @Override
   public final void onSizeChanged(Vector22 size) {
   }

   static {
      engineId = SceneManager.register(ModuleFactory.KIND_TWO);
   }
}
