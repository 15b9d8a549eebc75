/*
 * Wraps the received camera pose in a SceneScaleHandler.InnerPoseCamera and hands it to the
 * controller's scale handler. If the controller has no handler, the pose is dropped. Rollback does
 * nothing.
 */
package app.commands;

import app.camera.CameraPoseData;
import app.command2.Command;
import app.scene.ArSceneController;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.SceneScaleHandler;

public final class CameraPoseCommand extends Command {
   public CameraPoseData cameraPose;

   @Override
   public final void perform(ArSceneController controller) {
      SceneScaleHandler.InnerPoseCamera camera = new SceneScaleHandler.InnerPoseCamera(this.cameraPose);
      SceneScaleHandler handler = controller.sceneScaleHandler;
      if (handler != null) {
         handler.setCamPose(camera);
      }

   }

   @Override
   public final void rollback(ArSceneController controller) {
   }
}
