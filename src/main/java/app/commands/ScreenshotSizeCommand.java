package app.commands;

import app.command2.Command;
import app.math.vector.Vector22;
import app.scene.ArSceneController;
import scene.SceneComponent;

/**
 * Writes the integer width and height, converted to floats, into the DEFAULT_SIZE vector in place,
 * so any code holding that vector sees the new size. Rollback leaves it as set.
 */
public final class ScreenshotSizeCommand extends Command {
   public int width;
   public int height;

   public ScreenshotSizeCommand() {
      this.name = "CmdScreenshotSize";
   }

   @Override
   public final void perform(ArSceneController controller) {
      float newWidth = (float)this.width;
      float newHeight = (float)this.height;
      Vector22 size = SceneComponent.ViewportSize.DEFAULT_SIZE;
      size.x = newWidth;
      size.y = newHeight;
   }

   @Override
   public final void rollback(ArSceneController controller) {
   }
}
