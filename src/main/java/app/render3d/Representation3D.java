/*
 * Holds one entity's loaded model scene node and records which material asset is assigned to each
 * named target inside it. The constructor rejects keys whose type is not Renderer, fetches the
 * node from the entity's ResourceCache and copies the model's target into the scene shader key.
 * applyAsset applies a RenderGroup through applyTo, updates the target map and unloads previously
 * assigned assets no longer used, through removeAssetFrom. hide and show flip the flag that
 * EnvironmentProgram checks before drawing, and onUpdate receives transform matrices.
 */
package app.render3d;

import app.asset2.AssetKey;
import app.cache.ResourceCache;
import app.cache.ResourceModule;
import app.furniture.link.FurnitureFunction;
import app.iterable.Sequence;
import app.quadenix.scene.SourceFunction;
import render.model.ModelInstanceWrapper;
import app.renderable.MeshPartPicker;
import app.scene4.StringMatchPredicate;
import asset.AssetLoader2.AssetException;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;
import ecs.Component2;
import ecs.Entity;
import app.math.vector.Vector22;
import material.MaterialUsage;
import math.Matrix42;
import render2.Renderer;
import pipeline.RenderPipeline.RenderInfo;
import pipeline.RenderPipeline.ShaderType;
import app.material.MaterialNode;
import app.material.RenderGroup;
import scene.node.Node2;
import scene.node.Node2.Container;
import scene.node.Node2.Element2;
import event.Observable2;
import scene.node.Property;
import scene.node.Property.Placement;
import model.Material2;
import visibility.VisibilityManager.Listener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class Representation3D extends Component2.ComponentBase implements Observable2.Listener, Listener {
    public final Node2 scene;
    public final Entity owner;
    /**
     * Maps a target name to the asset key last applied to it; one key can be mapped by several
     * targets.
     */
    public final HashMap<String, AssetKey> assetsByKey = new HashMap<>();
    public final InnerArray<Element2> listeners = new InnerArray<>();
    /**
     * Its shader type decides whether EnvironmentProgram includes this delegate in the selection
     * pass.
     */
    public RenderInfo sceneShaderKey = new RenderInfo(ShaderType.SCENE_SHADER);
    public boolean enabled = true;

    /**
     * The entity must carry a ResourceCache component, and the loaded node must be a
     * ModelInstanceWrapper for the target copy to work.
     */
    public Representation3D(Entity entity, AssetKey assetKey) {
        if(assetKey.type != Renderer.class) throw new RepresentationException.NotModelAssetException(assetKey);
        this.scene = ((ResourceCache) entity.requireComponent(ResourceModule.TYPE_ID)).get(Node2.class, assetKey);
        owner = entity;
        this.sceneShaderKey.target = ((ModelInstanceWrapper) scene).delegate.getTarget();
    }

    // Unloads the asset unless it is still assigned to some target
    public final boolean removeAssetFrom(ResourceCache entries, AssetKey key) {
        // Assets are matched by name, so any target still mapped to an asset with the same name
        // keeps it loaded and the method returns false.
        for(AssetKey asset : this.assetsByKey.values())
            if(asset.name.equals(key.name)) return false;
        // Returns true even when the key was not cached, in which case nothing is unloaded;
        // persistent keys go back to the shared loader, others to the local one.
        if(entries.entries.remove(key) != null) {
            ResourceModule module = entries.module;
            if(key.persistent) module.sharedLoader.unload(key);
            else module.localLoader.unload(key);
        }
        return true;
	}

	/** True when the container is one of the named targets (its id is in groups). */
	public static boolean filterByGroup(Sequence<String> groups, Container container) {
		for (String group : groups) if (group.equals(container.id())) return true;
		return false;
	}

	/**
	 * Returns true only when at least one rule was applied; an AssetException is rethrown as
	 * AssetApplyException naming both assets.
	 */
	public final boolean applyAsset(AssetKey key, Sequence<String> targets){
        try {
            ResourceCache entries = (ResourceCache) owner.requireComponent(ResourceModule.TYPE_ID);
            if(this.applyTo(entries.get(RenderGroup.class, key), targets)) {
                // Example: targets A and B held X and Y and key Z is applied; X and Y are
                // collected, both targets then map to Z, and X and Y are unloaded unless another
                // target still maps to them.
                HashMap<String, AssetKey> currentAssets = new HashMap<>();
                for(String target : targets) {
                    AssetKey current = this.assetsByKey.get(target);
                    if(current != null) currentAssets.put(current.name, current);
                    this.assetsByKey.put(target, key);
                }
                // The map is updated before this loop, so removeAssetFrom already counts the new
                // targets as users.
                for(Map.Entry<String, AssetKey> entry : currentAssets.entrySet()) if(!entry.getKey().equals(key.name)) this.removeAssetFrom(entries, entry.getValue());
                return true;
            }
            // A group that matched nothing is unloaded, unless a target already maps to an asset
            // with its name.
            this.removeAssetFrom(entries, key);
            return false;
        } catch (AssetException e) {
            throw new RepresentationException.AssetApplyException(key, this, e);
        }
    }

    /**
     * The parent id is read once per container; when several rules match, each replaces the parent
     * in turn, so the last one stays and later texture links are read from the previous rule's
     * element.
     */
    public final boolean applyTo(RenderGroup rules, Sequence<String> filters){
        boolean s = false;

        for (Container container : this.scene.getContainer().filter(new SourceFunction(filters))) {
            String id = container.getParent().id();

            for (MaterialNode rule : rules.children) {
                InnerArray<String> targetIds = rule.getNames();
                // A rule with no names applies to every container.
                if (targetIds.isEmpty() || targetIds.contains(id)) {
                    Element2 element = rule.createRenderer(id);
                    Vector22 dimensions = ((MeshPartPicker) container.getBehavior()).dimensions;

                    for (Property<Placement> source : (Iterable<Property<Placement>>) element.filter(FurnitureFunction.FLOOR)) {
                        Placement placement = source.getValue();
                        // Rescales the texture from its pixel size at the given DPI to the part's size in millimetres
                        if(!dimensions.isZero() && placement.getShape().getDpi() != 0 && !placement.getShape().getSize().isZero()) {
                            float ratioX = dimensions.x / (placement.getShape().getSize().width * 25.4f / placement.getShape().getDpi());
                            float ratioY = dimensions.y / (placement.getShape().getSize().height * 25.4f / placement.getShape().getDpi());
                            placement.translate(ratioX, ratioY);
                        }
                    }
                    // Ambient and bump textures are carried over from the old parent only where it
                    // offers a link.
                    Property target = container.getParent().createLink(MaterialUsage.AMBIENT_TEXTURE_USAGE);
                    if (target != null) {
                        element.createValue(MaterialUsage.AMBIENT_TEXTURE_USAGE).link(target);
                    }
                    Property bumpTarget = container.getParent().createLink(MaterialUsage.BUMP_TEXTURE_USAGE);
                    if (bumpTarget != null) {
                        element.createValue(MaterialUsage.BUMP_TEXTURE_USAGE).link(bumpTarget);
                    }
                    container.setParent(element);
                    s = true;
                }
            }
        }
        return s;
    }

    /**
     * Returns null when no container matches; the type of Data is unchecked and rests on the
     * caller.
     */
    @SuppressWarnings("unchecked")
    public final <Data> Property<Data> getTexture(String id, MaterialUsage usage) {
    	Container container = this.scene.getContainer().first(new StringMatchPredicate(id, 8));
    	return container != null ? (Property<Data>) container.getParent().createLink(usage) : null;
    }

    /**
     * Called with the transform's world matrix; any other value type fails the cast.
     */
    @Override
    public void onUpdate(Object value) {
        Matrix42 transform = (Matrix42) value;
        this.scene.setTransform(transform);
    }

    /**
     * Objects.equals makes two null ids match, but a container without a parent throws
     * NullPointerException.
     */
    private static boolean sameId(Container container, Element2 element) {
        return Objects.equals(element.id(), container.getParent().id());
    }

    public static boolean hasParent(Container container) {
        return checkHasParent(container);
    }

    public static boolean hasSameId(Container container, Element2 element) {
        return sameId(container, element);
    }

    public static boolean hasParentElement(Container container) {
        return checkHasParentElement(container);
    }

    public static boolean hasId(String id, Container container) {
        return matchesId(id, container);
    }

    public static boolean isAttached(Container container) {
        return checkAttached(container);
    }

    public static boolean isTargeted(Sequence targets, Container container) {
        return matchesTargets(targets, container);
    }

    public static String getParentId(Container container) {
        return readParentId(container);
    }

    public static boolean isTexture(Property property) {
        return checkTexture(property);
    }

    /**
     * A parent with id "Material__Shadow" is never counted as targeted.
     */
    private static boolean matchesTargets(Sequence targets, Container container) {
        return container.getParent() != null && targets.contains(container.getParent().id()) && !container.getParent().id().equals("Material__Shadow");
    }

    private static boolean checkTexture(Property property) {
        return property.getSource().getType() == MaterialUsage.ValueType.TEXTURE;
    }

    private static boolean checkHasParent(Container container) {
        return container.getParent() != null;
    }

    public static boolean matchesId(String id, Container container) {
        return container.getParent() != null && container.getParent().id().equals(id);
    }

    private static boolean checkHasParentElement(Container container) {
        return container.getParent() != null;
    }

    /**
     * Throws NullPointerException when the container has no parent.
     */
    private static String readParentId(Container container) {
        return container.getParent().id();
    }

    private static boolean checkAttached(Container container) {
        return container.getParent() != null;
    }

	/**
	 * reset, setLabel and setStyle all forward to the scene node's behavior.
	 */
	@Override
	public final void reset() {
		this.scene.getBehavior().reset();
	}

	@Override
	public final void setLabel(String label) {
		this.scene.getBehavior().setLabel(label);
	}

	@Override
    public final void hide() {
        // Only rendering stops; the delegate keeps its scene and its assets.
        this.enabled = false;
    }

    @Override
    public final void show() {
        this.enabled = true;
    }

	@Override
    public final void dispose() {}

	@Override
	public final void setStyle(Material2 style) {
		this.scene.getBehavior().addListener(style);
	}

	@Override
	public final int getComponentId() {
		return EnvironmentProgram.stencilKey;
	}

    public final AssetKey getAsset() {
        // This key's name appears in AssetApplyException messages.
        return this.scene.getKey();
    }
    public final Sequence<String> getAssetsFiltered() {
        // Maps each container passing the filter to a string through FurnitureFunction.VARIANT.
        return this.scene.getContainer().filter(TrackballDispatchKind.KIND_24).map(FurnitureFunction.VARIANT);
    }

  /**
   * Extends ProgramException, so a handler for ProgramException also catches these.
   */
  public static class RepresentationException extends EnvironmentProgram.ProgramException {
    public RepresentationException(String message, Throwable cause) {
      super(message, cause);
    }

    public static final class AssetApplyException extends RepresentationException {
      public AssetApplyException(AssetKey assetKey, Representation3D delegate, Throwable cause) {
        // The message reads An error occured when applying "<asset>" to "<model>": with the model
        // taken from the delegate's scene key.
        super(new StringBuilder()
          .append("An error occured when applying \"")
          .append(assetKey.name)
          .append("\" to \"")
          .append(delegate.getAsset().name)
          .append("\":").toString(), cause);
      }
    }

    public static final class NotModelAssetException extends RepresentationException {

      public NotModelAssetException(AssetKey assetKey) {
        // The message names the key's asset type, which shows why a non-Renderer key was rejected.
        super("[Representation3D]: The asset " + assetKey.name + " isn't a model asset: " + assetKey.type.getSimpleName(), null);
      }

    }
  }

}
