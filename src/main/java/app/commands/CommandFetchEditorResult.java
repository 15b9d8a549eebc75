/*
 * Publishes the scaled scene's current placed-item transform to the observers waiting on its
 * pending subject. The scene is looked up by type id. If no subject is waiting or no transform is
 * set, nothing is sent, and rollback does nothing.
 */
package app.commands;

import app.command2.Command;
import app.scene7.SceneManager;
import app.observable.Subject;
import app.flooring.PlacedItemTransform;
import app.scene8.ScaledScene;
import app.scene.ArSceneController;

public final class CommandFetchEditorResult extends Command {
  public CommandFetchEditorResult() {
    super();
    name = "CmdUpEditorGetResult";
  }

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    ScaledScene scaledScene =
        (ScaledScene) SceneManager.findScene(ScaledScene.TYPE_ID);
    ScaledScene.ScaleState scaleState = scaledScene.scaleState;
    Subject subject = scaleState.pending;
    if (subject != null) {
      PlacedItemTransform placedItemTransform = scaleState.current;
      if (placedItemTransform != null) {
        // Observers receive a new instance built from the stored one, not the scene's own object.
        placedItemTransform =
            new PlacedItemTransform(placedItemTransform);
        subject.notifyObservers(placedItemTransform);
      }
    }
  }
}
