package app.scene4;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.accessory.AccessoryMode;
import anchor.AnchorList;
import collection.InnerArray;
import scene.SceneData;
import ecs.EngineRegistry;
import app.iterable.IterableOps;
import app.furniture.link.LinkResolver;
import app.scene.ObjectCollection;
import app.collision.query.QueryFilter;
import app.cache.ResourceModule;
import app.scene6.SceneNode;

/**
 * <ul>
 * <li>Is a {@link Furniture2} !</li>
 * <li>Adds {@link AccessoryMode}s depending on {@link Model3D#hidden} and {@link Model3D#selected}.</li>
 * <li>Updates {@link #isMovable}, {@link #isStandalone} and {@link #isFixed} from the {@link Model3D}.</li>
 * <li>Finds the correct {@link SceneNode#context} using the {@link Model3D#secondaryShape}.</li>
 * </ul>
 */
public class Model3DObj extends Furniture2 {
    /**
     * Count of Model3DObj ancestors plus one: 1 under any other parent, 2 under one Model3DObj,
     * and so on.
     */
    public final int depth;
    public final String modelId;
    public final boolean isMovable;
    public final boolean isStandalone;
    public final boolean isFixed;
    public final boolean isRotatable;

    @SuppressWarnings("unchecked")
    public Model3DObj(final Model3D model) throws LinkResolver {
        // The base is resolved before super runs, so resolveBase must be static. Its LinkResolver
        // propagates out of this constructor.
        super(resolveBase(model), model);
        this.modelId = model.code;
        // The crop effect applies only when the root parent is both cropped and flooring.
        if (getRootParent().isCrop() && getRootParent().modelSettings.isFlooring) {
            enableCropEffect();
        }

        // The hasAccessoryMode checks keep each mode in the list at most once.
        if (model.hidden && !pool.has(AccessoryMode.DELETE)) {
            pool.items.add(AccessoryMode.DELETE);
        }
        if (model.selected && !pool.has(AccessoryMode.ROTATE)) {
            pool.items.add(AccessoryMode.ROTATE);
        }
        this.isMovable = model.movable;
        this.isStandalone = model.collidable;
        this.isFixed = model.fixed;
        this.isRotatable = model.selected;
        // Computed last, after super has set the parent.
        this.depth = getParent() instanceof Model3DObj ? 1 + ((Model3DObj) getParent()).depth : 1;
    }

    /**
     * Resolves the furniture the model is attached to.
     *
     * @param model {@link Model3D} to resolve.
     * @return the {@link SceneNode#context} of the node matching the model's code when the secondary shape has anchors,
     * else the base furniture.
     * @throws LinkResolver if no matching {@link SceneNode} is found.
     */
    public static Furniture2 resolveBase(final Model3D model) throws LinkResolver {
        final Furniture2 baseModel = ((ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId)).findById(model.lastUpdate);
        final SceneData secondaryShape = (SceneData) ((ResourceModule) EngineRegistry.findEngine(ResourceModule.TYPE_ID)).localLoader.load(model.secondaryShape);
        final AnchorList anchors = secondaryShape.anchors;

        // Without anchors or without a code, the base itself is the attach point.
        if (anchors != null && model.code != null) {
            final SceneNode result = IterableOps.firstMatch(new QueryFilter(model.code, model.endTime, anchors.maleAnchors), baseModel.treeNode);
            // No matching node is reported with the end time, code, anchor id and base.
            if (result == null) {
                throw new LinkResolver(model.endTime, model.code, secondaryShape.anchors.maleAnchors, baseModel);
            }
            return result.context;
        } else {
            return baseModel;
        }
    }

    @Override
    public Furniture2 getRootIfRoom() {
        // Climbs parents until a standalone model answers.
        return isStandalone ? this : getParent().getRootIfRoom();
    }

    public void disableRotation() {
        pool.items.remove(AccessoryMode.ROTATE);
    }

    @Override
    public void collectIfRoot(InnerArray<Furniture2> accumulator) {
        // This model is always added. The parent is consulted only when this model is not
        // standalone.
        accumulator.add(this);
        if (!isStandalone) getParent().collectIfRoot(accumulator);
    }

    @Override
    public void setShadowHeight(final float shadowHeight) {
        // When foot adjustments are needed the height is ignored; otherwise it is passed to every
        // composed child.
        if (!modelSettings.needFootAdjustments) {
            for (final BasicObj child : getComposedChildren()) {
                child.setShadowHeight(shadowHeight);
            }
        }
    }
}
