/*
 * Sets the camera animator's animation mode through the camera's trackball manipulator, but only
 * while the current scene's type id equals the camera screen type. In any other scene the command
 * does nothing and camMode is not kept for later; rollback does nothing.
 */
package app.commands;

import camera.CameraScreen;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraAnimator;
import app.command2.Command;
import app.scene7.SceneManager;
import app.scene.ArSceneController;

public final class CommandSetCameraAnimMode extends Command {
  public CameraAnimator.AnimationCamMode camMode;

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    CameraAnimator.AnimationCamMode mode = camMode;
    if (SceneManager.getCurrentScene().getTypeId() == CameraScreen.SCREEN_TYPE) {
      arSceneController.camera
          .getTrackballManipulator()
          .getCameraAnimator()
          .setAnimationCamMode(mode);
    }
  }
}
