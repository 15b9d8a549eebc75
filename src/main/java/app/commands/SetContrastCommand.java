package app.commands;

import app.command2.Command;
import app.engine.EngineManager;
import app.scene.ArSceneController;

/**
 * Stores the contrast value into the engine manager's minZoom field. toString appends that value
 * in brackets; for example, a contrast of 1.5 prints as the base string followed by " [1.5 ]".
 */
public final class SetContrastCommand extends Command {
   public float contrast;

   public SetContrastCommand() {
      this.name = "CmdSetContrast";
   }

   @Override
   public final void perform(ArSceneController controller) {
      float contrast = this.contrast;
      EngineManager.getInstance().minZoom = contrast;
   }

   @Override
   public final void rollback(ArSceneController controller) {
   }

   @Override
   public final String toString() {
      return (new StringBuilder(super.toString()))
         .append(" [")
         .append(this.contrast)
         .append(" ]")
         .toString();
   }
}
