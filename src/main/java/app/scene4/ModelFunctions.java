/*
 * Bundles many small stateless callbacks into one class. Each shared constant fixes a kind, and
 * the interface method a caller invokes (test, apply, fold, combine or create) switches on that
 * kind, casts its arguments and delegates. The constant names only pick a kind; the switch in the
 * called method decides behavior, and a kind with no case there takes that method's default. test
 * defaults to OrientedBox.isValid, apply to reading a SceneNode's context and combine to appending
 * a box to a ShapeGroup, while fold and create ignore kind entirely.
 */
package app.scene4;

import anchor.Anchor2;
import app.dimension.SceneBoundsDisplay;
import app.dimension2.LabelGroup;
import app.geometry.OrientedBox;
import app.geometry.ShapeGroup;
import app.iterable.FilterableIterable;
import app.iterable.Mappable;
import app.iterable.Reducible;
import app.quadenix.scene.DimensionView;
import app.quadenix.scene.SelectionController;
import app.scalebar.ScaleBar;
import app.scene6.SceneNode;
import app.visualization.scene.TextStyle;
import collection.Pair2;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import poi.ConfigPoint;
import scene.node.Node2;

public final class ModelFunctions
        implements FilterableIterable.Predicate2,
        Reducible.Reducer,
        Mappable.Mapper,
        Reducible.FloatFolder,
        TextStyle.StyleFactory {

    /**
     * Kind values must match the case labels below. Kind 0 has a case in test but no constant
     * here, so it is reached only through the public constructor.
     */
    public static final ModelFunctions ACCUMULATE_DELTA = new ModelFunctions(1);
    public static final ModelFunctions MERGE_BOUNDS = new ModelFunctions(2);
    public static final ModelFunctions MERGE_BOUNDS_ALT = new ModelFunctions(3);
    public static final ModelFunctions UNION_BOUNDS = new ModelFunctions(4);
    public static final ModelFunctions ACCEPTS_NODE = new ModelFunctions(5);
    public static final ModelFunctions MERGE_NODE_BOUNDS = new ModelFunctions(6);
    public static final ModelFunctions MERGE_CHILD_BOUNDS = new ModelFunctions(7);
    public static final ModelFunctions ACCEPTS_FURNITURE = new ModelFunctions(8);
    public static final ModelFunctions MERGE_GROUPS = new ModelFunctions(9);
    public static final ModelFunctions IS_ELIGIBLE_FURNITURE = new ModelFunctions(10);
    public static final ModelFunctions UNION_BOUNDS_ALT = new ModelFunctions(11);
    public static final ModelFunctions IS_MATCHING_FURNITURE = new ModelFunctions(12);
    public static final ModelFunctions APPEND_SHAPE = new ModelFunctions(13);
    public static final ModelFunctions WORLD_BOUNDS = new ModelFunctions(14);
    public static final ModelFunctions ACCEPTS_OBJECT = new ModelFunctions(15);
    public static final ModelFunctions ACCEPTS_MODEL = new ModelFunctions(16);
    public static final ModelFunctions IS_PLACED_OBJECT = new ModelFunctions(18);
    public static final ModelFunctions IS_COPYABLE = new ModelFunctions(19);
    public static final ModelFunctions HAS_FLAG_B = new ModelFunctions(20);
    public static final ModelFunctions HAS_FLAG_D = new ModelFunctions(21);
    public static final ModelFunctions NODE_CONTEXT = new ModelFunctions(22);
    public static final ModelFunctions IS_DIMENSION_OBJ = new ModelFunctions(23);
    public static final ModelFunctions IS_READY_LAYER = new ModelFunctions(24);
    public static final ModelFunctions IS_SIMPLE_OBJ_VALID = new ModelFunctions(25);
    public static final ModelFunctions HAS_FLAG = new ModelFunctions(26);
    public static final ModelFunctions IS_VALID_BOX = new ModelFunctions(27);
    public static final ModelFunctions NODE_BOUNDING_BOX = new ModelFunctions(28);
    public static final ModelFunctions SHADOWED_STYLE = new ModelFunctions(29);

    /**
     * The only state; it selects the case in every switch, so the constants can be shared between
     * callers.
     */
    public final int kind;

    public ModelFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object object) {
        // Predicates, mappers and reducers share this class, so a constant used with the wrong
        // method hits that method's default. For example, ACCUMULATE_DELTA (kind 1) used as a
        // predicate would cast its element to OrientedBox.
        switch (kind) {
            case 0: {
                Node2.Container container = (Node2.Container) object;
                // Accepts containers whose behavior is non-null.
                return ManagedComposedObj.hasOwner(container);
            }
            case 5: {
                SceneNode node = (SceneNode) object;
                return Furniture2.lambdaHasSimpleObjForRoom(node);
            }
            case 8: {
                Furniture2 model = (Furniture2) object;
                return Furniture2.lambdaHasSimpleObj(model);
            }
            case 10: {
                Furniture2 model = (Furniture2) object;
                return Furniture2.lambdaHasVisibleSimpleObj(model);
            }
            case 12: {
                Furniture2 model = (Furniture2) object;
                return Furniture2.lambdaHasSimpleObjForObb(model);
            }
            case 15: {
                BasicObj model = (BasicObj) object;
                return Furniture2.lambdaIsInfoPoint(model);
            }
            case 16: {
                final Model3D.Descriptor model = (Model3D.Descriptor) object;
                return Furniture2.lambdaIsNotSelectable(model);
            }
            case 18: {
                BasicObj model = (BasicObj) object;
                return Furniture2.lambdaIsConfigPoint(model);
            }
            case 19: {
                final Model3D.Descriptor descriptor = (Model3D.Descriptor) object;
                return ConfigPoint.isCopyable(descriptor);
            }
            case 20: {
                final Model3D.Descriptor descriptor = (Model3D.Descriptor) object;
                return ConfigPoint.isVisibleModel(descriptor);
            }
            case 21: {
                final Model3D.Descriptor descriptor = (Model3D.Descriptor) object;
                return ConfigPoint.isRemovableModel(descriptor);
            }
            case 23: {
                BasicObj model = (BasicObj) object;
                return SceneBoundsDisplay.isDimensionObj(model);
            }
            case 24: {
                Pair2 pair = (Pair2) object;
                return SelectionController.isValidLayer(pair);
            }
            case 25: {
                SimpleObj object2d = (SimpleObj) object;
                return SelectionController.isPresent(object2d);
            }
            case 26: {
                ScaleBar panel = (ScaleBar) object;
                return SelectionController.isEnabled(panel);
            }
            // Covers IS_VALID_BOX (27) and every kind without its own case in test.
            default: {
                final OrientedBox box = (OrientedBox) object;
                return box.isValid();
            }
        }
    }

    @Override
    public Object apply(Object param) {
        switch (kind) {
            // WORLD_BOUNDS maps an object to its world bounding box.
            case 14: {
                BasicObj model = (BasicObj) param;
                return model.getWorldBoundingBox();
            }
            case 28: {
                SceneNode node = (SceneNode) param;
                return DimensionView.getBoundingBox(node);
            }
            // Reached by NODE_CONTEXT (22) and by any other kind without a case in apply.
            default: {
                SceneNode node = (SceneNode) param;
                return node.context;
            }
        }
    }

    @Override
    public float fold(float accumulator, Object element) {
        // Kind is ignored: every constant folds by passing the running float and the anchor to
        // Furniture2.lambdaCountMatch and returning its result.
        final Anchor2 anchor = (Anchor2) element;
        return Furniture2.lambdaCountMatch(accumulator, anchor);
    }

    @Override
    public Object combine(Object prev, Object next) {
        switch (kind) {
            // Kind 1 and the default (APPEND_SHAPE, 13) add the box to the group and return that
            // same group, so the reduction carries a single accumulator object.
            case 1: {
                ShapeGroup shapeGroup = (ShapeGroup) prev;
                OrientedBox orientedBox = (OrientedBox) next;
                shapeGroup.addShape(orientedBox);
                return shapeGroup;
            }
            case 2: {
                // Kinds 2, 3 and 9 behave identically: the first group takes in the second through
                // addAll and is returned.
                ShapeGroup shapeGroup1 = (ShapeGroup) prev;
                ShapeGroup shapeGroup2 = (ShapeGroup) next;
                shapeGroup1.addAll(shapeGroup2);
                return shapeGroup1;
            }
            case 3: {
                ShapeGroup shapeGroup1 = (ShapeGroup) prev;
                ShapeGroup shapeGroup2 = (ShapeGroup) next;
                shapeGroup1.addAll(shapeGroup2);
                return shapeGroup1;
            }
            case 4: {
                // Kinds 4 and 11 are identical; unionWith's return value becomes the next
                // accumulator.
                final OrientedBox box1 = (OrientedBox) prev;
                final OrientedBox box2 = (OrientedBox) next;
                return box1.unionWith(box2);
            }
            case 6: {
                final OrientedBox orientedBox = (OrientedBox) prev;
                SceneNode node = (SceneNode) next;
                // Kinds 6 and 7 fold scene nodes into a box and differ only in the helper called,
                // lambdaExtendWithObjectBox or lambdaExtendWithWorldBox.
                return Furniture2.lambdaExtendWithObjectBox(orientedBox, node);
            }
            case 7: {
                final OrientedBox orientedBox = (OrientedBox) prev;
                SceneNode node = (SceneNode) next;
                return Furniture2.lambdaExtendWithWorldBox(orientedBox, node);
            }
            case 9: {
                ShapeGroup shapeGroup1 = (ShapeGroup) prev;
                ShapeGroup shapeGroup2 = (ShapeGroup) next;
                shapeGroup1.addAll(shapeGroup2);
                return shapeGroup1;
            }
            case 11: {
                final OrientedBox box1 = (OrientedBox) prev;
                final OrientedBox box2 = (OrientedBox) next;
                return box1.unionWith(box2);
            }
            // Covers APPEND_SHAPE (13) and any kind without its own case in combine.
            default: {
                ShapeGroup shapeGroup = (ShapeGroup) prev;
                OrientedBox orientedBox = (OrientedBox) next;
                shapeGroup.addShape(orientedBox);
                return shapeGroup;
            }
        }
    }

    @Override
    public LabelGroup create(TextStyle textStyle) {
        return TextStyle.shadowed(textStyle);
    }
}
