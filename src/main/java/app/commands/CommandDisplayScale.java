/*
 * Applies one boolean, enabled, to a display or selection setting picked by kind. Kind 0 shows or
 * hides the scene scale notifier, kind 1 sets the selection renderer's floor, and kind 2 sets the
 * formatter's static visibility flag. Kind 3 or higher sets the multi-furniture manipulator flag
 * and then refreshes the selection. rollback reapplies the negated flag for kind 0 and kinds 3 and
 * up, and leaves kinds 1 and 2 untouched.
 */
package app.commands;

import app.command2.Command;
import format.DateFormatter;
import app.scene.ArSceneController;
import app.scene.ManipulatorSettings;
import app.selection.SelectionTool;

public final class CommandDisplayScale extends Command {
  public final int kind;
  public boolean enabled;

  public CommandDisplayScale(final int kind) {
    super();
    this.kind = kind;
    // Kind 1 takes the class's full name, kind 2 keeps whatever name the base constructor left,
    // and kind 3 is CmdMultiFurniture. Kind 0 and any other value are CmdDisplaySceneScale.
    switch (kind) {
      case 1:
        name = CommandDisplayScale.class.getName();
        return;
      case 2:
        return;
      case 3:
        name = "CmdMultiFurniture";
        return;
      default:
        name = "CmdDisplaySceneScale";
        return;
    }
  }

  @Override
  public final void rollback(final ArSceneController arArSceneController) {
    switch (kind) {
      case 0:
        arArSceneController
            .sceneScaleHandler.showScaleNotifier(!enabled);
        break;
      case 1:
      case 2:
        break;
      default:
        {
          // Negation assumes the flag held the opposite value before perform; for example, perform
          // with true followed by rollback writes false.
          boolean multiFurniture = !enabled;

          ManipulatorSettings.enabled = multiFurniture;
          SelectionTool selectionTool =
              arArSceneController.sceneView.findProcess(SelectionTool.class);
          // The selection tool may be absent from the scene view; then only the static flag
          // changes.
          if (selectionTool != null) {
            selectionTool.refreshSelection();
          }
          break;
        }
    }
  }

  @Override
  public final void perform(final ArSceneController arArSceneController) {
    switch (kind) {
      case 0:
        {
          boolean enabled = this.enabled;
          arArSceneController
              .sceneScaleHandler.showScaleNotifier(enabled);
          break;
        }
      case 1:
        {
          boolean rendererVisible = this.enabled;
          SelectionTool selectionTool =
              arArSceneController.sceneView.findProcess(SelectionTool.class);

          // Without a selection tool, the floor setting is dropped rather than stored for later.
          if (selectionTool != null) {
            selectionTool.renderer.showFloor = rendererVisible;
          }
          break;
        }
      case 2:
        {
          boolean formatterVisible = this.enabled;
          DateFormatter.visible = formatterVisible;
          break;
        }
      default:
        {
          boolean multiFurniture = this.enabled;

          ManipulatorSettings.enabled = multiFurniture;
          SelectionTool selectionTool =
              arArSceneController.sceneView.findProcess(SelectionTool.class);
          if (selectionTool != null) {
            selectionTool.refreshSelection();
          }
          break;
        }
    }
  }
}
