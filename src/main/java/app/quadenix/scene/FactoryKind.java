/*
 * Packs many small callbacks into one class: each instance carries an integer kind, and the
 * interface methods switch on it to act as a predicate, per-element action, reducer, mapper or
 * asset loader factory. The named constants fix the kind numbers, and the later aliases reuse
 * existing instances, so for example INNER_TEXTURE and TEXTURE_LOADER are the same object. Each
 * switching method sends every kind it does not list to its default branch, which casts the
 * argument to one fixed type. The dimension view factory and subscribe ignore the kind entirely.
 */
package app.quadenix.scene;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.PhysicBody;

import app.asset.JsonModelLoader;
import app.asset.SceneAssetLoader;
import app.asset.TextureAssetLoader;
import app.assets.ReflectionAssetLoader;
import app.asset.loader.ByteStreamLoader;
import app.assets3.ModelAssetType;
import app.bounds.BoxReducers;
import app.assets2.ModelLoader;
import app.loader.SceneLoader;
import app.events.ObjectSelector;
import app.geometry.OrientedBox;
import app.iterable.FilterableIterable;
import app.iterable.Mappable;
import app.iterable.Reducible;
import app.iterable.Sequence;
import app.render4.Spatial;
import app.scene4.Furniture2;
import app.selection.Selectable;
import app.scene6.NodePath;
import app.scene6.NodeTree;
import app.scene6.SceneNode;
import app.visualization.scene.TextStyle;
import app.observable.Observer;
import app.observable.Subscription;
import app.observable.ValueSource;

import collection.Pair2;

public final class FactoryKind implements FilterableIterable.Predicate2, Sequence.Action, Reducible.Reducer, Mappable.Mapper, DimensionViewType.Factory, ValueSource, ModelAssetType.LoaderFactory {
    public static final FactoryKind IS_VALID_BOX = new FactoryKind(0);
    public static final FactoryKind APPLY_LAYER = new FactoryKind(1);
    public static final FactoryKind MERGE_BOXES = new FactoryKind(2);
    public static final FactoryKind NODE_MAPPER = new FactoryKind(3);
    public static final FactoryKind WORLD_BOUNDS = new FactoryKind(4);
    public static final FactoryKind IS_MEASURABLE = new FactoryKind(5);
    public static final FactoryKind HAS_VALID_LAYER = new FactoryKind(6);
    public static final FactoryKind IS_ACTIVE_NODE = new FactoryKind(7);
    public static final FactoryKind IS_ACCESSIBLE_NODE = new FactoryKind(8);
    public static final FactoryKind IS_INCLUDED_NODE = new FactoryKind(9);
    public static final FactoryKind BODY_BOUNDS = new FactoryKind(10);
    public static final FactoryKind BODY_FORM = new FactoryKind(11);
    public static final FactoryKind RUN_TASK = new FactoryKind(12);
    public static final FactoryKind PAIR_MAPPER = new FactoryKind(13);
    public static final FactoryKind REFLECTION_LOADER = new FactoryKind(14);
    public static final FactoryKind SCENE_ASSET_LOADER = new FactoryKind(15);
    public static final FactoryKind TEXTURE_LOADER = new FactoryKind(16);
    public static final FactoryKind ASSET_LOADER = new FactoryKind(17);
    public static final FactoryKind MODEL_LOADER = new FactoryKind(18);
    public static final FactoryKind MODEL_ASSET_LOADER = new FactoryKind(19);
    public static final FactoryKind SCENE_FILE_LOADER = new FactoryKind(20);
    public static final FactoryKind JSON_MODEL_LOADER = new FactoryKind(21);
    public static final FactoryKind SCENE_LOADER = new FactoryKind(22);
    public static final FactoryKind SELECTION_VIEW = new FactoryKind(23);
    public static final FactoryKind IS_PLACEABLE = new FactoryKind(24);
    public static final FactoryKind INCLUDE_NODE = new FactoryKind(25);
    public static final FactoryKind INCLUDE_VISIBLE_NODE = new FactoryKind(26);
    public static final FactoryKind SOURCE = new FactoryKind(27);
    /** The source handler used until another is set (ModelLoader.sharedHandler). */
    public static final FactoryKind DEFAULT = SOURCE;
    public static final FactoryKind IS_SELECTABLE_PART = new FactoryKind(28);
    public static final FactoryKind FURNITURE_BOUNDS = new FactoryKind(29);
    public static final FactoryKind REFRESH = new FactoryKind(30);
    /** The loaders of ModelAssetType's constants, by asset type and suffix. */
    public static final FactoryKind INNER_MODEL_OBJ = MODEL_ASSET_LOADER;
    public static final FactoryKind ACC_PARAM_G3DJ = SCENE_ASSET_LOADER;
    public static final FactoryKind INNER_TEXTURE = TEXTURE_LOADER;
    public static final FactoryKind INNER_ENVIRONMENT_ENV = ASSET_LOADER;
    public static final FactoryKind INNER_MODEL_G3DJ = MODEL_LOADER;
    public static final FactoryKind INNER_MODEL_BM3 = REFLECTION_LOADER;
    public static final FactoryKind INNER_MODEL_GLTF = SCENE_FILE_LOADER;
    public static final FactoryKind PROFILE_G3DJ = JSON_MODEL_LOADER;
    public static final FactoryKind INNER_SHADE_GLTF = SCENE_LOADER;
    /** Filters of the callers: selectable parts, measurable objects. */
    public static final FactoryKind SELECTABLE = IS_SELECTABLE_PART;
    public static final FactoryKind OBJECT_FILTER = IS_MEASURABLE;
    /**
     * Must match the case labels below; the only values created here are 0 to 30.
     */
    public final int kind;

    /**
     * The constructor is public and takes any int; a value with no matching case label reaches the
     * default branch of every switching method.
     */
    public FactoryKind(int kind) {
        this.kind = kind;
    }

    @Override
    public final SynchronousAssetLoader create(FileHandleResolver resolver, boolean flag) {
        // Kinds 14 to 21 each build their own loader from the same resolver and flag, with kind 17
        // going through ModelAssetType.createLoader instead of a constructor; kind 22 and any
        // other kind fall to the default and get a SceneLoader.
        switch (kind) {
            case 14:
                return new ReflectionAssetLoader(resolver, flag);
            case 15:
                return new SceneAssetLoader(resolver, flag);
            case 16:
                return new TextureAssetLoader(resolver, flag);
            case 17:
                return ModelAssetType.createLoader(resolver, flag);
            case 18:
                return new ModelLoader(resolver, flag);
            case 19:
                return new ByteStreamLoader(resolver, flag);
            case 20:
                // Kinds 20 and 21 build two different classes that share the simple name
                // JsonModelLoader: this one from app.loader, the next from the imported app.asset.
                return new app.loader.JsonModelLoader(resolver, flag);
            case 21:
                return new JsonModelLoader(resolver, flag);
            default:
                return new SceneLoader(resolver, flag);
        }
    }

    @Override
    public final Object apply(Object o) {
        // Kind 3 passes a SceneNode to DimensionView.pickObjectOf, 10 and 11 read a PhysicBody's
        // world bounding box or physic form, and 13 turns a Pair2 into a box; WORLD_BOUNDS (4),
        // FURNITURE_BOUNDS (29) and every other kind treat the element as Furniture2 and return
        // its world bounding box.
        switch (kind) {
            case 3:
                return DimensionView.pickObjectOf((SceneNode) o);
            case 10:
                return ((PhysicBody) o).getWorldBoundingBox();
            case 11:
                return ((PhysicBody) o).getPhysicForm();
            case 13:
                return DimensionView.boxOf((Pair2) o);
            default:
                return ((Furniture2) o).getWorldBoundingBox();
        }
    }

    @Override
    public final DimensionView create(TextStyle textStyle, Furniture2 furniture2, Spatial spatial) {
        // Whatever the kind, this builds a SelectionController from the three arguments.
        return new SelectionController(textStyle, furniture2, spatial);
    }

    @Override
    public final Object combine(Object prev, Object next) {
        // Kinds 25 and 26 fold a SceneNode into the accumulated box through BoxReducers, the
        // second through its includeVisible variant; kind 2 and every other kind union two
        // OrientedBox values, so case 2 and the default do the same work.
        switch (kind) {
            case 2:
                return ((OrientedBox) prev).unionWith((OrientedBox) next);
            case 25:
                return BoxReducers.include((OrientedBox) prev, (SceneNode) next);
            case 26:
                return BoxReducers.includeVisible((OrientedBox) prev, (SceneNode) next);
            default:
                return ((OrientedBox) prev).unionWith((OrientedBox) next);
        }
    }

    @Override
    public final void call(Object o) {
        // Kind 1 (APPLY_LAYER) passes a Pair2 to DimensionView.alignToAxes and kind 30 (REFRESH)
        // calls refresh on a Selectable; an element of any other type reaching the default cast
        // fails with ClassCastException.
        switch (kind) {
            case 1:
                DimensionView.alignToAxes((Pair2) o);
                return;
            case 30:
                ((Selectable) o).refresh();
                return;
            // Every kind other than 1 treats the argument as a task (a Runnable), which is what
            // RUN_TASK (12) relies on.
            default:
                ((Runnable) o).run();
                return;
        }
    }

    /** As a source of values (ModelLoader.sharedHandler): the selection focus events. */
    @Override
    public final Subscription subscribe(Observer observer) {
        // Every instance delegates to app.command2.ModelLoader.wrapSource, a different class from
        // the imported app.assets2.ModelLoader.
        return app.command2.ModelLoader.wrapSource(observer);
    }

    @Override
    public final boolean test(Object o) {
        // Kind 0 checks an OrientedBox's validity, kinds 5, 6, 7, 8, 9 and 24 delegate to static
        // checks on the matching element type, and the default, reached by IS_SELECTABLE_PART (28)
        // and its alias SELECTABLE, casts to Pickable and returns isSelectable.
        switch (kind) {
            case 0:
                return ((OrientedBox) o).isValid();
            case 5:
                return GroupDimensionView.hasNoModelBox((BasicObj) o);
            case 6:
                return OverallDimensionView.hasBoundsEntry((Pair2) o);
            case 7:
                return SceneNode.isPresent((SceneNode) o);
            case 8:
                return NodePath.DescendantIterator.accepts((SceneNode) o);
            case 9:
                // IS_INCLUDED_NODE keeps a node exactly when NodeTree.PathWalker.isHiddenNode
                // returns true for it.
                return NodeTree.PathWalker.isHiddenNode((SceneNode) o);
            case 24:
                return ObjectSelector.isSelectVisible((Furniture2) o);
            default:
                return ((Pickable) o).isSelectable();
        }
    }
}
