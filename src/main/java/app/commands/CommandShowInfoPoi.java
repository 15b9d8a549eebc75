/*
 * Moves focus to a point of interest or, for id -1, to the whole scene. It can first clear the
 * object selection. It then either asks the focus controller to focus on the item with poiId, or
 * clears the focus parent and replaces the scene controller's dimension display with a new
 * scene-bounds display. rollback does nothing.
 */
package app.commands;

import app.command2.Command;
import app.dimension.DimensionDisplay;
import app.dimension.SceneBoundsDisplay;
import ecs.EngineRegistry;
import app.events.ObjectSelector;
import app.focus.FocusController;
import provider.AbstractJsonProvider;
import app.scene.ArSceneController;
import app.scene.ObjectCollection;
import app.visualization.scene.SceneController;

public final class CommandShowInfoPoi extends Command {
  public boolean clearSelection;
  public long poiId;

  public CommandShowInfoPoi() {
    super();
    name = "CmdShowInfoPOI";
  }

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) {
    if (clearSelection) {
      final ObjectSelector objectSelector =
          arSceneController.sceneView.findProcess(ObjectSelector.class);

      objectSelector.clearSelection();
    }

    final long id = poiId;

    ObjectCollection objectCollection =
        (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
    FocusController focusController =
        arSceneController.sceneView.findProcess(FocusController.class);

    // The reset path needs both id -1 and a collection that does not hold exactly one item. With
    // one item, or any other id, the else branch focuses on findById(id).
    if ((id == -1L) && !objectCollection.hasSingleItem()) {
      focusController.parent.clear();
      AbstractJsonProvider abstractJsonProvider =
          focusController.focusTarget;
      SceneController sceneController =
          (SceneController) abstractJsonProvider.target;
      DimensionDisplay dimensionDisplay = sceneController.handler;

      // The old display, if any, is cleared before it is replaced.
      if (dimensionDisplay != null) {
        dimensionDisplay.clear();
      }
      SceneBoundsDisplay sceneBoundsDisplay =
          new SceneBoundsDisplay(sceneController.mode, sceneController.selection);

      sceneController.handler = sceneBoundsDisplay;
      // ready is set only while the controller is active; an inactive controller keeps its current
      // ready flag.
      if (((SceneController) abstractJsonProvider.target).isActive()) {
        ((SceneController) abstractJsonProvider.target).ready = true;
      }
    } else {
      focusController.focusOn(objectCollection.findById(id));
    }
  }
}
