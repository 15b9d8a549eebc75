package app.commands;

import app.command2.Command;
import app.scene.ArSceneController;
import app.selection5.SelectionConfig;

/**
 * Sets the scale of a selection group. selectionGroup has no default, so it must be assigned
 * before perform, or the call fails with a NullPointerException.
 */
public final class SelectionScaleCommand extends Command {
   public SelectionConfig.SelectionGroup selectionGroup;
   public float scale;

   public SelectionScaleCommand() {
      this.name = "CmdSelectionScale";
   }

   @Override
   public final void rollback(ArSceneController controller) {
   }

   @Override
   public final void perform(ArSceneController controller) {
      this.selectionGroup.setScale(this.scale);
   }
}
