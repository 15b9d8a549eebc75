package app.selection2;

import graphics.Color2;
import graphics.ColorPresets;
import shapes.FloorShape;
import app.math.vector.Vector32;
import app.scene4.Furniture2;
import app.scene6.NodePath;
import app.scene6.NodeTree;
import app.scene6.SceneNode;
import app.selection5.SelectionComponent;
import app.selection5.SelectionConfig.SelectionGroup;
import app.selection5.SelectionSystem;
import collection.InnerArray;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import ecs.SimpleEntity;
import app.geometry.OrientedBox;
import app.iterable.Mappable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import math.Matrix42;
import selection.Selection;

/**
 * Selection strategy used for manipulation.
 *
 * <p>Selects all nodes of the target and shows highlight boxes:
 * 1. One box per subtree of the root parent, around the parts other than the target
 * 2. One combined box around the target, which also carries the selection outline
 */
public final class ManipulationSelectionHandler implements SelectionHandler {

  /**
   * Builds a highlight box entity from the box's x and z extents. The color is the highlight
   * preset's copy() result with alpha set to 0.7.
   */
  public static Entity createSelectionNode(OrientedBox obb) {
    final SimpleEntity componentBuilder = new SimpleEntity(null);
    final Vector32 extents = obb.getExtents();
    final Matrix42 transform = obb.getTransform();
    final Vector32 center = obb.getCenter();
    // Keeps the center's x and z but forces y to 0, so every box sits at height 0 whatever the
    // box's own height.
    transform.setTranslation(center.x, 0f, center.z);
    final Color2 color = ColorPresets.HIGHLIGHT.copy();
    color.setAlpha(0.7f);
    EngineRegistry.buildEntity(
      componentBuilder,
      new FloorShape(
        extents.x,
        extents.z,
        transform,
        color
      )
    );
    return componentBuilder;
  }

  /**
   * Entities for the subtree boxes. clearSelection removes their components and empties the list.
   */
  public final InnerArray<Entity> instances = new InnerArray<Entity>();

  // This main node controls the outline of the selected item.
  public SimpleEntity rootNode;

  @Override
  public void applySelection(Selection selection) {
    // 1. Clear previous selection state
    selection.furniture.getRootParent().deselect(SelectionGroup.SELECTION_GROUP_1);
    selection.furniture.getRootParent().deselect(SelectionGroup.SELECTION_GROUP_2);

    // 2. Select the whole target
    selection.furniture.selectAllNodes(SelectionGroup.SELECTION_GROUP_1);

    // 3. One box per subtree, around the nodes that have geometry and are not the target
    NodePath path = NodePath.of(selection.furniture.getRootParent().treeNode);
    // Folds each subpath of the root parent's tree into one box. It skips nodes owned by the
    // target and nodes without simpleObj. A subtree with no remaining node yields the initial
    // empty OrientedBox.
    Mappable.MapIterator subtreeBoxes = new Mappable.MapIterator<>(
      new NodeTree.PathWalker(path),
      (Mappable.Mapper<NodePath, OrientedBox>) (NodePath subpath) -> (OrientedBox) Reductions.fold(
        new PredicateFilteredIterable<>(
          (SceneNode node) -> node.context != selection.furniture && node.context.simpleObj != null,
          subpath
        ),
        (Reducible.Reducer<SceneNode, OrientedBox>) (OrientedBox box, SceneNode node) -> box.unionWith(node.context.simpleObj.getWorldBoundingBox()),
        new OrientedBox()
      ),
      null
    );
    // Every subtree gets its own entity, including those whose box stayed empty.
    while (subtreeBoxes.hasNext()) {
      instances.add(createSelectionNode((OrientedBox) subtreeBoxes.next()));
    }

    // 4. Combined box of the target's own nodes
    NodePath targetPath = NodePath.of(selection.furniture.treeNode);
    // Unlike the subtree boxes, this fold keeps the target's own nodes and drops only those
    // without geometry.
    final OrientedBox obb = (OrientedBox) Reductions.fold(
      new PredicateFilteredIterable<>(
        (SceneNode node) -> node.context.simpleObj != null,
        targetPath
      ),
      (Reducible.Reducer<SceneNode, OrientedBox>) (OrientedBox box, SceneNode node) -> box.unionWith(node.context.simpleObj.getWorldBoundingBox()),
      new OrientedBox()
    );

    // These two flags stay like this while the boxes are shown. clearSelection sets them back the
    // other way.
    SelectionSystem.OverlayEffect.enabled = true;
    SelectionSystem.ColoredBorderEffect.enabled = false;

    // Only this combined box gets the selection stencil component, so only it carries the outline.
    rootNode = (SimpleEntity) createSelectionNode(obb);
    final int stencilKey = SelectionSystem.SELECTION_STENCIL_KEY;
    EngineRegistry.buildEntity(rootNode, new Engine.EngineKey(stencilKey));
    ((SelectionComponent) rootNode
      .getComponent(stencilKey))
      .select(SelectionGroup.SELECTION_GROUP_1);
  }

  /**
   * Toggle builds no highlight boxes and does not touch rootNode or instances. It only resets and
   * reselects groups.
   */
  @Override
  public void applyToggle(Selection selection) {
    // Same as REPLACE for manipulation case
    Furniture2 t = selection.furniture.getRootParent();
    t.deselect(SelectionGroup.SELECTION_GROUP_1);
    t.deselect(SelectionGroup.SELECTION_GROUP_2);

    if (selection.isReadOnly()) {
      t.select(SelectionGroup.SELECTION_GROUP_1);
    } else if (
      t.getPhysicsState().active &&
      selection.zoneId == null
    ) {
      // No specific zone - select all nodes
      selection.furniture.selectAllNodes(SelectionGroup.SELECTION_GROUP_1);
    } else {
      // constrain selection to the zone of the selection
      t.select(SelectionGroup.SELECTION_GROUP_1, selection.zoneId);
      selection.furniture.selectWithTags(SelectionGroup.SELECTION_GROUP_2);
    }
  }

  @Override
  public void clearSelection(Selection selection) {
    SelectionSystem.OverlayEffect.enabled = false;
    SelectionSystem.ColoredBorderEffect.enabled = true;
    // Expects applySelection to have run first so that rootNode is set.
    EngineRegistry.removeAllComponents(rootNode);
    for (Entity instance : instances) {
      EngineRegistry.removeAllComponents(instance);
    }
    instances.clear();
  }

  /** True for a scene node that carries a model object (a part of the selection). */
  public static boolean hasPart(final SceneNode node) {
    return node.context.simpleObj != null;
  }
}
