package app.commands;

import app.command2.Command;
import app.scene.ArSceneController;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator;

/**
 * Writes the integer factor into CameraManipulator's static distance_user_cam_factor. Only then
 * does it ask the controller's camera to recompute its field of view.
 */
public final class SetFovFactorCommand extends Command {
   public int fovFactor;

   public SetFovFactorCommand() {
      this.name = "CmdSetFOVFactor";
   }

   @Override
   public final void perform(ArSceneController controller) {
      CameraManipulator.distance_user_cam_factor = this.fovFactor;
      controller.camera.recomputeFOV();
   }

   @Override
   public final void rollback(ArSceneController controller) {
   }
}
