package engine;

import app.render2.CameraSetup;
import app.render2.RenderView;
import app.tracking.ArEngines;
import app.tracking.CameraImage;
import app.tracking.PointCloudRenderer;
import app.tracking.Lambda;
import app.tracking.YuvImage;
import app.render.pipeline.ShaderSceneRenderer;

import java.util.Objects;

/**
 * Render-view callbacks that forward to an optional light setup listener and hold back layout
 * requests until one exists. With a listener, onLayout attaches the request to the point cloud
 * renderer. Without one, it stores the request and sets pending, which blocks onRender's light
 * update until onResume clears it. onStart calls the listener's onDispose and onResume its onShow.
 */
public final class EngineListener implements RenderView {
   public Lambda pendingRequest;
   public CameraSetup.LightSetup listener;
   public boolean pending = false;

   public EngineListener() {
   }

   @Override
   public final void onStart() {
      if (this.listener != null) {
         this.listener.onDispose();
      }

   }

   @Override
   public final void onResume() {
      if (this.listener != null) {
         this.listener.onShow();
      }

      this.pending = false;
   }

   @Override
   public final void onLayout(PointCloudRenderer renderer, Lambda request) {
      if (this.listener != null) {
         renderer.attachNode(request);
      } else {
         this.pending = true;
         // Only the latest request is kept; any earlier one stored here is overwritten.
         this.pendingRequest = request;
      }

   }

   @Override
   public final void onRender(ShaderSceneRenderer frame) {
      // Runs only while nothing is pending and a listener is set; pending starts false and is cleared by onStop.
      if (!this.pending && this.listener != null) {
         this.listener.updateLightDirection(frame);
      }

   }

   /**
    * Holds one YuvImage and one CameraImage created per instance; InstanceHolder yields a shared
    * instance built when that holder class is first initialised.
    */
   public static final class EngineRegistries {
      public final YuvImage primaryRegistry;
      public final CameraImage secondaryRegistry;

      public EngineRegistries() {
         this.primaryRegistry = new YuvImage();
         this.secondaryRegistry = new CameraImage();
      }

      /**
       * Only checks that registries is non-null and returns type unchanged.
       */
      public static ArEngines.EngineType checkNotNull(EngineRegistries registries, ArEngines.EngineType type) {
         Objects.requireNonNull(registries);
         return type;
      }

      public static final class InstanceHolder {
         public static final EngineRegistries INSTANCE = new EngineRegistries();
      }
   }
}
