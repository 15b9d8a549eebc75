/*
 * Loads a batch of models into the scene as an undoable command. Callers sort models into the
 * furnitures, accessories and shades lists through addByType before perform runs. perform builds a
 * furniture object per model, attaches accessories to their parents, merges and applies shade
 * entries, and rebuilds each affected modular object. It then places the new objects according to
 * the scene type and tracking state, optionally centers them and moves them apart from neighbours,
 * and checks each accessory for room. rollback reads placedItems, itemsByRootParent and
 * linkedItems, which perform fills, so it relies on an earlier perform.
 */
package app.commands;

import app.command2.Command;
import app.scene.ArSceneController;
import app.scene.CameraController;
import app.scene.ObjectCollection;
import app.scene4.Furniture2;
import app.iterable.FilterableIterable;
import app.scene4.Model3DObj;
import app.scene4.RoomObj;
import app.scene4.SizedObj;
import app.scene.transform.TransformEngine;
import app.scene.transform.TransformComponent;
import app.math.vector.Vector32;
import graphics.Color2;
import app.math.quaternion.Quaternion2;
import material.MaterialUsage;
import app.modular.Modular;
import app.modular.ModularAccessory;
import app.modular.ModularFurniture;
import app.geometry.OrientedBox;
import app.geometry.Form;
import app.geometry2.Plane2;
import app.geometry2.Ray2;
import app.iterable.IterableOps;
import app.iterable.Mappable;
import app.iterable.MappedIterable;
import app.asset2.AssetKey;
import app.stats.OperationTiming;
import app.collision.graph.Constraint;
import app.collision.graph.ConstraintGroup;
import app.collision.query.Contact;
import app.collision.sweep.CollisionSweeper;
import app.observable.LatestValueSubject;
import app.planes.PlaneTracker;
import app.selection.SelectionTool;
import app.quadenix.scene.FactoryKind;
import app.scene8.SecondaryScene;
import app.scene7.SceneManager;
import app.furniture.link.AccessoryException;
import app.furniture.link.AccessoryNoSpaceException;
import app.furniture.link.FurnitureNoSpaceException;
import app.furniture.link.LinkResolver;
import collection.InnerArray;
import collection.Pair2;
import ecs.Engine;
import ecs.EngineRegistry;
import engine.FirstEngineRunner;
import engine.SecondEngineRunner;
import math.Matrix42;
import render.GlRenderState;
import util.AppUtils;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class SceneLoader extends Command
{
	/**
	 * When true, perform shifts the loaded objects by an offset taken from their mean position,
	 * resolves contacts with neighbouring objects and selects each loaded object.
	 */
	public boolean centerOnLoad;
	/**
	 * Input lists filled by addByType; during perform the shades list is replaced by its merged
	 * entries.
	 */
	public final InnerArray<Model3D> furnitures = new InnerArray<>();
	public final InnerArray<Model3D> accessories = new InnerArray<>();
	public final InnerArray<Model3D> shades = new InnerArray<>();
	/**
	 * Each furniture model paired with the object built from it; cleared at the start of perform
	 * and read again by rollback to remove those objects.
	 */
	public final InnerArray<Pair2<Model3D, Furniture2>> placedItems =
					new InnerArray<>();
	/**
	 * Accessory objects grouped by root parent furniture; perform applies them as pending, checks
	 * them for space, and rollback detaches them.
	 */
	public final ObjectCollection.ObjectMap2 itemsByRootParent = new ObjectCollection.ObjectMap2();
	/**
	 * Handed to attachAccessory in both perform and rollback; perform removes every accessory held
	 * here once loading ends.
	 */
	public final ObjectCollection.ObjectMap2 linkedItems = new ObjectCollection.ObjectMap2();

	public SceneLoader()
	{
	}

	/**
	 * Undoes perform in three passes: detach grouped accessories, reattach linked items, then
	 * remove the placed furniture; any Throwable is rethrown unchecked through sneakyThrow.
	 */
	@Override
	public final void rollback(final ArSceneController arScene)
	{
		try
		{
			for (final InnerArray<Model3DObj> array : this.itemsByRootParent.values())
			{
				// A sorted copy puts higher depth first, so deeper accessories are detached before
				// shallower ones.
				final List<Model3DObj> sortedAccessories =
								new ArrayList<>();
				sortedAccessories.addAll(array);
				sortedAccessories.sort(SceneLoader::compareByOrder);
				for (final Model3DObj removed : sortedAccessories)
				{
					// Accessories without a root parent are skipped entirely.
					if (Objects.nonNull(removed.getRootParent()))
					{
						final Furniture2 obj = removed.getRootParent();
						final Furniture2 parentObj = removed.getParent();
						obj.removeAccessory(removed.modelId, parentObj.furnitureId);
						final int componentId = ObjectCollection.componentId;
						removed.remove();
						ObjectCollection.placeOnSurface(removed.getRootParent());
						ObjectCollection.decorAddedEvent.publish(removed);
					}
				}
			}
			// The loop runs over a clone because linkedItems itself is passed to attachAccessory
			// and may change while iterating.
			final ObjectCollection.ObjectMap2 clone = (ObjectCollection.ObjectMap2)
							this.linkedItems.clone();
			for (final Map.Entry<Furniture2, InnerArray<Model3DObj>> map : clone.entrySet())
			{
				final Set<Model3DObj> sortedAccessories =
								new TreeSet<>(Comparator.comparingInt(ElementIdFunction.INSTANCE));
				sortedAccessories.addAll(map.getValue());
				for (final Model3DObj accessory : sortedAccessories)
				{
					try
					{
						// The false flag and null pose differ from the true flag and stored pose
						// used during perform.
						accessory.getParent().attachAccessory(accessory, this.linkedItems, false, null);
					}
					catch (final AccessoryException | AccessoryNoSpaceException ex)
					{
						GlRenderState.logError(ex);
					}
				}
			}
			ObjectCollection.applyPending(clone);
			// Each placed pair is mapped to its object, cast to Furniture2 and removed.
			final Mappable.MapIterator removedObjects =
							new Mappable.MapIterator<>(this.placedItems.iterator(), TrackballDispatchKind.KIND_2, null);
			while (removedObjects.hasNext())
			{
				((Furniture2) removedObjects.next()).remove();
			}
		}
		catch (final Throwable thrown)
		{
			// Lets checked exceptions leave rollback without a throws clause.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * tick and tock bracket the whole load; tock is reached only when no exception escapes, and
	 * the declared exceptions propagate from attaching and from the space checks.
	 */
	@Override
	public final void perform(final ArSceneController arScene) throws AccessoryException, LinkResolver, AccessoryNoSpaceException, FurnitureNoSpaceException
	{
		OperationTiming.LAST_LOADING_PERIOD.tick();
		// Modular objects touched by this load; the contains checks keep each one listed once so
		// it is rebuilt once.
		final InnerArray<Modular> rooms = new InnerArray<>();
		final ObjectCollection objs = EngineRegistry.findEngine(
						ObjectCollection.componentId);
		// Read before any entity is registered, so it tells whether the collection held items
		// before this load; it decides the final viewpoint reset.
		final boolean isFirstObject = !objs.hasItems();
		this.placedItems.clear();
		this.itemsByRootParent.clear();

		for (final Model3D furniture : this.furnitures)
		{
			final Furniture2 obj = createObject(furniture);
			// Only non-mirrored models are centered; the mirrored flag is also what marks the
			// object as a room.
			if (!furniture.mirrored)
			{
				obj.centerInstanceToPos(furniture.orientation);
			}
			obj.setAsRoom(furniture.mirrored);
			obj.setOrientation(furniture.orientation);
			obj.counter = furniture.level;

			// A flooring model with a non-empty external box is forced to be a room and gets a
			// hidden floor surface.
			if (obj.modelSettings.isFlooring && !obj.getExternalModelBB().isEmpty())
			{
				obj.setAsRoom(true);
				final OrientedBox bb = obj.getExternalModelBB();
				// The surface center is the box center moved along the box Z axis by minus half
				// the Y extent; with extents.y 2, axis Z (0,0,1) and center (1,0,3), pos becomes
				// (1,0,2).
				final float sizeX = bb.getExtents().x;
				final float sizeZ = bb.getExtents().z;
				final Vector32 pos = bb.getCenter();
				final Vector32 dir = bb.getAxisZ();
				final Vector32 vec = new Vector32(dir);
				vec.scale(bb.getExtents().y * (-0.5f));
				pos.add(vec.x, vec.y, vec.z);

				// Upward normal, size from the X and Z extents, fully transparent color; it is
				// hidden right after creation.
				final SizedObj floorObj = new SizedObj(obj,
								new Vector32(0.0f, 1.0f, 0.0f),
								pos,
								sizeX, sizeZ, new Color2(0.0f, 0.0f, 0.0f, 0.0f), null,
								"fakefloor");
				floorObj.hide();
			}
			// Registration precedes the pose step, which reads the transform component from this
			// object.
			EngineRegistry.buildEntity(obj, new Engine.EngineKey(
							ObjectCollection.componentId));

			// A stored pose applies only to non-room objects; position and rotation are combined
			// into one matrix.
			if (!obj.isARoom() && furniture.pose != null)
			{
				final Model3D.Pose2 pose = furniture.pose;
				final Vector32 position = pose.position;
				final Quaternion2 rotation = pose.rotation;
				final TransformComponent transform = (TransformComponent)
								obj.getComponent(TransformEngine.componentId);
				final Matrix42 matrix = new Matrix42();
				matrix.set(position, rotation);
				transform.setPosition(matrix);
			}

			this.placedItems.add(new Pair2<>(furniture, obj));

			if (obj instanceof Modular && !rooms.contains(obj))
			{
				rooms.add((Modular) obj);
			}
		}

		for (final Model3D accessory : this.accessories)
		{
			// createItem chooses the accessory class from the movable flag and the resolved base.
			final Model3DObj accessoryObj = createItem(accessory);
			final Furniture2 parent = accessoryObj.getRootParent();

			// The group list is created on first use for each root parent.
			if (!this.itemsByRootParent.containsKey(parent))
			{
				this.itemsByRootParent.put(parent, new InnerArray<>());
			}
			this.itemsByRootParent.get(parent).add(accessoryObj);
			// Attach exceptions are not caught here, so one failing accessory aborts the rest of
			// perform.
			accessoryObj.getParent().attachAccessory(accessoryObj,
							this.linkedItems, true, accessory.pose);

			// For modular accessories the modular root, not the accessory, is queued for rebuild.
			if (accessoryObj instanceof Modular && !rooms.contains(
							((Modular) accessoryObj).getModularRoot()))
			{
				rooms.add(((Modular) accessoryObj).getModularRoot());
			}
		}

		// Shades matching under isSameModel merge into one entry: the first copy takes the first
		// shade's tags object and later matches add their tags to it, so tags a then b yield one
		// entry holding a and b.
		if (!this.shades.isEmpty())
		{
			final InnerArray<Model3D> shadesCopy = new InnerArray<>();
			for (final Model3D shade : this.shades)
			{
				final Model3D shadeCopy = (Model3D) IterableOps.firstMatch(
								copy -> isSameModel(shade, (Model3D) copy),
								shadesCopy);
				if (shadeCopy == null)
				{
					final Model3D model = new Model3D(shade.primaryShape, shade.secondaryShape,
									shade.type, shade.code,
									shade.startTime, shade.endTime, shade.grouped,
									shade.weight, shade.visibleByDefault, shade.checked,
									shade.locked, shade.label);
					model.tags = shade.tags;
					model.lastUpdate = shade.lastUpdate;
					shadesCopy.add(model);
				}
				else
				{
					shadeCopy.tags.addAllSafe(shade.tags);
				}
			}
			// The shades list is then replaced by the merged entries.
			this.shades.clear();
			this.shades.addAllSafe(shadesCopy);
		}

		for (final Model3D shade : this.shades)
		{
			// A null primaryShape restores default materials instead of applying a shade.
			final AssetKey shadePath = shade.primaryShape;
			final ObjectCollection objCollect =
							EngineRegistry.findEngine(ObjectCollection.componentId);
			// The target furniture is looked up by the shade's lastUpdate value and the node
			// inside it by endTime; with no target, nothing is applied.
			final Furniture2 shadeTarget = objCollect.findById(
							shade.lastUpdate);
			Furniture2 shadeObj = null;
			if (shadeTarget != null)
			{
				shadeObj = shadeTarget.findNodeById(shade.endTime);
				if (shadePath != null)
				{
					final InnerArray<String> tagsList = new InnerArray<>();
					tagsList.addAllSafe(shade.tags);
					shadeObj.applyShadeToChildren(shadePath,
									tagsList, shade.grouped);
				}
				else
				{
					shadeObj.restoreDefaultMaterials();
				}
				// Each tag gets a blending attribute update from the shade's locked and
				// visibleByDefault values.
				for (final String tag : shade.tags)
				{
					shadeObj.updateAttributesRecursive(
									shade.locked, tag, MaterialUsage.BLENDING_USAGE, shade.visibleByDefault);
				}
				// Rotation attributes are only created when weight is non-zero.
				if (shade.weight != 0.0f)
				{
					for (final String tag : shade.tags)
					{
						shadeObj.createNamedAttributesRecursive(
										shade.checked, tag, MaterialUsage.TEXTURE_ROTATION_USAGE,
										shade.weight);
					}
				}
			}
			// shadeObj stays null when no target was found, so instanceof is false and nothing is
			// queued.
			if (shadeObj instanceof Modular && !rooms.contains(((Modular) shadeObj).getModularRoot()))
			{
				rooms.add((Modular) shadeObj);
			}
		}

		// Each queued modular object is rebuilt once after all furniture, accessories and shades
		// are applied.
		for (final Modular room : rooms)
		{
			room.rebuild();
		}

		if (!this.itemsByRootParent.isEmpty())
		{
			ObjectCollection.applyPending(this.itemsByRootParent);
		}

		// All placement, centering and viewpoint work is skipped when no furniture was loaded.
		if (!this.placedItems.isEmpty())
		{
			// View of placedItems mapped to objects, iterated several times below.
			final Iterable<Furniture2> objectToPlace =
							(Iterable) new MappedIterable(this.placedItems, TrackballDispatchKind.KIND_2);
			// Outside the three listed scene types, every non-room object without a stored pose is
			// placed by the camera controller.
			final int id = SceneManager.getCurrentScene().getTypeId();
			final CameraController camera = arScene.cameraHelper;
			if (id != SecondaryScene.TYPE_ID && id != FirstEngineRunner.engineId
							&& id != SecondEngineRunner.engineId)
			{
				for (final Pair2<Model3D, Furniture2> obj : this.placedItems)
				{
					if (!obj.second.isARoom() && obj.first.pose == null)
					{
						camera.placeObject(obj.second);
					}
				}
			}
			else if (objs.hasSingleItem() && !objs.hasRoom())
			{
				// A single item with no room gets the controller's new-furniture positioning.
				camera.positionNewFurniture();
			}
			else if (objs.hasSingleItem() || !arScene.arTracker.isTracking())
			{
				// Reached with a single item only when a room exists; here, or when tracking is
				// off, objects passing KIND_1 are placed by the camera.
				for (final Furniture2 placed : objectToPlace)
				{
					if (TrackballDispatchKind.KIND_1.test(placed))
					{
						camera.placeObject(placed);
					}
				}
			}
			else
			{
				// Put the objects where the camera's line of sight meets the floor plane
				final Plane2 floor = new Plane2(Vector32.UNIT_Y, new Vector32(0.0f, 0.0f, 0.0f));
				// The ray starts at the camera position and runs along the camera's up vector,
				// normalized.
				final Vector32 cameraPosition = camera.manipulator.getCamera().getPosition();
				final Vector32 cameraDirection = camera.manipulator.getCamera().getUp();
				final Vector32 origin = new Vector32(0.0f, 0.0f, 0.0f);
				final Vector32 direction = new Vector32(0.0f, 0.0f, 0.0f);
				origin.cpy(cameraPosition);
				direction.setValues(cameraDirection.x, cameraDirection.y, cameraDirection.z);
				direction.nor();
				// Ray-plane distance t = -(origin·n + distance) / (direction·n); with origin
				// (0,2,0), direction (0,-1,0), normal (0,1,0) and distance 0, t is 2.
				final float denominator = direction.dot(floor.normal);
				final Ray2.HitDistance hit;
				if (denominator != 0.0f)
				{
					hit = new Ray2.HitDistance(-(origin.dot(floor.normal) + floor.distance) / denominator);
				}
				else if (origin.dot(floor.normal) == 0.0f)
				{
					hit = new Ray2.HitDistance(0.0f);
				}
				else
				{
					hit = Ray2.HitDistance.INVALID;
				}
				if (hit.isValid())
				{
					// target = origin + direction·t, which gives (0,0,0) for the numbers above.
					final Vector32 target = new Vector32(direction);
					target.scale(hit.value);
					target.add(origin);
					for (final Furniture2 placed : objectToPlace)
					{
						if (TrackballDispatchKind.KIND_1.test(placed))
						{
							// Each qualifying object moves to a free position found from the
							// shared target.
							camera.placer.moveObject(placed, CameraController.findFreePosition(placed, target), false);
						}
					}
				}
			}
			for (final Pair2<Model3D, Furniture2> obj : this.placedItems)
			{
				obj.second.getWorldBoundingBox();
				if (obj.second.isARoom())
				{
					// Rooms are lowered to y = -5 with the false flag.
					obj.second.setPosition(0.0f, -5.0f, 0.0f, false);

					// Only a load of exactly one item, a room, checks every object in the
					// collection against the current room box.
					if (this.placedItems.size == 1)
					{
						final LatestValueSubject<CameraController.Placement> requests =
										CameraController.pendingRequests;
						final ObjectCollection collection =
										EngineRegistry.findEngine(ObjectCollection.componentId);
						final OrientedBox room = collection.currentRoom.getWorldBoundingBox();
						for (final Furniture2 placed : (Iterable<Furniture2>) collection)
						{
							final OrientedBox bb = placed.getWorldBoundingBox();
							// An object outside the room that is wall-oriented is adjusted for the
							// wall; if the check still fails it is set to the negated delta and
							// the load fails, and any other orientation fails at once.
							if (!room.overlapsBox(bb))
							{
								if (placed.getOrientation() == Model3D.Orientation.wall)
								{
									final Vector32 delta = CameraController.adjustForWall(placed, bb, room);
									if (!room.overlapsBox(bb))
									{
										delta.scale(-1.0f);
										placed.setPosition(delta.x, delta.y, delta.z, true);
										throw new FurnitureNoSpaceException(placed);
									}
								}
								else
								{
									throw new FurnitureNoSpaceException(placed);
								}
							}
							else if (bb.getMax().z > room.getMax().z)
							{
								CameraController.adjustForWall(placed, bb, room);
							}
						}
					}
				}
			}

			if (this.centerOnLoad)
			{
				// The copy becomes the member set of the sweeper's constraint group for the
				// contact visits below.
				final InnerArray<Furniture2> objectsToPlace =
								new InnerArray<>(objectToPlace);
				final CollisionSweeper collision = arScene.cameraHelper.orientationHelper;
				collision.group.members = objectsToPlace;
				final Vector32 offset = collision.scratch;
				final Vector32 centerOfGravity = new Vector32(0.0f, 0.0f, 0.0f);

				// Mean position = sum / count; positions (0,0,0) and (2,0,4) give (1,0,2).
				for (final Pickable p : objectsToPlace)
				{
					centerOfGravity.add(p.getPosition());
				}
				centerOfGravity.scale(1.0f / objectsToPlace.size);
				offset.subtractVec(centerOfGravity);
				collision.shape.moveObjects(objectsToPlace, collision.scratch,
								false);

				// Combined world box of the loaded objects after the shift, used for contact tests
				// and minimum correction length.
				final OrientedBox totalBB = new OrientedBox();
				totalBB.reset();
				for (final Furniture2 obj : objectsToPlace)
				{
					totalBB.unionWith(obj.getWorldBoundingBox());
				}

				// All checkers are the same shared contacts object, so each visit resets it;
				// depth0 saves the count for the first loaded object before reuse.
				final Contact contact = collision.contacts;
				final Furniture2 obj0 = (Furniture2) objectsToPlace.iterator().next();
				final ConstraintGroup group = collision.group;
				contact.reset();
				contact.mode = Contact.ContactMode.DEGREE;
				contact.target = obj0;
				group.reset();
				group.visit(contact);
				final int depth0 = contact.count;

				final Contact checker2 = collision.contacts;
				final ConstraintGroup group2 = collision.group;
				checker2.reset();
				// GATHER collects connected objects; they are copied because later visits reset
				// the shared items.
				checker2.mode = Contact.ContactMode.GATHER;
				checker2.target = null;
				group2.reset();
				group2.visit(checker2);
				final InnerArray<Furniture2> connectedObjects =
								new InnerArray<>(checker2.items);

				final Vector32 correction = new Vector32(0.0f, 0.0f,
								0.0f);
				final Vector32 correction2 = new Vector32(0.0f, 0.0f,
								0.0f);

				// Only connected objects outside the loaded set are considered.
				for (final Furniture2 parent : connectedObjects)
				{
					if (!objectsToPlace.contains(parent))
					{
						final OrientedBox parentBB =
										parent.getWorldBoundingBox();
						final Contact checker = collision.contacts;
						final ConstraintGroup group3 = collision.group;
						checker.reset();
						checker.mode = Contact.ContactMode.DEGREE;
						checker.target = parent;
						group3.reset();
						group3.visit(checker);
						final int depth = checker.count;

						correction.zero();
						final Contact checker3 = collision.contacts;
						final ConstraintGroup group4 = collision.group;
						checker3.reset();
						checker3.mode = Contact.ContactMode.GETTER;
						checker3.target = parent;
						group4.reset();
						group4.visit(checker3);
						// A constraint matches when one side is the loaded set itself and lacks
						// this neighbour; the last match sets correction.
						for (final Constraint constraint : checker3.parent.constraints)
						{
							if ((!((Collection<?>) constraint.to.get()).contains(parent) && constraint.to.get() == objectsToPlace)
											|| (!((Collection<?>) constraint.from.get()).contains(parent) && constraint.from.get() == objectsToPlace))
							{
								correction.cpy(constraint.offset);
							}
						}
						// Stops at the first neighbour without a constraint toward the placed objects
						if (correction.isZero())
						{
							break;
						}

						// Correction is lengthened to at least half the length of totalBB's
						// extents; extents (3,0,4) have length 5, so the minimum is 2.5.
						if (correction.len() < totalBB.getExtents().len() / 2.0f)
						{
							correction.setLength(totalBB.getExtents().len() / 2.0f);
						}
						// When the boxes touch, the side with the lower count moves: the neighbour
						// by correction if depth0 is larger, otherwise the first loaded object by
						// the negated correction.
						if (totalBB.contactBox(parentBB).isValid())
						{
							if (depth0 > depth)
							{
								collision.contacts.apply(correction, parent, collision.group, false, correction, collision.shape);
							}
							else
							{
								correction2.setValues(correction.x, correction.y, correction.z);
								correction2.scale(-1.0f);
								collision.contacts.apply(correction2, (Furniture2) objectsToPlace.iterator().next(), collision.group, false, correction2, collision.shape);
							}
						}
						// The contact point vector is shortened by 0.5; (0,0,2) becomes (0,0,1.5).
						final Vector32 contactPoint = totalBB.getContactPoint(parentBB);
						contactPoint.setLength(contactPoint.len() - 0.5f);
						// Non-finite vectors are skipped; the neighbour's orientation then zeroes
						// Y for floor, Z for wall, and both for floor_and_wall.
						if (AppUtils.isFiniteVector(contactPoint))
						{
							switch (parent.getOrientation())
							{
								case floor:
								{
									contactPoint.y = 0.0f;
								}
								break;
								case wall:
								{
									contactPoint.z = 0.0f;
								}
								break;
								case floor_and_wall:
								{
									contactPoint.y = 0.0f;
									contactPoint.z = 0.0f;
								}
								break;
							}
							// The same count comparison as above chooses which side receives the
							// contact-point move, this time with the true flag.
							if (depth0 > depth)
							{
								contactPoint.scale(-1.0f);
								collision.contacts.apply(contactPoint, parent, collision.group, true, correction, collision.shape);
							}
							else
							{
								final Furniture2 obj0_2 = (Furniture2) objectsToPlace.iterator().next();
								correction.scale(-1.0f);
								collision.contacts.apply(contactPoint, obj0_2, collision.group, true, correction, collision.shape);
							}
						}
					}
				}

				for (final Furniture2 placed : objectToPlace)
				{
					// Each loaded object ends up selected by the selection tool.
					arScene.sceneView.findProcess(SelectionTool.class).selectObject(placed);
				}
			}

			// Placed objects are published after all positioning.
			CameraController.publish(objectToPlace);

			if (isFirstObject)
			{
				// The default viewpoint is reset only when the collection was empty before this
				// load.
				arScene.camera.resetDefaultViewPoint(false);
			}
		}

		// Each non-room accessory must have space, otherwise AccessoryNoSpaceException stops the
		// load.
		for (final Map.Entry<Furniture2, InnerArray<Model3DObj>> map : this.itemsByRootParent.entrySet())
		{
			for (final Model3DObj accessory2 : map.getValue())
			{
				if (!accessory2.isARoom())
				{
					final OrientedBox accessoryBB =
									accessory2.getExternalModelBB();
					// Flags any non-room object other than the accessory's root parent whose
					// physical form touches the accessory's external box.
					final FilterableIterable.Predicate2 collisionChecker =
									other -> isSupportFor(accessory2, accessoryBB, (Furniture2) other);
					final Furniture2 parent = accessory2.getRootParent();
					boolean hasEnoughSpace = true;
					if (parent.hasBoundingBox && accessory2.hasBoundingBox)
					{
						// The accessory's world box shrinks to 90% of its half-size before testing
						// the parent's children; half-size (1,2,1) becomes (0.9,1.8,0.9).
						final OrientedBox furnitureArea = accessory2.simpleObj.getWorldBoundingBox();
						final Vector32 size = furnitureArea.getExtents();
						final Vector32 result = new Vector32(size);
						result.scale(0.9f);
						furnitureArea.setHalfSize(result);
						final FilterableIterable.Predicate2 checker2 =
										child -> isSupportFor(accessory2, furnitureArea, (Furniture2) child);
						hasEnoughSpace = !parent.getComposedChildren().any(checker2);
					}
					if (!hasEnoughSpace || objs.any(collisionChecker))
					{
						throw new AccessoryNoSpaceException(accessory2, accessory2.getParent());
					}
				}
			}
		}

		final PlaneTracker tracker = arScene.arTracker;
		// Rooms are hidden whenever the tracker cannot show planes.
		if (!tracker.canShowPlanes())
		{
			((ArSceneController) tracker.owner).hideRooms();
		}

		// Every accessory left in linkedItems is removed at the end of a completed perform.
		for (final InnerArray<Model3DObj> accessoriesList : this.linkedItems.values())
		{
			for (final Model3DObj accessory : accessoriesList)
			{
				accessory.remove();
			}
		}
		OperationTiming.LAST_LOADING_PERIOD.tock();
	}

	/**
	 * Sorts a model into one of the three input lists by type; any other type is ignored.
	 */
	public final void addByType(final Model3D model)
	{
		switch (model.type)
		{
			case furniture:
			{
				this.furnitures.add(model);
				break;
			}
			case accessory:
			{
				this.accessories.add(model);
				break;
			}
			case shade:
			{
				this.shades.add(model);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Movable models become attached or free modular accessories depending on whether the resolved
	 * base is modular; others become plain objects, and an entity is built for each attribute key.
	 */
	public Model3DObj createItem(final Model3D model) throws LinkResolver
	{
		final Model3DObj object;
		if (model.movable)
		{
			if (Model3DObj.resolveBase(model) instanceof Modular)
			{
				object = new ModularAccessory.Attached(model);
			}
			else
			{
				object = new ModularAccessory.Free(model, null);
			}
		}
		else
		{
			object = new Model3DObj(model);
		}
		final AssetKey path = model.primaryShape;
		try
		{
			object.setSimpleObj(new RoomObj(object, path, object.getPhysicsState()));
		}
		catch (final Engine.EngineException.ComponentCreationException ex)
		{
			// Component creation failure is rethrown wrapped with the object it happened on.
			throw new Furniture2.FurnitureException.FurnitureCreationException(object, ex);
		}

		for (final Engine.EngineKey key : (Collection<Engine.EngineKey>) model.attributes.values())
		{
			EngineRegistry.buildEntity(object.simpleObj, key);
		}

		return object;
	}

	/**
	 * Same construction pattern as createItem, with ModularFurniture for movable models and a
	 * parentless Furniture2 otherwise.
	 */
	public Furniture2 createObject(final Model3D model)
	{
		final Furniture2 object;
		if (model.movable)
		{
			object = new ModularFurniture(model);
		}
		else
		{
			object = new Furniture2(null, model);
		}

		final AssetKey path = model.primaryShape;
		try
		{
			object.setSimpleObj(new RoomObj(object, path, object.getPhysicsState()));
		}
		catch (final Engine.EngineException.ComponentCreationException ex)
		{
			throw new Furniture2.FurnitureException.FurnitureCreationException(object, ex);
		}

		for (final Engine.EngineKey key : (Collection<Engine.EngineKey>) model.attributes.values())
		{
			EngineRegistry.buildEntity(object.simpleObj, key);
		}

		return object;
	}

	/**
	 * Descending depth order; depths 1 and 3 put the depth-3 item first.
	 */
	private static int compareByOrder(final Model3DObj a, final Model3DObj b)
	{
		return -Integer.compare(a.depth, b.depth);
	}

	/**
	 * True only for a non-room object that is not the accessory's root parent and whose physical
	 * form touches the given form.
	 */
	private static boolean isSupportCandidate(final Model3DObj accessory, final Form form, final Furniture2 furniture)
	{
		return !furniture.isARoom() && furniture != accessory.getRootParent() && furniture.getPhysicForm().contactWith(form).isValid();
	}

	/**
	 * Equality on primaryShape, lastUpdate, endTime and weight; equals is called on b's
	 * primaryShape.
	 */
	private static boolean matchesModel(final Model3D a, final Model3D b)
	{
		return b.primaryShape.equals(a.primaryShape) && b.lastUpdate == a.lastUpdate && b.endTime == a.endTime && b.weight == a.weight;
	}

	private static Furniture2 pickableOf(final Pair2 entry)
	{
		return (Furniture2) entry.second;
	}

	private static Furniture2 placedOf(final Pair2 entry)
	{
		return (Furniture2) entry.second;
	}

	private static boolean isNotRoom(final Furniture2 f)
	{
		return !f.isARoom();
	}

	/**
	 * Public methods from here on delegate to the private helpers and return their results
	 * unchanged.
	 */
	public static boolean isSameModel(final Model3D a, final Model3D b)
	{
		return matchesModel(a, b);
	}

	public static boolean isSupportFor(final Model3DObj accessory, final Form form, final Furniture2 furniture)
	{
		return isSupportCandidate(accessory, form, furniture);
	}

	/**
	 * getPickable and getPlaced both return the pair's second element cast to Furniture2.
	 */
	public static Furniture2 getPickable(final Pair2 entry)
	{
		return pickableOf(entry);
	}

	public static Furniture2 getPlaced(final Pair2 entry)
	{
		return placedOf(entry);
	}

	public static int compareItems(final Model3DObj a, final Model3DObj b)
	{
		return compareByOrder(a, b);
	}

	public static boolean isNonRoomItem(final Furniture2 f)
	{
		return isNotRoom(f);
	}

	/**
	 * The generic cast is erased, so the original throwable is thrown unchecked; the return type
	 * lets callers write throw sneakyThrow(...).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
