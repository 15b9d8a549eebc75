/*
 * Pushes three screen rectangles into the shared PoiViewport regions and the scale handler, each
 * passed as a fresh Rect2 from copyVector rather than the command's own field object. The source
 * rectangle becomes the shown focus region, the target the hidden one, and the normal view becomes
 * both the visible region and the scale handler's normal view.
 */
package app.commands;

import app.command2.Command;
import app.events.ObjectSelector;
import app.manipulation.PoiViewport;
import app.geometry.Rect2;
import app.scene.ArSceneController;

import java.util.Objects;

public final class ScreenDimensionCommand extends Command {
   public Rect2 targetDimension;
   public Rect2 sourceDimension;
   public Rect2 normalView;

   public final Rect2 copyVector(Rect2 source) {
      return new Rect2(source.x, source.y, source.width, source.height);
   }

   public ScreenDimensionCommand() {
      this.name = "Screen Dimension";
   }

   @Override
   public final void perform(ArSceneController controller) {
      Rect2 shown = this.copyVector(this.sourceDimension);
      Objects.requireNonNull(controller);
      PoiViewport.focusRegionShown.set(shown);
      Rect2 rect = this.copyVector(this.targetDimension);
      Objects.requireNonNull(controller.cameraHelper);
      PoiViewport.focusRegionHidden.set(rect);
      rect = this.copyVector(this.normalView);
      Objects.requireNonNull(controller.cameraHelper);
      // The viewport itself only moves to the normal view when the object selector has a point of
      // interest selected; otherwise only the visible region changes.
      boolean focused = controller.sceneView.findProcess(ObjectSelector.class).poiFocus.selected != null;
      Rect2 visible = PoiViewport.visibleRegion;
      visible.set(rect);
      if (focused) {
         PoiViewport.viewport.set(visible);
      }

      Objects.requireNonNull(controller.cameraHelper);
      controller.sceneScaleHandler.setScreenNormalView(rect);
   }

   @Override
   public final void rollback(ArSceneController controller) {
   }
}
