/*
 * Measures the whole furniture from its world bounding box and labels it in the scale bar's unit.
 * In OVERALL mode the box is grown by the scale bar's size and position before display, and the
 * label shows the scale bar maximum. In other modes the label comes either from measuring the
 * hierarchy of part boxes with computeBoundingPoint or from the scale bar position. bindItem and
 * bindPartItems simply rebuild, and bindPart does nothing.
 */
package app.quadenix.scene;

import collection.InnerArray;
import collection.Pair2;
import app.function.ScaleBoundsTask;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.scene4.ModelFunctions;
import app.scene4.ObjectRule;
import app.geometry.OrientedBox;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reductions;
import app.render4.Spatial;
import app.scalebar.ScaleBar;
import app.visualization.scene.TextStyle;
import app.visualization.scene.SceneController.SceneViewMode;
import app.scene6.NodePath;
import app.scene6.NodeTree;
import util.AppUtils;
import app.math.vector.Vector32;

import java.util.Map;

public final class OverallDimensionView extends DimensionView {
  public OverallDimensionView(
      final TextStyle context, final Furniture2 rootObject, final Spatial transform) {
    super(context, rootObject, transform);
  }

  /**
   * Pairs a path with a box folded from an empty box over the IS_MODEL_SIDED results of the node
   * contexts under the path that pass IS_VALID_BOX.
   */
  public static Pair2<NodePath, OrientedBox> createEntry(NodePath object) {
    final MappedIterable models = new MappedIterable(object, ModelFunctions.NODE_CONTEXT);
    final MappedIterable sources = new MappedIterable(models, ObjectRule.IS_MODEL_SIDED);
    final OrientedBox bounds = (OrientedBox) Reductions.fold(
        new PredicateFilteredIterable<>(FactoryKind.IS_VALID_BOX, sources),
        ObjectRule.DEFAULT_FACTORY,
        new OrientedBox());
    Pair2<NodePath, OrientedBox> currentState = new Pair2<>(object, bounds);
    return currentState;
  }

  /**
   * Entries whose box is not valid are dropped before measuring.
   */
  private static boolean hasBounds(Pair2<NodePath, OrientedBox> entry) {
    OrientedBox bounds = entry.second;
    return bounds.isValid();
  }

  @Override
  public final void refreshGeometry() {
    // Reset from the world box on every call, so the OVERALL growth below never accumulates.
    this.boundingBox.set(this.rootObject.getWorldBoundingBox());
    final ScaleBar scaleBar =
        (ScaleBar) this.rootObject.simpleObj.getComponent(ScaleBoundsTask.TYPE_ID);
    final ScaleBar.DistanceUnit unit = scaleBar.config.unit;
    // Overall mode grows the box by the scale bar's extension and offset
    if (this.dimensionMode == SceneViewMode.OVERALL) {
      // Half size = extents + size·toMm + position·toMm: extents (100, 50, 20), size (10, 0, 0),
      // position (0, 0, 0) and conversionToMm 10 give (200, 50, 20).
      final Vector32 transformForAxisAlignedBox = this.boundingBox.getExtents();
      final Vector32 worstCase = new Vector32(scaleBar.config.size);
      worstCase.scale(unit.conversionToMm);
      transformForAxisAlignedBox.add(worstCase.x, worstCase.y, worstCase.z);
      final Vector32 positionWorst = new Vector32(scaleBar.position);
      positionWorst.scale(unit.conversionToMm);
      transformForAxisAlignedBox.add(positionWorst.x, positionWorst.y, positionWorst.z);
      this.boundingBox.setHalfSize(transformForAxisAlignedBox);
    }
    // Generate dimension display
    this.updateDimensionDisplay(this.transform);
    // Prepare dimension for display as text
    if (this.rootObject != null) {
      final ScaleBar scaleBar2 =
          (ScaleBar) this.rootObject.simpleObj.getComponent(ScaleBoundsTask.TYPE_ID);
      final ScaleBoundsTask.ScaleState settings = scaleBar2.config;
      final ScaleBar.DistanceUnit unit2 = settings.unit;
      if (this.dimensionMode == SceneViewMode.OVERALL) {
        // The OVERALL label uses config.max as stored, without unit conversion.
        this.setSizeLabel(new Vector32(settings.max), unit2.symbol);
      } else {
        Vector32 position = scaleBar2.copyPosition();
        // The hierarchy is measured when debugging, when the root is selected, or when the box
        // extents are finite and the position is not a finite non-zero vector; a zero position
        // therefore leads to measuring.
        final boolean forceDebugMode =
            DimensionView.debugEnabled || this.rootObject.getPhysicsState().selected;
        if (forceDebugMode
            || (AppUtils.isFiniteVector(this.boundingBox.getExtents())
                && !(AppUtils.isFiniteVector(position) && !AppUtils.isZeroVector(position)))) {
          // Measure the hierarchy of part boxes
          final NodeTree objectTree = new NodeTree(this.rootObject.treeNode);
          final MappedIterable objects = new MappedIterable(objectTree, path -> createEntry((NodePath) path));
          final PredicateFilteredIterable filteredObjects =
              new PredicateFilteredIterable<>(entry -> hasBounds((Pair2<NodePath, OrientedBox>) entry), objects);
          // Wrapping the entries in a new InnerArray meets computeBoundingPoint's cast; its result
          // is in millimetres and is converted to the label unit.
          final Vector32 a = computeBoundingPoint(new InnerArray<>(filteredObjects));
          a.scale(unit2.conversionFromMm);
          this.setSizeLabel(a, unit2.symbol);
        } else {
          // A non-finite position sets no label; for the REBEL unit a fixed value replaces all
          // three components.
          if (AppUtils.isFiniteVector(position)) {
            if (unit2 == ScaleBar.DistanceUnit.REBEL) {
              position.setValues(3275.0F, 3275.0F, 3275.0F);
            }
            this.setSizeLabel(position, unit2.symbol);
          }
        }
      }
    }
  }

  /**
   * Public wrappers for the private helpers.
   */
  public static Pair2 entryOf(NodePath object) {
    return createEntry(object);
  }

  public static boolean hasBoundsEntry(Pair2 entry) {
    return hasBounds(entry);
  }

  @Override
  public final void bindItem(final Model3DObj selection) {
    // Rebuilds regardless of which item or parts changed.
    this.refreshGeometry();
  }

  @Override
  public final void bindPartItems(final Map<Furniture2, InnerArray<Model3DObj>> roots) {
    this.refreshGeometry();
  }

  /**
   * Binding a part leaves the overall measurement unchanged.
   */
  @Override
  public final void bindPart(final Furniture2 part) {}
}
