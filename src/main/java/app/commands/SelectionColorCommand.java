package app.commands;

import graphics.Color2;
import app.command2.Command;
import app.scene.ArSceneController;
import app.selection5.SelectionConfig;

/**
 * Sets the highlight colour of one selection group, the first group unless selectionGroup is
 * reassigned before perform. Rollback does nothing.
 */
public final class SelectionColorCommand extends Command {
   public SelectionConfig.SelectionGroup selectionGroup = SelectionConfig.SelectionGroup.SELECTION_GROUP_1;
   /**
    * Passed to the group as is; a null colour is not checked here.
    */
   public Color2 color;

   public SelectionColorCommand() {
      this.name = "CmdSelectionColor";
   }

   @Override
   public final void rollback(ArSceneController controller) {
   }

   @Override
   public final void perform(ArSceneController controller) {
      this.selectionGroup.setColor(this.color);
   }
}
