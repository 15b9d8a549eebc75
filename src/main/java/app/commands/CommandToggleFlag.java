/*
 * Sets one boolean, enabled, into a camera, manipulation, selection or debug setting chosen by
 * kind. Kinds 0 to 3 write static flags, kind 4 sets the selection tool's multi-select, kind 6 the
 * selector's reverse mode, kind 7 camera collision, and kind 8 and the default the dimension view
 * debug flag. Kind 5 resets the view: with one item in the collection it may recentre that item
 * and refresh AR planes, then it resets the camera viewpoint. Only kinds 1 and 2 roll back, by
 * writing the negated flag.
 */
package app.commands;

import app.geometry.OrientedBox;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.SceneScaleHandler;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import app.command2.Command;
import ecs.EngineRegistry;
import app.events.ObjectSelector;
import format.DateFormatter;
import app.scene4.Furniture2;
import app.math.quaternion.Quaternion2;
import app.quadenix.scene.DimensionView;
import selection.Selection;
import app.scene.ArSceneController;
import app.scene.CameraController;
import app.scene.ManipulatorSettings;
import app.scene.ObjectCollection;
import app.selection.SelectionTool;

public final class CommandToggleFlag extends Command {
  public final int kind;
  public boolean enabled;

  public CommandToggleFlag(final int kind) {
    super();
    this.kind = kind;
    // Kind 0 and any value above 8 take the default name; kind 8 keeps the base constructor's
    // name.
    switch (kind) {
      case 1:
        name = "CmdDisablePOIMobility";
        return;
      case 2:
        name = "CmdEnableFurnitureAdjustement";
        return;
      case 3:
        name = "Command Magnetism";
        return;
      case 4:
        name = "Command MultiSelection";
        return;
      case 5:
        name = "CmdResetCamera";
        return;
      case 6:
        // Kind 6 sets enabled to false explicitly, before any setEnabled call.
        enabled = false;
        name = "CmdSelectAllZone";
        return;
      case 7:
        name = "CmdSetCameraCollision";
        return;
      case 8:
        return;
      default:
        name = "Command Alignment Behind";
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
        // Writes the opposite of enabled; for example, perform with true followed by rollback
        // leaves the flag false.
        DateFormatter.enabled = !enabled;
        return;
      case 2:
        ManipulatorSettings.smoothing = !enabled;
        return;
      default:
        return;
    }
  }

  @Override
  public final String toString() {
    // Only kind 5 adds a suffix, the empty brackets " []".
    switch (kind) {
      case 5:
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(" []");
        return builder.toString();
      default:
        return super.toString();
    }
  }

  @Override
  public final void perform(final ArSceneController arSceneController) {
    switch (kind) {
      case 0:
        ManipulatorSettings.invertY = enabled;
        return;
      case 1:
        DateFormatter.enabled = enabled;
        return;
      case 2:
        ManipulatorSettings.smoothing = enabled;
        return;
      case 3:
        ManipulatorSettings.invertX = enabled;
        return;
      case 4:
        {
          boolean multiSelect = enabled;
          SelectionTool selectionTool =
              arSceneController.sceneView.findProcess(SelectionTool.class);

          selectionTool.multiSelect = multiSelect;
          break;
        }
      case 5:
        {
          int componentId = ObjectCollection.componentId;
          ObjectCollection objectCollection =
              (ObjectCollection) EngineRegistry.findEngine(componentId);

          // The AR plane refresh below runs for every single-item collection, even when the item
          // is not moved.
          if (objectCollection.hasSingleItem()) {
            ObjectCollection collection =
                (ObjectCollection) EngineRegistry.findEngine(componentId);
            // The item is moved only when there is no room and its orientation is not
            // floor_and_wall.
            if (collection.hasSingleItem() && !collection.hasRoom()) {
              Furniture2 furniture2 = collection.firstItem();
              if (furniture2 != null
                  && furniture2.getOrientation() != Model3D.Orientation.floor_and_wall) {
                // For example, position y 1.2 with box minimum y 0.5 gives y 0.7, a drop equal to
                // the box minimum.
                OrientedBox worldBoundingBox = furniture2.getWorldBoundingBox();
                // Recenter at the origin, resting on the ground, without rotation.
                furniture2.setPosition(
                    0.0F,
                    furniture2.getPosition().y - worldBoundingBox.getMin().y,
                    0.0F,
                    false);
                furniture2.setRotation(new Quaternion2(), false);
                // Publishing and running the reset listeners happen after both position and
                // rotation are set, so they see the final pose.
                CameraController.publish(collection);
                CameraController.resetEvent.runAll();
              }
            }
            arSceneController.arTracker.refreshPlanes(true, objectCollection);
          }
          CameraManipulator cameraManipulator = arSceneController.camera;
          // The viewpoint reset runs whether or not the collection has a single item, but is
          // skipped without a camera manipulator.
          if (cameraManipulator != null) {
            cameraManipulator.resetDefaultViewPoint(enabled);
          }
          break;
        }
      case 6:
        {
          ObjectSelector objectSelector =
              arSceneController.sceneView.findProcess(ObjectSelector.class);

          boolean reverseSelection = enabled;

          objectSelector.reverseSelection = reverseSelection;
          Selection selection = objectSelector.selectionState.current;
          // With no current selection only the flag is stored; otherwise the existing selection is
          // applied again at once in the new mode.
          if (selection != null) {
            if (reverseSelection) {
              Selection.mode.selectionMode.applyToggle(selection);
              return;
            }
            Selection.mode.selectionMode.applySelection(selection);
            return;
          }
          break;
        }
      case 7:
        {
          boolean cameraCollisionEnable = enabled;
          SceneScaleHandler sceneScaleHandler =
              arSceneController.sceneScaleHandler;

          // Without a scale handler, the flag is dropped.
          if (sceneScaleHandler != null) {
            sceneScaleHandler.setCameraCollisionEnable(
                cameraCollisionEnable);
          }
          break;
        }
      case 8:
        boolean enableDebug = enabled;
        DimensionView.debugEnabled = enableDebug;
        break;
      default:
        DimensionView.debugEnabled = enabled;
        return;
    }
  }

  /**
   * Every kind stores the value the same way; perform reads it later.
   */
  public final void setEnabled(final boolean enabled) {
    switch (kind) {
      case 0:
        this.enabled = enabled;
        break;
      case 1:
        this.enabled = enabled;
        break;
      case 2:
        this.enabled = enabled;
        break;
      case 3:
        this.enabled = enabled;
        break;
      case 4:
        this.enabled = enabled;
        break;
      case 5:
        this.enabled = enabled;
        break;
      case 6:
        this.enabled = enabled;
        break;
      case 7:
        this.enabled = enabled;
        break;
      case 8:
        this.enabled = enabled;
        break;
      default:
        this.enabled = enabled;
        break;
    }
  }
}
