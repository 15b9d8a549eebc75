/*
 * Packs many small callbacks for dimension and selection views into one class. Each shared
 * constant fixes a kind, and whichever interface method the caller uses (test, apply, combine or
 * either create) switches on that kind, casts its arguments and delegates. Constant names only
 * pick a kind; the called method's switch decides behavior, and a kind with no case there takes
 * that method's default. The defaults are LabelGroup.isSimple for test,
 * OverallDimensionView.createEntry for apply and NodeTree.PathWalker.appendChildren for combine.
 * The two create methods default to a simple text style and a GroupDimensionView.
 */
package app.scene4;

import app.geometry.OrientedBox;
import app.iterable.FilterableIterable;
import app.iterable.Mappable;
import app.iterable.Reducible;
import app.dimension.SceneBoundsDisplay;
import app.dimension2.LabelGroup;
import app.quadenix.scene.DimensionView;
import app.quadenix.scene.DimensionViewType;
import app.quadenix.scene.GroupDimensionView;
import app.quadenix.scene.OverallDimensionView;
import app.quadenix.scene.SelectionController;
import app.render4.Spatial;
import app.scalebar.ScaleBar;
import app.scene6.NodePath;
import app.scene6.NodeTree;
import app.scene6.SceneNode;
import app.visualization.scene.TextStyle;
import collection.InnerArray;
import collection.Pair2;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import cupboard.model.RailsObj;
import poi.ConfigPoint;
import scene.node.Node2;

public final class ObjectRule
        implements Mappable.Mapper,
        FilterableIterable.Predicate2,
        Reducible.Reducer,
        TextStyle.StyleFactory,
        DimensionViewType.Factory {

    /**
     * Constants must stay aligned with the case labels; IS_ROOM_SHAPE is 26 and IS_NAMED_GROUP is
     * 25, so declaration order does not follow kind.
     */
    public static final ObjectRule ROOT_OF = new ObjectRule(0);
    public static final ObjectRule IS_VISIBLE_ROOM = new ObjectRule(1);
    public static final ObjectRule HAS_COLOR_ALPHA = new ObjectRule(2);
    public static final ObjectRule SIMPLE_FOOTPRINT = new ObjectRule(3);
    public static final ObjectRule IS_BASIC_EDITABLE = new ObjectRule(4);
    public static final ObjectRule IS_CLOSED_MODEL = new ObjectRule(5);
    public static final ObjectRule PROJECTED_DELTA = new ObjectRule(6);
    public static final ObjectRule SCALED_BOUNDS = new ObjectRule(7);
    public static final ObjectRule IS_PHYSICAL_LAYER = new ObjectRule(8);
    public static final ObjectRule LINKED_MODEL = new ObjectRule(9);
    public static final ObjectRule SELECTABLE_PLACEMENT = new ObjectRule(10);
    public static final ObjectRule IS_REFERENCE_SHAPE = new ObjectRule(11);
    public static final ObjectRule VISIBLE_PROJECTION = new ObjectRule(12);
    public static final ObjectRule IS_CUSTOM_GEOMETRY = new ObjectRule(13);
    public static final ObjectRule CREATE_FLOOR_OBJECT = new ObjectRule(14);
    public static final ObjectRule IS_ROOM_WALL = new ObjectRule(15);
    public static final ObjectRule DEFAULT_FACTORY = new ObjectRule(16);
    public static final ObjectRule IS_BASIC_TAGGED = new ObjectRule(17);
    public static final ObjectRule BOUNDS_LAYER = new ObjectRule(18);
    public static final ObjectRule IS_MODEL_SIDED = new ObjectRule(19);
    public static final ObjectRule HAS_PARENT_SHAPE = new ObjectRule(20);
    public static final ObjectRule IS_SCENE_ROOT = new ObjectRule(21);
    public static final ObjectRule COLLECT_NODES = new ObjectRule(22);
    public static final ObjectRule IS_LOCKED_GROUP = new ObjectRule(23);
    public static final ObjectRule LAYOUT_FACTORY = new ObjectRule(24);
    public static final ObjectRule IS_ROOM_SHAPE = new ObjectRule(26);
    public static final ObjectRule IS_NAMED_GROUP = new ObjectRule(25);
    public static final ObjectRule MAKE_SIMPLE_OBJECT = new ObjectRule(27);
    public static final ObjectRule SHAPE_FACTORY = new ObjectRule(28);
    public static final ObjectRule IS_SIMPLE_CONTAINER = new ObjectRule(29);

    /**
     * The only state; it selects the case in all five switches.
     */
    public final int kind;

    public ObjectRule(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object object) {
        // Kinds 1, 3 to 9, 12, 17, 21 and 24 have their own cases. Every other kind, such as
        // IS_REFERENCE_SHAPE (11), IS_ROOM_SHAPE (26) or IS_SIMPLE_CONTAINER (29), casts the
        // element to BasicObj and uses LabelGroup.isSimple.
        switch (kind) {
            case 1: {
                final BasicObj model = (BasicObj) object;
                return Furniture2.lambdaIsShadable(model);
            }
            case 3: {
                SceneNode child = (SceneNode) object;
                return Furniture2.lambdaIsAccessoryNode(child);
            }
            case 4: {
                BasicObj model = (BasicObj) object;
                return Furniture2.lambdaNeedsFootAdjustments(model);
            }
            case 5: {
                final ConfigPoint configPoint = (ConfigPoint) object;
                return Furniture2.lambdaIsNotFlatZone(configPoint);
            }
            case 6: {
                final Model3D.Descriptor descriptor = (Model3D.Descriptor) object;
                return Furniture2.lambdaIsNotEditable(descriptor);
            }
            case 7: {
                final Model3D.Descriptor descriptor = (Model3D.Descriptor) object;
                return ConfigPoint.isEditableModel(descriptor);
            }
            case 8: {
                final Model3D.Descriptor descriptor = (Model3D.Descriptor) object;
                return ConfigPoint.isEditableDescriptor(descriptor);
            }
            case 9: {
                final Node2.Container node = (Node2.Container) object;
                return RailsObj.hasMaterial(node);
            }
            case 12: {
                Furniture2 model = (Furniture2) object;
                return SceneBoundsDisplay.isWallPart(model);
            }
            case 17: {
                SceneNode node = (SceneNode) object;
                return DimensionView.hasBoundingObject(node);
            }
            case 21: {
                Pair2 pair = (Pair2) object;
                return DimensionView.hasParentBox(pair);
            }
            case 24: {
                SimpleObj simpleObj = (SimpleObj) object;
                return DimensionView.hasValidBounds(simpleObj);
            }
            default: {
                final BasicObj model = (BasicObj) object;
                return LabelGroup.isSimple(model);
            }
        }
    }

    @Override
    public Object apply(Object param) {
        switch (kind) {
            // ROOT_OF maps a Furniture2 to its root parent.
            case 0: {
                Furniture2 model = (Furniture2) param;
                return model.getRootParent();
            }
            case 13: {
                SceneNode node = (SceneNode) param;
                return SelectionController.getSimpleObj(node);
            }
            case 14: {
                final SimpleObj wallPlane = (SimpleObj) param;
                return SelectionController.scaleBarOf(wallPlane);
            }
            case 15: {
                ScaleBar panel = (ScaleBar) param;
                return panel.createMesh();
            }
            case 19: {
                Furniture2 model = (Furniture2) param;
                return DimensionView.computeBounds2(model);
            }
            case 22: {
                // Kinds 22 and 23 both take a Pair2 and read its box or its node through
                // DimensionView.
                final Pair2 pair = (Pair2) param;
                return DimensionView.boxOf(pair);
            }
            case 23: {
                final Pair2 pair = (Pair2) param;
                return DimensionView.nodeOf(pair);
            }
            // Default for apply: any kind without its own case, for example IS_SIMPLE_CONTAINER
            // (29) used as a mapper, casts its input to NodePath.
            default: {
                NodePath path = (NodePath) param;
                return OverallDimensionView.createEntry(path);
            }
        }
    }

    @Override
    public Object combine(Object prev, Object next) {
        switch (kind) {
            // Kinds 2, 16, 18 and 20 reduce boxes the same way, and unionWith's result becomes the
            // next accumulator.
            case 2: {
                final OrientedBox box1 = (OrientedBox) prev;
                final OrientedBox box2 = (OrientedBox) next;
                return box1.unionWith(box2);
            }
            case 16: {
                final OrientedBox box1 = (OrientedBox) prev;
                final OrientedBox box2 = (OrientedBox) next;
                return box1.unionWith(box2);
            }
            case 18: {
                final OrientedBox box1 = (OrientedBox) prev;
                final OrientedBox box2 = (OrientedBox) next;
                return box1.unionWith(box2);
            }
            case 20: {
                final OrientedBox box1 = (OrientedBox) prev;
                final OrientedBox box2 = (OrientedBox) next;
                return box1.unionWith(box2);
            }
            default: {
                // Default reducer, reached by COLLECT_NODES (22) among others. The accumulator is
                // an InnerArray of nodes, and because the generic cast is unchecked, a wrong
                // element type shows up only when the array is read.
                InnerArray<SceneNode> array = (InnerArray<SceneNode>) prev;
                SceneNode node = (SceneNode) next;
                return NodeTree.PathWalker.appendChildren(array, node);
            }
        }
    }

    @Override
    public LabelGroup create(TextStyle textStyle) {
        // SELECTABLE_PLACEMENT (10) gives an outlined style; every other kind gives
        // TextStyle.simple.
        switch (kind) {
            case 10: {
                return TextStyle.outlined(textStyle);
            }
            default: {
                return TextStyle.simple(textStyle);
            }
        }
    }

    /**
     * This overload serves DimensionViewType.Factory and the one above serves
     * TextStyle.StyleFactory; each keys on kind independently.
     */
    @Override
    public DimensionView create(TextStyle textStyle, Furniture2 furniture2, Spatial spatial) {
        // IS_NAMED_GROUP (25) builds an OverallDimensionView. Any other kind, LAYOUT_FACTORY (24)
        // included, builds a GroupDimensionView from the same three arguments.
        switch (kind) {
            case 25: {
                return new OverallDimensionView(textStyle, furniture2, spatial);
            }
            default: {
                return new GroupDimensionView(textStyle, furniture2, spatial);
            }
        }
    }
}
