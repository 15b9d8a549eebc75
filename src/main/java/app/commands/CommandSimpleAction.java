/*
 * Runs small scene actions chosen by kind. Kind 0 sends a fresh pose to each camera listener while
 * AR tracking is on, kind 1 clears the object selection, kind 2 reselects the focused point of
 * interest, and kind 3 flags the scene component for reload. Kinds 4 and 5 clear and undo the
 * ZeroModule stage. Only kinds 4 and 5 have a rollback: undo for the clear and redo for the undo.
 */
package app.commands;

import collection.InnerArray;
import app.command2.Command;
import ecs.EngineRegistry;
import app.events.ObjectSelector;
import app.module.ZeroModule;
import app.scene7.SceneManager;
import app.render2.CameraListener;
import app.flooring.PlacedItemTransform;
import app.scene.ArSceneController;
import scene.SceneComponent;

public final class CommandSimpleAction extends Command {
  public final int kind;

  public CommandSimpleAction(final int kind) {
    super();
    this.kind = kind;
    // Kind 0 and any value above 5 take the default name CmdCapturePose.
    switch (kind) {
      case 1:
        name = "CmdHideConfigPOI";
        return;
      case 2:
        name = "CmdPOIUnfocus";
        return;
      case 3:
        name = "CmdScreenshot";
        return;
      case 4:
        name = "CmdEditorClear";
        return;
      case 5:
        name = "CmdEditorUndo";
        return;
      default:
        name = "CmdCapturePose";
        return;
    }
  }

  @Override
  public final void rollback(final ArSceneController arSceneController) {
    switch (kind) {
      case 0:
      case 1:
      case 2:
      case 3:
        return;
      case 4:
        ((ZeroModule) SceneManager.findScene(ZeroModule.VALUE)).engine.stage.undo();
        break;
      default:
        ((ZeroModule) SceneManager.findScene(ZeroModule.VALUE)).engine.redo();
        break;
    }
  }

  @Override
  public final void perform(final ArSceneController arSceneController) {
    switch (kind) {
      case 0:
        {
          // Without tracking, the command throws a RuntimeException instead of sending anything.
          boolean usingARMode = arSceneController.arTracker.isTracking();
          if (usingARMode) {
            // Every listener gets the same newly built transform, not a pose read from the tracker
            // here.
            PlacedItemTransform pose = new PlacedItemTransform();
            InnerArray<CameraListener> listeners = arSceneController.listeners;
            for (int i = 0; listeners.size > i; i++) {
              CameraListener listener = (CameraListener) listeners.elements[i];

              listener.onCameraOut(pose);
            }
          } else {
            throw new RuntimeException("Not in AR Following mode");
          }
          break;
        }
      case 1:
        ObjectSelector prevObjectSelector =
            arSceneController.sceneView.findProcess(ObjectSelector.class);

        prevObjectSelector.clearSelection();
        break;
      case 2:
        ObjectSelector objectSelector =
            arSceneController.sceneView.findProcess(ObjectSelector.class);
        // Reselection happens only when something is selected; otherwise the command does nothing.
        if (objectSelector.selected) {
          objectSelector.selectObject(objectSelector.poiFocus.selected);
        }
        break;
      case 3:
        SceneComponent sceneComponent =
            ((SceneComponent) EngineRegistry.findEngine(SceneComponent.TYPE_ID));

        // needsReload copies the state's enabled flag, so a disabled state clears any pending
        // reload request.
        sceneComponent.needsReload = sceneComponent.state.enabled;
        break;
      case 4:
        ((ZeroModule) SceneManager.findScene(ZeroModule.VALUE)).engine.stage.clearAll();
        break;
      default:
        ((ZeroModule) SceneManager.findScene(ZeroModule.VALUE)).engine.stage.undo();
        break;
    }
  }
}
