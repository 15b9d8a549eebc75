/*
 * Replaces the current selection on a furniture hierarchy by clearing both selection groups on the
 * root parent and then filling group 1, and in zoned cases group 2, again. applySelection and
 * applyToggle take the same three branches. A read-only selection selects the whole root parent.
 * An active physics state with no zone selects every node of the target. Any other case selects
 * the root parent within the zone and puts the target's tagged nodes into group 2. clearSelection
 * only deselects.
 */
package app.selection2;

import app.scene4.Furniture2;
import app.selection5.SelectionConfig.SelectionGroup;
import selection.Selection;

/**
 * Selection strategy that replaces the current selection.
 *
 * <p>Deselects both selection groups, then selects the new target.</p>
 */
public final class ReplaceSelectionHandler implements SelectionHandler {

  @Override
  public void applySelection(Selection selection) {
    // Both groups are cleared before anything is selected, so nodes from an earlier selection
    // never stay highlighted in either group.
    selection.furniture.getRootParent().deselect(SelectionGroup.SELECTION_GROUP_1);
    selection.furniture.getRootParent().deselect(SelectionGroup.SELECTION_GROUP_2);

    // Read-only is checked first, so it wins over zone and physics state; only group 1 is filled
    // and group 2 stays empty.
    if (selection.isReadOnly()) {
      selection.furniture.getRootParent().select(SelectionGroup.SELECTION_GROUP_1);
    } else if (
      selection
        .furniture.getRootParent().getPhysicsState().active &&
      selection.zoneId == null
    ) {
      // No specific zone - select all nodes
      selection.furniture.selectAllNodes(SelectionGroup.SELECTION_GROUP_1);
    } else {
      // Reached when physics is inactive or a zoneId is set, so a null zoneId also arrives here
      // whenever the physics state is inactive.
      selection.furniture.getRootParent().select(SelectionGroup.SELECTION_GROUP_1, selection.zoneId);
      selection.furniture.selectWithTags(SelectionGroup.SELECTION_GROUP_2);
    }
  }

  @Override
  public void applyToggle(Selection selection) {
    // Toggle performs the same replace as applySelection, reading the root parent once into a
    // local.
    Furniture2 t = selection.furniture.getRootParent();
    t.deselect(SelectionGroup.SELECTION_GROUP_1);
    t.deselect(SelectionGroup.SELECTION_GROUP_2);
    if (selection.isReadOnly()) {
      t.select(SelectionGroup.SELECTION_GROUP_1);
    } else if (
      t.getPhysicsState().active &&
      selection.zoneId == null
    ) {
      selection.furniture.selectAllNodes(SelectionGroup.SELECTION_GROUP_1);
    } else {
      t.select(SelectionGroup.SELECTION_GROUP_1, selection.zoneId);
      selection.furniture.selectWithTags(SelectionGroup.SELECTION_GROUP_2);
    }
  }

  @Override
  public void clearSelection(Selection selection) {
    // A null target returns before getRootParent is called, leaving both groups untouched.
    if (selection.furniture == null) return;
    selection.furniture.getRootParent().deselect(SelectionGroup.SELECTION_GROUP_2);
    selection.furniture.getRootParent().deselect(SelectionGroup.SELECTION_GROUP_1);
  }
}
