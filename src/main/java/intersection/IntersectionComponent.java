/*
 * Keeps a scene node's oriented bounds in step with its entity's transform and answers ray picks
 * against the node's mesh parts. The constructor loads the node from the entity's ResourceCache,
 * builds local and world bounds with rebuildBounds, and subscribes a CallbackDispatcher on each
 * KIND_28 container. IntersectionFeature then feeds world matrices into onUpdate, which derives
 * worldBounds, the optional world shape cache and the node transform from the local data. Picking
 * first tests a container's oriented box, then picks its mesh in local space and maps the hit back
 * to world space.
 */
package intersection;

import app.cache.ResourceCache;
import app.cache.ResourceModule;
import app.geometry.ConvexHull;
import app.geometry.OrientedBox;
import app.geometry.ShapeGroup;
import app.geometry2.Ray2;
import app.iterable.Sequence;
import app.math.vector.Vector32;
import app.renderable.MeshPartPicker;
import app.scene.transform.TransformComponent;
import app.scene4.CallbackDispatcher;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;
import ecs.Component2;
import ecs.Entity;
import event.Observable2;
import event.Transformer;
import math.Matrix42;
import predicate.Predicates;
import scene.node.Node2;

import java.util.Iterator;
import java.util.Objects;

public final class IntersectionComponent
	implements Component2, Observable2.Listener<Matrix42>, Transformer {
	public enum IntersectionMode {
		GLOBALBOUNDINGBOX_INTERSECTION,
		TRIANGLE_INTERSECTION,
		TRIANGLE_FAST_INTERSECTION
	}


	/**
	 * localBounds is the union of the node's non-shadow mesh-part boxes in model space;
	 * worldBounds is that union after the latest transform given to rebuildBounds or onUpdate.
	 */
	public final OrientedBox localBounds = new OrientedBox();
	public final OrientedBox worldBounds = new OrientedBox();

	public final Node2 sceneNode;

	public final IntersectionFeature feature;

	/**
	 * Copied from IntersectionConfig.useCache; when true, rebuildBounds stores each part's box in
	 * the shape caches instead of only the overall bounds.
	 */
	public final boolean shadowAware;

	/**
	 * Both caches are created only when IntersectionConfig.useShadow is set; otherwise they stay
	 * null and every cache step is skipped.
	 */
	public ShapeGroup localCache;
	public ShapeGroup worldCache;

	public ConvexHull pickRay;

	public IntersectionMode mode = IntersectionMode.TRIANGLE_FAST_INTERSECTION;


	public IntersectionComponent(Entity entity,
										 IntersectionFeature.IntersectionConfig description,
										 IntersectionFeature maker) {
		this.feature =
			maker;
		this.shadowAware =
			description.useCache;

		if (description.useShadow) {
			this.localCache =
				new ShapeGroup();
			this.worldCache =
				new ShapeGroup();
		}

		// requireComponent fetches the entity's ResourceCache, so ResourceModule has to be on the
		// entity already, as DEPENDENCIES in IntersectionFeature lists; the node is looked up by
		// the config's asset key.
		this.sceneNode =
			((ResourceCache) entity.requireComponent(
				ResourceModule.TYPE_ID))
				.get(Node2.class, description.sceneNode);

		// Bounds start from the node's current transform; the first onUpdate from
		// IntersectionFeature replaces the world copies.
		rebuildBounds();

		Iterable it =
			sceneNode.getContainer().filter(TrackballDispatchKind.KIND_28);

		Iterator it2 = it.iterator();

		// Each KIND_28 container gets its own CallbackDispatcher wrapping this component.
		while (it2.hasNext()) {
			((Node2.Container) it2.next())
				.subscribe(new CallbackDispatcher(
					this,
					10));
		}
	}


	@Override
	public void activate() {
	}


	@Override
	public void deactivate() {
	}


	@Override
	public void dispose() {
	}


	@Override
	public int getComponentId() {
		return IntersectionFeature.TYPE_ID;
	}


	/**
	 * Moves the world ray into the container's model space: the origin takes the full inverse
	 * transform, and the direction takes the inverse with translation zeroed and is then
	 * normalized. The MeshPartPicker picks against that local ray. Example: for a pure translation
	 * by (5,0,0), origin (5,0,0) becomes (0,0,0) and direction (1,0,0) is unchanged.
	 */
	private static IntersectionUtils.IntersectionResult pickClosest(Ray2 ray,
																															Node2.Container node) {
		final Node2.Marker entry =
			node.getBehavior();

		final Ray2 toLocal =
			new Ray2(ray.origin, ray.direction);

		final Matrix42 nodeTransform =
			node.getTransform();
		// A container without a transform stops here with NullPointerException instead of yielding
		// a wrong ray.
		Objects.requireNonNull(nodeTransform);

		final Matrix42 modelTransform =
			new Matrix42(nodeTransform);
		modelTransform.inv();

		toLocal.origin.mulMat(modelTransform);

		final Vector32 origin =
			toLocal.direction;

		final Matrix42 rotationMatrix =
			new Matrix42(modelTransform);
		rotationMatrix.setTranslation(0, 0, 0);

		origin.mulMat(rotationMatrix);

		// Normalizing matters under scale: a uniform scale of 2 leaves the direction at length 0.5
		// after the inverse.
		origin.nor();

		return ((MeshPartPicker) entry)
			.pick(toLocal);

	}


	/**
	 * Keeps containers whose oriented box the ray crosses and picks each one in local space. It
	 * takes the first result in sequence order that HIT_FILTER accepts, applies that distance to
	 * the incoming ray, and moves the point by the scene node's transform. Returns null when
	 * nothing matches.
	 */
	private Vector32 findHit(Sequence hitFields,
																Ray2 ray) {
		final IntersectionUtils.IntersectionResult closestHit =
			(IntersectionUtils.IntersectionResult)
				hitFields.filter(
					node -> intersects(ray, (Node2.Container) node))
					.map(
						node -> pickClosestOf(ray, (Node2.Container) node))
					.first(Predicates.HIT_FILTER);

		final Vector32 hitPoint =
			closestHit != null
				? ray.pointAt(closestHit.value)
				: null;

		if (hitPoint != null) {
			hitPoint.mulMat(sceneNode.getTransform());
		}

		return hitPoint;
	}


	private static OrientedBox getBoundsOf(Node2.Container node) {
		return
			((MeshPartPicker) node.getBehavior()).orientedBox;
	}


	/**
	 * The origin is trans scaled component-wise by start and then shifted by end, and the
	 * direction is -trans normalized. Example: trans (0,0,2), start (1,1,3) and end (1,0,0) give
	 * origin (1,0,6) and direction (0,0,-1).
	 */
	private static Ray2 createRay(Vector32 start, Vector32 end,
																	Vector32 trans) {
		final Vector32 fos =
			new Vector32(trans);
		fos.scale(start.x, start.y, start.z);
		fos.add(end.x, end.y, end.z);

		final Vector32 ndors =
			new Vector32(trans);
		ndors.scale(-1);
		ndors.nor();

		return new Ray2(fos, ndors);
	}


	/**
	 * Tests in box space: the origin takes the box's full inverse transform, the direction takes
	 * it without translation, and then localBox runs its ray test. An invalid box never counts as
	 * hit.
	 */
	private static boolean intersectsBounds(Ray2 ray,
																									Node2.Container node) {
		final OrientedBox orientedBox =
			((MeshPartPicker) node.getBehavior())
				.orientedBox;

		if (!orientedBox.isValid()) {
			return false;
		}

		final Matrix42 inverseTransform =
			orientedBox.inverseTransform;
		Objects.requireNonNull(inverseTransform);

		final Matrix42 inverseT =
			new Matrix42(inverseTransform);
		inverseT.setTranslation(0, 0, 0);

		final Ray2 localRay =
			new Ray2();

		localRay.origin
			.cpy(ray.origin);
		localRay.origin
			.mulMat(orientedBox.inverseTransform);
		localRay.direction
			.cpy(ray.direction);
		localRay.direction
			.mulMat(inverseT);

		return orientedBox.localBox.intersectsRay(localRay);

	}


	/**
	 * The world matrix arrives through the TransformComponent subscription. World data is rebuilt
	 * from the local copies each time, so repeated updates do not compound.
	 */
	public void onUpdate(Matrix42 data) {
		worldBounds
			.set(localBounds);
		worldBounds
			.transformBy(data);

		if (worldCache != null) {
			worldCache.replaceWith(this.localCache);
			worldCache.transform2(data);
		}

		sceneNode.setTransform(data);
	}


	/**
	 * Passes the transform state through unchanged; the only check is that feature was set.
	 */
	@Override
	public Object transform(Object scaledState) {
		final TransformComponent.TransformState state =
			(TransformComponent.TransformState) scaledState;

		Objects.requireNonNull(feature);

		return state;
	}


	/**
	 * Recomputes bounds from the node's KIND_26 containers and skips those whose parent id
	 * contains Material__Shadow. It depends on sceneNode already being set, and refreshOn runs it
	 * again when a node changes.
	 */
	public void rebuildBounds() {
		localBounds.reset();

		// Clearing first keeps shapes from an earlier rebuild from piling up in the caches.
		if (localCache != null && worldCache != null) {
			localCache.clear();
			worldCache.clear();
		}

		final Sequence nodes =
			sceneNode.getContainer()
				.filter(TrackballDispatchKind.KIND_26);

		final Iterator nodeIterator =
			nodes.iterator();

		while (nodeIterator.hasNext()) {
			final Node2.Container next =
				(Node2.Container) nodeIterator.next();

			boolean shadowNode =
				next.getParent().id().contains("Material__Shadow");

			if (!shadowNode) {
				localBounds.unionWith(((MeshPartPicker) next.getBehavior())
					.orientedBox);

				if (shadowAware && localCache != null) {
					localCache.addShape(((MeshPartPicker) next.getBehavior())
						.orientedBox);
				}
			}
		}

		// With no non-shadow parts the union stays invalid; zeroing the half-size gives the box a
		// defined, empty extent before it is transformed.
		if (!localBounds.isValid()) {
			localBounds.setHalfSize(new Vector32(0, 0, 0));
		}

		worldBounds.set(localBounds);
		worldBounds.transformBy(sceneNode.getTransform());

		// With useCache, the world cache mirrors the per-part shapes; without it, each cache holds
		// one shape, the overall local or world bounds.
		if (shadowAware && worldCache != null) {
			worldCache.replaceWith(this.localCache);
			worldCache.transform2(sceneNode.getTransform());
		} else if (localCache != null) {
			localCache.addShape(localBounds);
			worldCache.addShape(worldBounds);
		}
	}


	/**
	 * Each public static method below forwards to one private helper, or to findHit, pickClosest,
	 * createRay or rebuildBounds.
	 */
	public static boolean hasSelectableShape(Node2.Container node) {
		return isNotShadowNode(node);
	}


	public static boolean intersects(Ray2 ray, Node2.Container node) {
		return intersectsBounds(ray, node);
	}


	public static boolean hasGeometryFor(Node2.Container node) {
		return hasMeshGeometry(node);
	}


	public static OrientedBox getBoundsFor(Node2.Container node) {
		return getBoundsOf(node);
	}


	public static boolean hasNodeWithId(String name, Node2.Container node) {
		return matchesNodeId(name, node);
	}


	public static void refreshOn(IntersectionComponent comp, Node2.Container node) {
		comp.onNodeChanged(node);

	}


	public static boolean isEligible(Node2.Container node) {
		return hasGeometry(node);

	}


	public static Vector32 findHitIn(IntersectionComponent comp, Sequence hits, Ray2 ray) {
		return comp.findHit(hits, ray);
	}


	public static Ray2 createRayFromPoses(Vector32 a, Vector32 b, Vector32 trans) {
		return createRay(a, b, trans);
	}


	public static boolean hasGeometryOf(Node2.Container node) {
		return hasNodeGeometry(node);
	}


	public static IntersectionUtils.IntersectionResult pickClosestOf(Ray2 ray, Node2.Container node) {
		return pickClosest(ray, node);
	}


	private static boolean hasGeometry(Node2.Container node) {
		return node.getBehavior() != null;
	}


	/**
	 * Unlike the check in rebuildBounds, this also rejects a container whose parent is null.
	 */
	private static boolean isNotShadowNode(Node2.Container node) {
		return node.getParent() != null
			&& !node.getParent().id().contains("Material__Shadow");
	}


	private static boolean hasNodeGeometry(Node2.Container node) {
		return node.getBehavior() != null;
	}


	private static boolean hasMeshGeometry(Node2.Container node) {
		return node.getBehavior() != null;
	}


	private void onNodeChanged(Node2.Container node) {
		rebuildBounds();
	}


	/**
	 * Matches the parent id exactly, whereas the shadow checks use contains.
	 */
	private static boolean matchesNodeId(String name, Node2.Container node) {
		return node.getBehavior() != null
			&& node.getParent() != null
			&& node.getParent().id().equals(name);

	}


	public OrientedBox copyLocalBounds() {
		return localBounds.copy();
	}


}
