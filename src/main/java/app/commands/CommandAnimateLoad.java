/*
 * Prepares the scene for a load. When a camera exists, it can first refresh object visibility for
 * the current scene's type, then places furniture at the world origin and starts the camera's
 * start animation. When the camera is null nothing happens at all, and rollback never undoes any
 * of it.
 */
package app.commands;

import app.command2.Command;
import app.scene7.SceneManager;
import app.scene.ArSceneController;
import app.scene.CameraController;
import app.scene.ObjectCollection;
import app.math.vector.Vector32;

public final class CommandAnimateLoad extends Command {
  public boolean resetScene;
  public boolean animated;
  /** Zoom factor of the start animation asked by the loader: 0 when the start is not animated. */
  public int scaleFactor;

  public CommandAnimateLoad() {
    super();
    name = "CmdAnimateLoad";
  }

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    if (arSceneController.camera != null) {
      // When set, visibility is refreshed before the furniture is placed, so the placement runs on
      // the refreshed state.
      if (resetScene) {
        ObjectCollection.refreshVisibility(SceneManager.getCurrentScene().getTypeId());
      }

      // The origin (0, 0, 0) is the fixed target here; no field of this command changes it.
      Vector32 center = new Vector32(0.0F, 0.0F, 0.0F);

      CameraController.placeFurnitureAt(center);
      arSceneController.camera
          .runStartAnimation(animated);
    }
  }
}
