/*
 * Applies a payload chosen by kind. Kind 0 copies a Vector22's x and y into the camera helper's
 * footprint. Kind 1 or any other value hands a SceneState to the scene component's setState.
 * rollback does nothing.
 */
package app.commands;

import app.command2.Command;
import ecs.EngineRegistry;
import app.math.vector.Vector22;
import app.scene.ArSceneController;
import app.scene.CameraController;
import scene.SceneComponent;
import scene.SceneState;

public final class CommandSetPageSize extends Command {
  public final int kind;
  public Object payload;

  public CommandSetPageSize(final int kind) {
    super();
    // This default suits only the SceneState path; kind 0 casts payload to Vector22, so a caller
    // must store one before perform.
    payload = new SceneState();
    this.kind = kind;
    switch (kind) {
      case 1:
        name = CommandSetPageSize.class.getName();
        break;
      default:
        name = "CmdSetWhitePageSize";
        break;
    }
  }

  @Override
  public final void perform(final ArSceneController arSceneController) {
    switch (kind) {
      case 0:
        CameraController cameraController = arSceneController.cameraHelper;
        Vector22 vector22 = (Vector22) payload;
        float width = vector22.x;
        float height = vector22.y;
        // x becomes the footprint's x and y its y; for example, (2.0, 3.5) gives a footprint of
        // 2.0 by 3.5.
        cameraController.footprint.x = width;
        cameraController.footprint.y = height;
        break;
      default:
        SceneComponent sceneComponent =
            ((SceneComponent) EngineRegistry.findEngine(SceneComponent.TYPE_ID));
        sceneComponent.setState((SceneState) payload);
        break;
    }
  }

  @Override
  public final void rollback(final ArSceneController arSceneController) {}
}
