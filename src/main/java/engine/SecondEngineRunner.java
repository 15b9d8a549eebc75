package engine;

import app.math.vector.Vector22;
import app.module.ModuleFactoryB;
import app.render2.RenderView;
import app.touch.TouchEvent;
import app.scene.ArSceneController;
import app.scene.ObjectCollection;
import app.scene4.FloorPlanObj;
import app.scene7.SceneManager;
import ecs.EngineRegistry;

/**
 * Touch event that runs the scene controller in scanning mode, empties the object collection and
 * tracks the camera with a FloorPlanObj. The constructor starts scanning, removes objects until
 * the collection is empty, then builds the tracker from the controller's camera. reset clears the
 * scene, removes the tracker, then runs the base reset. It is always active and reports its
 * registered type id.
 */
public final class SecondEngineRunner extends TouchEvent {
   public static final int engineId;
   public final FloorPlanObj cameraTracker;
   public final ArSceneController engine;
   public final EngineListener engineListener = new EngineListener();

   public SecondEngineRunner(ArSceneController engine) {
      this.engine = engine;
      engine.beginScanning();
      ObjectCollection collection = (ObjectCollection)EngineRegistry.findEngine(ObjectCollection.componentId);

      // Clear every object left in the scene
      while(collection.hasItems()) {
         // The loop ends only once remove() has taken each first item out of the collection, so
         // hasItems turns false.
         collection.firstItem().remove();
      }

      this.cameraTracker = new FloorPlanObj(engine.camera.getCamera());
   }

   @Override
   public final boolean isActive() {
      return true;
   }

   @Override
   public final void reset() {
      this.engine.resetScene();
      this.cameraTracker.remove();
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
      engineId = SceneManager.register(ModuleFactoryB.KIND_ONE);
   }
}
