/*
 * Runs editor actions on two scene modules found through SceneManager, chosen by kind. Kind 1
 * marks the ZeroModule engine dirty and kind 2 redoes on it; rollback marks it dirty again for
 * kind 1 and undoes through its stage for kind 2. Kind 3 clears the OneModule stage, kind 0 clears
 * the focus selection, and kind 4 publishes the OneModule point series to its subscribers. Kinds
 * 0, 3 and 4 have no rollback.
 */
package app.commands;

import app.chart.SeriesData;
import app.chart.SeriesHolder;
import app.command2.Command;
import app.focus.FocusController;
import java.util.List;
import app.module.OneModule;
import app.module.ZeroModule;
import app.scene7.SceneManager;
import app.observable.Subject;
import app.math.vector.Vector22;
import app.scene.ArSceneController;
import app.undo.UndoManager;

public final class CommandEditorAction extends Command {
  public final int kind;

  public CommandEditorAction(final int kind) {
    super();
    this.kind = kind;
    // Kind 0 and any value above 4 fall to the default name CmdHideInfoPOI.
    switch (kind) {
      case 1:
        name = "CmdEditorGetMask";
        return;
      case 2:
        name = "CmdEditorRedo";
        return;
      case 3:
        name = "CmdLineEditorClear";
        return;
      case 4:
        name = "CmdLineEditorValidate";
        return;
      default:
        name = "CmdHideInfoPOI";
        return;
    }
  }

  @Override
  public final void rollback(final ArSceneController arSceneController) {
    switch (kind) {
      case 0:
      case 3:
        return;
      case 1:
        ((ZeroModule) SceneManager.findScene(ZeroModule.VALUE)).engine.dirty = true;
        break;
      case 2:
        ((ZeroModule) SceneManager.findScene(ZeroModule.VALUE)).engine.stage.undo();
        break;
      default:
        return;
    }
  }

  @Override
  public final void perform(final ArSceneController arSceneController) {
    switch (kind) {
      case 0:
        arSceneController.sceneView.findProcess(FocusController.class).clearSelection();
        break;
      case 1:
        ((ZeroModule) SceneManager.findScene(ZeroModule.VALUE)).engine.dirty = true;
        break;
      case 2:
        ((ZeroModule) SceneManager.findScene(ZeroModule.VALUE)).engine.redo();
        break;
      case 3:
        ((OneModule) SceneManager.findScene(OneModule.VALUE))
            .engine.stage.clearAll();
        break;
      // Reached by kind 4 and by any kind outside 0 to 3.
      default:
        SeriesHolder seriesHolder =
            ((OneModule) SceneManager.findScene(OneModule.VALUE)).engine;
        Subject subject = seriesHolder.subscriptions;

        // With no subscriber, the series is left as it is, odd length included.
        if (subject != null) {
          // Keep an even number of points by dropping an unpaired last one.
          if (seriesHolder.series.size() % 2 != 0) {
            // This is the engine's own list, not a copy. For example, 5 points lose the fifth and
            // leave 2 pairs in the engine itself.
            List<Vector22> nodes = seriesHolder.series;
            nodes.remove(nodes.size() - 1);
          }
          List<Vector22> nodes = seriesHolder.series;
          // Observers get the live series list together with its serialized form.
          SeriesData seriesData = new SeriesData(nodes,
              UndoManager.serialize(nodes, 0));

          subject.notifyObservers(seriesData);
        }
        break;
    }
  }
}
