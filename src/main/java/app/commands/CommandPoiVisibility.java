/*
 * Selects or removes scene furniture, chosen by kind, through the shared ObjectCollection engine.
 * Kind 0 can first clear the focus selection, then finds the first furniture in the room given by
 * selectionId and selects that item or one of its accessories with the toolbar configuration in
 * data. Any other kind removes by targetId. With a non-empty anchor string in data it detaches one
 * accessory, places its root parent on a surface and publishes it. Otherwise it can first rerun a
 * collision sweep around the furniture, then removes the furniture itself. rollback does nothing.
 */
package app.commands;

import collection.InnerArray;
import app.collision.sweep.CollisionSweeper;
import app.command2.Command;
import ecs.EngineRegistry;
import app.furniture.link.AccessoryException;
import app.furniture.link.UnreferencedObjectException;
import event.Publisher;
import app.events.ObjectSelector;
import app.focus.FocusController;
import app.scene4.Furniture2;
import java.util.Iterator;
import app.scene.ArSceneController;
import app.scene.ObjectCollection;
import app.collision.graph.Constraint;
import app.collision.graph.ConstraintGroup;
import app.manipulation.ToolbarConfig;

public final class CommandPoiVisibility extends Command {
  public final int kind;
  /**
   * Meaning depends on kind: a ToolbarConfig for kind 0, an anchor String otherwise. Likewise,
   * selectionId is a room id for kind 0 and the second removeAccessory argument otherwise.
   */
  public Object data;
  public long selectionId;
  public boolean clearAll;
  /**
   * For kind 0, an accessory id where -1 means the furniture itself; for other kinds, the id of
   * the furniture to remove.
   */
  public long targetId;

  public CommandPoiVisibility(final int kind) {
    super();
    this.kind = kind;
    switch (kind) {
      case 1:
        name = "CmdUnload";
        return;
      default:
        name = "CmdShowConfigPOI";
        return;
    }
  }

  @Override
  public final void rollback(final ArSceneController arSceneController) {}

  @Override
  public final void perform(final ArSceneController arSceneController) throws AccessoryException, UnreferencedObjectException {
    switch (kind) {
      case 0:
        if (clearAll) {
          arSceneController.sceneView.findProcess(FocusController.class).clearSelection();
        }

        final long selectedRoomId = selectionId;
        final long accessoryId = targetId;
        final ToolbarConfig toolbarConfig = (ToolbarConfig) data;
        final ObjectSelector objectSelector =
            arSceneController.sceneView.findProcess(ObjectSelector.class);
        final ObjectCollection objectCollection =
            (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);

        Furniture2 furniture2 = null;

        // The loop stops at the first match, so when several items share the room, only the
        // earliest in collection order is selected.
        for (Iterator<Furniture2> it = objectCollection.iterator(); it
            .hasNext();) {
          Furniture2 furniture = it.next();

          if (ArSceneController.isInRoom(selectedRoomId, furniture)) {
            furniture2 = furniture;
            break;
          }
        }
        Furniture2 result = furniture2;
        // For example, targetId -1 selects the found furniture, while targetId 42 selects its
        // accessory with id 42.
        Furniture2 target = accessoryId == -1L
            ? result
            : result.findAccessoryById(accessoryId);
        objectSelector.selectWithOptions(target, null, toolbarConfig);
        break;
      default:
        ObjectCollection collection =
            (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);

        Furniture2 parentFurniture = collection.findById(targetId);

        // A missing id throws; for example, targetId 7 gives the message "Furniture ID 7 does not
        // exist".
        if (parentFurniture == null) {
          throw new UnreferencedObjectException(
              new StringBuilder()
                  .append("Furniture ID ")
                  .append(targetId)
                  .append(" does not exist").toString());
        }
        String anchor = (String) data;
        // Null and "" both take the whole-furniture branch below.
        if ((anchor != null) && !anchor.isEmpty()) {
          Furniture2 accessory = parentFurniture
              .removeAccessory((String) data, selectionId);

          if (accessory == null) {
            throw new AccessoryException(
                null,
                parentFurniture,
                "No accessory to remove from this anchor");
          }
          accessory.remove();
          // The root parent is placed after the accessory's remove, and the publish comes last, so
          // listeners see the accessory only after both steps.
          ObjectCollection.placeOnSurface(accessory.getRootParent());
          ((Publisher) ObjectCollection.decorAddedEvent).publish(accessory);
        } else {
          if (clearAll) {
            CollisionSweeper collisionSweeper =
                arSceneController.cameraHelper.orientationHelper;
            ConstraintGroup sweepGroup = collisionSweeper.group;
            InnerArray entries = sweepGroup.constraints;

            // Each constraint's references are nulled before the list is cleared, so entries still
            // held elsewhere no longer point at the old objects.
            for (int i = 0; i < entries.size; i++) {
              Constraint entry = (Constraint) entries.elements[i];
              entry.offset = null;
              entry.from = null;
              entry.to = null;
            }
            sweepGroup.constraints.clear();
            sweepGroup.members = null;
            // The group is rebuilt to hold only the furniture being removed, and the scratch
            // vector takes its position before sweep runs.
            InnerArray<Furniture2> innerArray = new InnerArray<>(
                parentFurniture);

            collisionSweeper.group.members = innerArray;
            collisionSweeper.scratch.set(parentFurniture.getPosition());
            ObjectCollection furnitureCollection =
                (ObjectCollection) EngineRegistry
                    .findEngine(ObjectCollection.componentId);

            collisionSweeper.sweep(
                collisionSweeper.group,
                innerArray,
                furnitureCollection);
          }
          // Runs whether or not clearAll triggered the sweep, and after it, so the sweep runs
          // while the furniture is still in the collection.
          parentFurniture.remove();
        }
        break;
    }
  }
}
