/*
 * Passes turnX and turnY to the controller's camera manipulator as turn-around parameters. When no
 * camera manipulator is present the values are dropped, and rollback does nothing.
 */
package app.commands;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator;
import app.command2.Command;
import app.scene.ArSceneController;

public final class CommandSetTurnAround extends Command {
  public float turnX;
  public float turnY;

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    float turnAroundX = turnX;
    float turnAroundY = turnY;
    CameraManipulator cameraManipulator = arSceneController.camera;

    if (cameraManipulator != null) {
      cameraManipulator.setTurnAroundParam(turnAroundX, turnAroundY);
    }
  }
}
