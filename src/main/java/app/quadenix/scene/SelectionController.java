/*
 * A dimension view that follows one selected Furniture2 within its root object and rebuilds the
 * bounding box and size label for it. The bind methods react to scene updates by calling
 * setSelected, which runs refreshGeometry only when the selection really changes. refreshGeometry
 * rebuilds the box from the root parent's tree and, in OVERALL mode, widens it by the scale bar's
 * size and position. It then sets the label: the scale bar's max in OVERALL mode, and in DIMENSION
 * mode either the scale bar's copied position or a point computed from per-node layer boxes. The
 * static methods at the end expose the private helpers to other classes.
 */
package app.quadenix.scene;

import app.function.ScaleBoundsTask;
import app.geometry.OrientedBox;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reductions;
import app.math.vector.Vector32;
import app.render4.Spatial;
import app.scalebar.ScaleBar;
import app.scene.transform.TransformEngine;
import app.scene.transform.TransformComponent;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.scene4.ModelFunctions;
import app.scene4.ObjectRule;
import app.scene6.NodePath;
import app.scene6.NodeTree;
import app.scene6.SceneNode;
import app.selection5.SelectionConfig;
import app.visualization.scene.TextStyle;
import app.visualization.scene.SceneController;

import collection.InnerArray;
import collection.Pair2;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import math.Matrix42;

import util.AppUtils;

import java.util.Map;

public final class SelectionController extends DimensionView {
    /**
     * Set to the constructor's furniture and afterwards changed only through setSelected;
     * refreshGeometry uses rootObject instead when it is null.
     */
    public Furniture2 selected;

    public SelectionController(TextStyle textStyle, Furniture2 furniture2, Spatial spatial) {
        super(textStyle, furniture2, spatial);
        this.selected = furniture2;
    }

    public static SimpleObj getSimpleObj(SceneNode node) {
        return node.context.simpleObj;
    }

    private static boolean isScaleBarEnabled(ScaleBar scaleBar) {
        return scaleBar != null && scaleBar.config.enabled;
    }

    /**
     * Maps each path entry through ObjectRule.IS_CUSTOM_GEOMETRY, drops nulls, maps the rest to
     * scale bars and keeps the enabled ones, maps those to boxes and keeps the valid ones, then
     * folds them with ObjectRule.DEFAULT_FACTORY.
     */
    private Pair2<NodePath, OrientedBox> createDimensionLayer(NodePath nodePath) {
        MappedIterable objects = new MappedIterable(nodePath, ObjectRule.IS_CUSTOM_GEOMETRY);
        PredicateFilteredIterable presentObjects = new PredicateFilteredIterable(obj -> hasSimpleObj((SimpleObj) obj), objects);
        MappedIterable scaleBars = new MappedIterable(presentObjects, ObjectRule.CREATE_FLOOR_OBJECT);
        PredicateFilteredIterable enabledScaleBars = new PredicateFilteredIterable(bar -> isScaleBarEnabled((ScaleBar) bar), scaleBars);
        MappedIterable boxes = new MappedIterable(enabledScaleBars, ObjectRule.IS_ROOM_WALL);
        PredicateFilteredIterable validBoxes = new PredicateFilteredIterable(ModelFunctions.IS_VALID_BOX, boxes);
        // The seed is a copy of this view's box, so the fold starts from its own object; its half
        // size is reset to one unit per axis before folding.
        OrientedBox initialBox = this.boundingBox.copy();
        initialBox.setHalfSize(new Vector32(1.0f, 1.0f, 1.0f));
        OrientedBox layerBox = (OrientedBox) Reductions.fold(validBoxes, ObjectRule.DEFAULT_FACTORY, initialBox);
        return new Pair2<>(nodePath, layerBox);
    }

    @Override
    public final void bindItem(Model3DObj model3DObj) {
        Furniture2 rootParent = this.selected.getRootParent();
        // Applies only when the selection has a root parent and the bound model shares it; the
        // selection then moves up to that root parent.
        if (rootParent != null && model3DObj.getRootParent() == rootParent) {
            setSelected(this.selected.getRootParent());
        }
    }

    @Override
    public final void bindPartItems(Map<Furniture2, InnerArray<Model3DObj>> map) {
        // setSelected skips refreshGeometry when its argument is already selected.
        for (Furniture2 rootParent : map.keySet()) {
            if (rootParent.getRootParent() == this.selected.getRootParent()) {
                setSelected(this.selected.getRootParent());
            }
        }
    }

    @Override
    public final void bindPart(Furniture2 furniture2) {
        // Accepts the part only if it is the root object or contained in it, its physics state is
        // marked selected, and it is not already the selection.
        if (furniture2 != null && ((this.rootObject == furniture2 || this.rootObject.containsFurniture(furniture2)) && furniture2.getPhysicsState().selected && furniture2 != this.selected)) {
            setSelected(furniture2);
            // setSelected has already run, so this deselects group 1 on the new part's root parent
            // before the part itself is selected with tags in that group.
            this.selected.getRootParent().deselect(SelectionConfig.SelectionGroup.SELECTION_GROUP_1);
            furniture2.selectWithTags(SelectionConfig.SelectionGroup.SELECTION_GROUP_1);
        }
    }

    @Override
    public final void refreshGeometry() {
        // World transform of the selection, or of the root object when nothing is selected, with
        // the translation zeroed so only the rest of the transform shapes the rebuilt box.
        Matrix42 worldMatrix = new Matrix42(((TransformComponent) (this.selected == null ? this.rootObject : this.selected).getComponent(TransformEngine.componentId)).worldPosition);
        worldMatrix.setTranslation(0.0f, 0.0f, 0.0f);
        ScaleBar scaleBar = (ScaleBar) this.rootObject.simpleObj.getComponent(ScaleBoundsTask.TYPE_ID);
        updateBoxFromChildren(this.rootObject.getRootParent().treeNode, worldMatrix);
        ScaleBar.DistanceUnit unit = scaleBar.config.unit;
        if (this.dimensionMode == SceneController.SceneViewMode.OVERALL) {
            Vector32 extents = this.boundingBox.getExtents();
            Vector32 size = new Vector32(new Vector32(scaleBar.config.size));
            // Size and position are given in the scale bar's unit; conversionToMm brings them to
            // millimetres before they widen the extents, so a size x of 2 with a factor of 10 adds
            // 20 to the x extent.
            size.scale(unit.conversionToMm);
            extents.add(size.x, size.y, size.z);
            Vector32 position = new Vector32(scaleBar.position);
            position.scale(unit.conversionToMm);
            extents.add(position.x, position.y, position.z);
            this.boundingBox.setHalfSize(extents);
        }
        updateDimensionDisplay(this.transform);
        if (this.rootObject != null) {
            ScaleBar scaleBar2 = (ScaleBar) this.rootObject.simpleObj.getComponent(ScaleBoundsTask.TYPE_ID);
            ScaleBar.DistanceUnit unit2 = scaleBar2.config.unit;
            switch (this.dimensionMode) {
                case OVERALL:
                    Vector32 vector32 = scaleBar2.config.max;
                    setSizeLabel(new Vector32(vector32), unit2.symbol);
                    return;
                case DIMENSION:
                    Vector32 copyPosition = scaleBar2.copyPosition();
                    // The copied position becomes the label only when debug is off, the root is
                    // not marked selected, and either the box extents are not finite or the
                    // position is finite and non-zero; a non-finite position then leaves the label
                    // unchanged.
                    if (!debugEnabled && !this.rootObject.getPhysicsState().selected && (!AppUtils.isFiniteVector(this.boundingBox.getExtents()) || (AppUtils.isFiniteVector(copyPosition) && !AppUtils.isZeroVector(copyPosition)))) {
                        if (AppUtils.isFiniteVector(copyPosition)) {
                            // With the REBEL unit the label shows the fixed value 3275 on every
                            // axis instead of the copied position.
                            if (unit2 == ScaleBar.DistanceUnit.REBEL) {
                                copyPosition.setValues(3275.0f, 3275.0f, 3275.0f);
                            }
                            setSizeLabel(copyPosition, unit2.symbol);
                        }
                        return;
                    }
                    // Fall back to the bounding point of all valid layers below the root node.
                    NodeTree nodeTree = new NodeTree(this.rootObject.treeNode);
                    // Each path of the root's node tree becomes a (path, layer box) pair, and
                    // pairs whose folded box is invalid are dropped before the bounding point is
                    // computed.
                    MappedIterable layers = new MappedIterable(nodeTree, path -> createDimensionLayer((NodePath) path));
                    PredicateFilteredIterable validLayers = new PredicateFilteredIterable(layer -> hasValidBox((Pair2) layer), layers);
                    Vector32 boundingPoint = computeBoundingPoint(new InnerArray<>(validLayers));
                    Vector32 scaledPoint = new Vector32(boundingPoint);
                    // The point is scaled by conversionFromMm, the counterpart of the
                    // conversionToMm factor used above, before it is shown in the unit's symbol.
                    scaledPoint.scale(unit2.conversionFromMm);
                    setSizeLabel(scaledPoint, unit2.symbol);
                    return;
                default:
                    return;
            }
        }
    }

    public final void setSelected(Furniture2 furniture2) {
        // The comparison is by identity, so setting the object that is already selected does not
        // run refreshGeometry again.
        if (furniture2 != this.selected) {
            this.selected = furniture2;
            refreshGeometry();
        }
    }

    // Public entry points for the private helpers of this class.
    public static boolean isPresent(SimpleObj obj) {
        return hasSimpleObj(obj);
    }

    /**
     * Takes a controller because building a layer reads that controller's bounding box as the fold
     * seed.
     */
    public static Pair2<NodePath, OrientedBox> createLayer(SelectionController controller, NodePath nodePath) {
        return controller.createDimensionLayer(nodePath);
    }

    public static boolean isEnabled(ScaleBar scaleBar) {
        return isScaleBarEnabled(scaleBar);
    }

    public static ScaleBar scaleBarOf(SimpleObj obj) {
        return getScaleBar(obj);
    }

    public static SimpleObj simpleObjOf(SceneNode node) {
        return getSimpleObj(node);
    }

    public static boolean isValidLayer(Pair2 pair) {
        return hasValidBox(pair);
    }

    private static boolean hasSimpleObj(SimpleObj obj) {
        return obj != null;
    }

    private static ScaleBar getScaleBar(SimpleObj obj) {
        return (ScaleBar) obj.getComponent(ScaleBoundsTask.TYPE_ID);
    }

    private static boolean hasValidBox(Pair2 pair) {
        return ((OrientedBox) pair.second).isValid();
    }
}
