/*
 * Packs many small callbacks into one final class. The int kind picks, inside each interface
 * method, which static helper, accessor or loader runs. One instance can be passed wherever a
 * predicate, mapper, reducer, loader factory or value source is expected. The caller chooses the
 * method, and the kind then chooses the branch. In each switch a matching case returns at once,
 * and any kind without a case falls through to that method's single fallback after the switch.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip;

import app.asset.JsonModelLoader;
import app.asset.ModelAssetLoader;
import app.asset.ShaderAssetLoader;
import app.assets3.ModelAssetType;
import collection.Pair2;
import app.scene.CameraController;
import app.scene.ObjectCollection;
import app.events.ObjectSelector;
import app.events.SelectionFocus;
import app.geometry.OrientedBox;
import intersection.IntersectionComponent;
import app.iterable.FilterableIterable;
import app.iterable.Mappable;
import app.iterable.Reducible;
import app.loader.ModelLoader;
import app.loader.TextureLoader;
import app.selection2.ManipulationSelectionHandler;
import app.scene6.SceneNode;
import app.observable.Observer;
import app.observable.Subscription;
import app.observable.ValueSource;
import poi.ConfigPoint;
import loader.MaterialRendererAssetLoader;
import app.assets.ReflectionAssetLoader;
import app.render3d.Representation3D;
import app.function.ScaleBoundsTask;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import scene.node.Node2;
import app.selection.Selectable;
import app.asset.loader.ByteStreamLoader;
import app.scene2d.TextBlockBuilder;
import touch.FocusToggleHandler;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

/**
 * kind is fixed at construction and read by test, apply, combine and create, while subscribe
 * ignores it. No range check exists, so a kind outside the listed cases takes each method's
 * fallback branch.
 */
public final class TrackballDispatchKind
        implements FilterableIterable.Predicate2,
        Mappable.Mapper,
        ModelAssetType.LoaderFactory,
        Reducible.Reducer,
        ValueSource { public final int kind;

    /**
     * An instance built here behaves the same as the constant with the same kind, since only the
     * kind value drives dispatch.
     */
    public TrackballDispatchKind(
            final int kind
    ) {
        this.kind = kind;
    }

    /**
     * One shared instance per kind from 0 to 29. Kinds 10, 15, 19, 28 and 29 have no case in any
     * method, so they reach the fallback of whichever method is called.
     */
    public static final TrackballDispatchKind KIND_0 = new TrackballDispatchKind( 0 );
    public static final TrackballDispatchKind KIND_1 = new TrackballDispatchKind( 1 );
    public static final TrackballDispatchKind KIND_2 = new TrackballDispatchKind( 2 );
    public static final TrackballDispatchKind KIND_3 = new TrackballDispatchKind( 3 );
    public static final TrackballDispatchKind KIND_4 = new TrackballDispatchKind( 4 );
    public static final TrackballDispatchKind KIND_5 = new TrackballDispatchKind( 5 );
    public static final TrackballDispatchKind KIND_6 = new TrackballDispatchKind( 6 );
    public static final TrackballDispatchKind KIND_7 = new TrackballDispatchKind( 7 );
    public static final TrackballDispatchKind KIND_8 = new TrackballDispatchKind( 8 );
    public static final TrackballDispatchKind KIND_9 = new TrackballDispatchKind( 9 );
    public static final TrackballDispatchKind KIND_10 = new TrackballDispatchKind( 10 );
    public static final TrackballDispatchKind KIND_11 = new TrackballDispatchKind( 11 );
    public static final TrackballDispatchKind KIND_12 = new TrackballDispatchKind( 12 );
    public static final TrackballDispatchKind KIND_13 = new TrackballDispatchKind( 13 );
    public static final TrackballDispatchKind KIND_14 = new TrackballDispatchKind( 14 );
    public static final TrackballDispatchKind KIND_15 = new TrackballDispatchKind( 15 );
    public static final TrackballDispatchKind KIND_16 = new TrackballDispatchKind( 16 );
    public static final TrackballDispatchKind KIND_17 = new TrackballDispatchKind( 17 );
    public static final TrackballDispatchKind KIND_18 = new TrackballDispatchKind( 18 );
    public static final TrackballDispatchKind KIND_19 = new TrackballDispatchKind( 19 );
    public static final TrackballDispatchKind KIND_20 = new TrackballDispatchKind( 20 );
    public static final TrackballDispatchKind KIND_21 = new TrackballDispatchKind( 21 );
    public static final TrackballDispatchKind KIND_22 = new TrackballDispatchKind( 22 );
    public static final TrackballDispatchKind KIND_23 = new TrackballDispatchKind( 23 );
    public static final TrackballDispatchKind KIND_24 = new TrackballDispatchKind( 24 );
    public static final TrackballDispatchKind KIND_25 = new TrackballDispatchKind( 25 );
    public static final TrackballDispatchKind KIND_26 = new TrackballDispatchKind( 26 );
    public static final TrackballDispatchKind KIND_27 = new TrackballDispatchKind( 27 );
    public static final TrackballDispatchKind KIND_28 = new TrackballDispatchKind( 28 );
    public static final TrackballDispatchKind KIND_29 = new TrackballDispatchKind( 29 );
    /** The loaders of ModelAssetType's constants, by asset type and suffix. */
    public static final TrackballDispatchKind INNER_SHADE_GLB = KIND_3;
    public static final TrackballDispatchKind PROFILE_PARAM = KIND_4;
    public static final TrackballDispatchKind INNER_TEXTURE_CUBEMAP = KIND_5;
    public static final TrackballDispatchKind INNER_ANCHOR_FILE = KIND_6;
    public static final TrackballDispatchKind INNER_MODEL_GLB = KIND_7;
    public static final TrackballDispatchKind INNER_MODEL_3DX = KIND_8;
    public static final TrackballDispatchKind INNER_MODEL_I3DB = KIND_9;
    /**
     * The aliases are the same objects as the numbered constants. For example, INNER_MODEL_GLB is
     * KIND_7, so create returns a ModelLoader, while KIND_15 has no case there and gets the
     * fallback loader.
     */
    public static final TrackballDispatchKind INNER_SHADE_G3DJ = KIND_15;

    @Override
    public final boolean test(
            final Object input
    ) {
        // Each case casts the input to the type its helper expects, so an input of another type
        // throws ClassCastException. Kinds without a case here, such as 2 or 17, end at the
        // hasGeometryFor check after the switch.
        switch (kind) {
            case 0: return CameraAnimator.isAnimationSkippable((Selectable) input);
            case 1: return !((Furniture2) input).isARoom();
            case 11: return ObjectSelector.isBasicItem((BasicObj) input);
            case 13: return SelectionFocus.isSelectable((ConfigPoint) input);
            case 14: return ManipulationSelectionHandler.hasPart((SceneNode) input);
            case 16: return ObjectCollection.isNotRoom((Furniture2) input);
            case 18: return CameraController.canBeDragged((Furniture2) input);
            // Qualified in full because the imported SceneNode is the app.scene6 type, not the
            // app.scene.node one this helper takes.
            case 23: return TextBlockBuilder.isLabelNode((app.scene.node.SceneNode) input);
            case 24: return Representation3D.hasParent((Node2.Container) input);
            case 25: return Representation3D.hasParentElement((Node2.Container) input);
            case 26: return IntersectionComponent.isEligible((Node2.Container) input);
            case 27: return IntersectionComponent.hasSelectableShape((Node2.Container) input);
            default: break;
        };
        return IntersectionComponent.hasGeometryFor((Node2.Container) input);
    }

    @Override
    public final Object apply(
            final Object input
    ) {
        // Kind 2 unwraps the pair's second element and kind 12 asks the model for its root. Every
        // other kind, such as 0 or 20, treats the input as Furniture2 and returns its world
        // bounding box.
        switch (kind) {
            case 2: return ((Pair2) input).second;
            case 12: return ((Model3DObj) input).getRootIfRoom();
            default: break;
        };
        return ((Furniture2) input).getWorldBoundingBox();
    }

    @Override
    public final Object combine(
            final Object a,
            final Object b
    ) {
        // Kinds 20 to 22 fold boxed Float values through ScaleBoundsTask, as a sum, a maximum or a
        // minimum. Kind 17 and every other kind merge two OrientedBox values, so both a and b must
        // be boxes for those kinds.
        switch (kind) {
            case 17: return ((OrientedBox) a).unionWith((OrientedBox) b);
            case 20: return ScaleBoundsTask.sumScales((Float) a,(Float) b);
            case 21: return ScaleBoundsTask.maxScale((Float) a,(Float) b);
            case 22: return ScaleBoundsTask.minScale((Float) a,(Float) b);
            default: break;
        };
        return ((OrientedBox) a).unionWith((OrientedBox) b);
    }

    @Override
    public final Subscription subscribe(
            final Observer target
    ) {
        // Every instance subscribes the observer the same way, through
        // FocusToggleHandler.listener, and hands back its Subscription.
        return FocusToggleHandler.listener(target);
    }

    @Override
    public final SynchronousAssetLoader create(
            final FileHandleResolver externalFileHandleResolver,
            final boolean flag
    ) {
        // The resolver and flag go unchanged to whichever loader the kind selects; kinds 3 to 9
        // each get their own loader class.
        switch (kind) {
            case 3: return new TextureLoader(externalFileHandleResolver,flag);
            case 4: return new JsonModelLoader(externalFileHandleResolver,flag);
            case 5: return new ShaderAssetLoader(externalFileHandleResolver,flag);
            case 6: return new ModelAssetLoader(externalFileHandleResolver,flag);
            case 7: return new ModelLoader(externalFileHandleResolver,flag);
            case 8: return new ReflectionAssetLoader(externalFileHandleResolver,flag);
            case 9: return new ByteStreamLoader(externalFileHandleResolver,flag);
            default: break;
        };
        // Kinds other than 3 to 9 all create a MaterialRendererAssetLoader with the same resolver
        // and flag.
        return new MaterialRendererAssetLoader(externalFileHandleResolver,flag);
    }
}
