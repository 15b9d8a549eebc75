/*
 * Measures either a whole furniture root or one selected sub-root of it, and labels the size in
 * the scale bar's unit. bindItem and bindPartItems reduce to bindPart on the root. bindPart either
 * sets selectedRoot to the part's getRootIfRoom result or resets it to null, then rebuilds and
 * updates the selection highlight. refreshGeometry builds the box from the nodes of whichever root
 * is active.
 */
package app.quadenix.scene;

import collection.InnerArray;
import app.function.ScaleBoundsTask;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.geometry.OrientedBox;
import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import math.Matrix42;
import app.render4.Spatial;
import app.scalebar.ScaleBar;
import app.selection5.SelectionConfig;
import app.visualization.scene.TextStyle;
import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;
import app.scene6.NodePath;
import app.scene6.SceneNode;
import app.math.vector.Vector32;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Shadable;

import java.util.Map;

/** Dimension view that can focus on a selected sub-part of the furniture. */
public final class GroupDimensionView extends DimensionView {
  /**
   * Null means the whole furniture is measured; the superclass constructor runs refreshGeometry
   * before this initializer, when it is still null.
   */
  public Furniture2 selectedRoot = null;

  public GroupDimensionView(
      final TextStyle context, final Furniture2 rootObject, final Spatial transform) {
    super(context, rootObject, transform);
  }

  /**
   * Treats a null external box the same as an empty one.
   */
  private static boolean isModelEmpty(final BasicObj child) {
    OrientedBox externalModelBB = child.getExternalModelBB();
    return externalModelBB == null || externalModelBB.isEmpty();
  }

  @Override
  public final void bindItem(final Model3DObj selection) {
    // Selections from other furniture are ignored; a matching one rebinds the root, not the
    // selected object.
    if (this.rootObject == null || selection.getRootParent() != this.rootObject) {
      return;
    }
    this.bindPart(this.rootObject);
  }

  @Override
  public final void bindPartItems(final Map<Furniture2, InnerArray<Model3DObj>> roots) {
    // Every key whose root is this view's root triggers a rebind, so several matching keys rebind
    // several times.
    for (final Furniture2 part : roots.keySet()) {
      if (part.getRootParent() == this.rootObject) {
        this.bindPart(this.rootObject);
      }
    }
  }

  @Override
  public final void bindPart(final Furniture2 part) {
    if (part == null) {
      return;
    }
    // The part must be the root itself or contained in it, and must be selected.
    if (this.rootObject != part && !this.rootObject.containsFurniture(part)) {
      return;
    }
    if (!part.getPhysicsState().selected) {
      return;
    }

    boolean isModular = false;
    final InnerArray<BasicObj> partModels = new InnerArray<>();
    // isModular is true when the part is among the objects of the current selection, so binding
    // inside it resets to the whole furniture.
    if (this.selectedRoot != null) {
      this.selectedRoot.collectObjectsRecursive(partModels);
      isModular = partModels.contains(part);
    }

    final InnerArray<BasicObj> models = new InnerArray<>();
    part.collectObjectsRecursive(models);
    // isShadowed holds when no collected model has a null or empty external box.
    final boolean isShadowed = IterableOps.noneMatch(models, child -> isModelEmpty((BasicObj) child));

    // A new sub-root is chosen only when the part is outside the current selection and has at
    // least one model with no box; otherwise the view goes back to the whole furniture.
    if (!isModular && !isShadowed) {
      // The list still holds the old selection's objects, so it is emptied before refilling.
      partModels.clear();
      this.selectedRoot = part.getRootIfRoom();
      // Geometry is rebuilt before the highlight changes: group 1 is cleared on the whole root,
      // then set on each Shadable object of the new sub-root.
      this.refreshGeometry();
      this.rootObject.deselect(SelectionConfig.SelectionGroup.SELECTION_GROUP_1);
      this.selectedRoot.collectObjectsRecursive(partModels);
      for (final BasicObj aLocal : partModels) {
        if (aLocal instanceof Shadable) {
          aLocal.select(SelectionConfig.SelectionGroup.SELECTION_GROUP_1);
        }
      }
    } else {
      this.selectedRoot = null;
      this.refreshGeometry();
      this.rootObject.deselect(SelectionConfig.SelectionGroup.SELECTION_GROUP_1);
    }
  }

  @Override
  public final void refreshGeometry() {
    final Matrix42 rootTransform;
    final FilterableIterable<? extends SceneNode> rootNodes;
    if (this.selectedRoot != null) {
      final TransformComponent transformComponent =
          (TransformComponent) this.selectedRoot.getComponent(TransformEngine.componentId);
      // Only the rotation of the world transform is kept; updateBoxFromChildren adds
      // rootObject.getPosition(), so even a sub-root box is placed from the root's position.
      rootTransform = new Matrix42(transformComponent.worldPosition);
      rootTransform.setTranslation(0.0F, 0.0F, 0.0F);
      rootNodes = NodePath.of(this.selectedRoot.treeNode);
    } else {
      final TransformComponent transformComponent =
          (TransformComponent) this.rootObject.getComponent(TransformEngine.componentId);
      rootTransform = new Matrix42(transformComponent.worldPosition);
      rootTransform.setTranslation(0.0F, 0.0F, 0.0F);
      rootNodes = this.rootObject.treeNode;
    }
    this.updateBoxFromChildren(rootNodes, rootTransform);
    this.updateDimensionDisplay(this.transform);
    if (this.rootObject != null) {
      final Vector32 dimensionBoundingBoxDimensions;
      final ScaleBar scaleBar =
          (ScaleBar) this.rootObject.simpleObj.getComponent(ScaleBoundsTask.TYPE_ID);
      final ScaleBar.DistanceUnit unit = scaleBar.config.unit;
      // The box is in millimetres: extents 1200 with conversionFromMm 0.1 give 120 in the label's
      // unit.
      dimensionBoundingBoxDimensions = new Vector32(this.boundingBox.getExtents());
      dimensionBoundingBoxDimensions.scale(unit.conversionFromMm);
      this.setSizeLabel(dimensionBoundingBoxDimensions, unit.symbol);
    }
  }

  public static boolean hasNoModelBox(final BasicObj child) {
    return isModelEmpty(child);
  }
}
