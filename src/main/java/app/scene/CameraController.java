/*
 * Positions furniture held by the ObjectCollection engine and sends out the resulting poses.
 * Static helpers shift matching items toward a target, search a sunflower point pattern for a spot
 * where an item's box hits no other item, and push wall items against the room. Each batch of
 * poses goes through publish, which emits a Placement on pendingRequests and then runs
 * refreshEvent. Instances hold the touch, sweep and move helpers. placeObject needs placer, which
 * stays null until SceneLifecycleTask phase 0 assigns it.
 */
package app.scene;

import callbacks.CallbackList;
import app.collision.sweep.CollisionSweeper;
import app.geometry.OrientedBox;
import app.geometry2.Ray2;
import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.PredicateFilteredIterable;
import app.math.vector.Vector32;
import app.observable.LatestValueSubject;
import app.placement.MoveInteraction;
import app.scene4.Furniture2;
import app.scene4.ManagedComposedObj;
import app.scene4.NodeLookup;
import app.scene6.ModelSettings;
import app.furniture.link.FurnitureNoSpaceException;
import app.visualization.scene.SceneController;
import app.visualization.scene.SelectionRenderer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import ecs.EngineRegistry;
import event.Publisher;
import zenterel.PointSequence;
import zenterel.SunflowerPoints;
import touch.FocusToggleHandler;
import touch.ManipTouchHandler;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Pickable;
import app.math.vector.Vector22;
import graphics.Color2;
import app.math.quaternion.Quaternion2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Places furniture in the scene: default positions for new furniture and search for free space.
 */
public final class CameraController {
    /**
     * Holds the latest Placement emitted by publish. The constructor clears it, so a new
     * controller starts without a request left over from an earlier one.
     */
    public static final LatestValueSubject<Placement> pendingRequests = new LatestValueSubject<>();
    public static final CallbackList resetEvent = Publisher.createFilter();
    /**
     * Runs at the end of every publish call, even when the input was empty and no Placement was
     * emitted.
     */
    public static final CallbackList refreshEvent = Publisher.createFilter();
    public final ManipTouchHandler motion;

    /**
     * Width (x) and depth (y) of the area used by positionNewFurniture. Half of x offsets the item
     * along world x, and half of y offsets it along world z. Both stay zero until set, so by
     * default no offset comes from the footprint.
     */
    public final Vector22 footprint = new Vector22(0f, 0f);
    public final CollisionSweeper orientationHelper;
    public final ManagedComposedObj focusFilter;
    public final CameraManipulator manipulator;
    public FocusToggleHandler cameraSettings;
    public MoveInteraction placer;
    /**
     * When true, placeObject puts an item at the origin without any search if the collection is
     * empty.
     */
    public boolean centerWhenEmpty;

    static {
        new Color2(1.0f, 1.0f, 1.0f, 0.4f);
    }

    /**
     * Builds the helpers, clears pending requests, and then makes the manipulator's camera the
     * selection of the scene controller. The SelectionRenderer engine is required only for the
     * effect of that call; its result is dropped.
     */
    public CameraController(final CameraManipulator manipulator) {
        this.manipulator = manipulator;

        cameraSettings = new FocusToggleHandler();

        orientationHelper = new CollisionSweeper();

        CameraController.pendingRequests.clear();

        motion = new ManipTouchHandler();


        focusFilter = new ManagedComposedObj();

        ((SceneController) EngineRegistry.requireEngine(SceneController.TYPE_ID)).selection = manipulator.getCamera();
        EngineRegistry.requireEngine(SelectionRenderer.TYPE_ID);
    }

    /**
     * Computes the gap from the centre of the whole collection's bounds to localTarget, drops its
     * vertical part, and passes it with the flag true to every item accepted by KIND_18. Example:
     * centre (2,5,3) and target (0,0,0) give the correction (-2,0,-3).
     */
    public static void placeFurnitureAt(final Vector32 localTarget) {
        final ObjectCollection furniture = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);

        final Vector32 center = furniture.computeBounds().getCenter();
        final Vector32 correction = new Vector32(localTarget);
        correction.subtract(center.x, center.y, center.z);
        correction.y = 0f;
        final FilterableIterable.Predicate2 predicate = TrackballDispatchKind.KIND_18;

        final Iterator<Furniture2> iterator = furniture.iterator();
        while (iterator.hasNext()) {
            final Furniture2 Furniture2 = iterator.next();
            if (predicate.test(Furniture2)) {
                Furniture2.setPosition(correction.x, correction.y, correction.z, true);
            }
        }
        // Publishes every item in the collection, not only the items that were moved.
        publish(furniture);
    }

    /**
     * Builds one pose per item, keyed by furnitureId. If two items share an id, the later item's
     * pose replaces the earlier one.
     */
    public static void publish(final Iterable<? extends Furniture2> furniture) {
        final Map<Long, Model3D.Pose2> placements = new HashMap<>();
        for (final Furniture2 Furniture2 : furniture) {
            placements.put(Furniture2.furnitureId, new Model3D.Pose2(Furniture2));
        }

        if (!placements.isEmpty()) {
            CameraController.pendingRequests.emit(new Placement(placements));
        }
        CameraController.refreshEvent.runAll();
    }

    /**
     * Tries points from a sunflower pattern of radius searchRadius. Each point gives the target
     * origin + horizontal*p.x + vertical*p.y. The first target that passes the checks is returned:
     * the item's box, moved by the target, must have a minimum y of at least zero, overlap no
     * candidate item, and overlap the room box when a room exists. An invalid item box returns the
     * zero vector. If no point passes, FurnitureNoSpaceException is thrown.
     */
    public static Vector32 findFreePosition(final Furniture2 furniture, final Vector32 localTarget) throws FurnitureNoSpaceException {
        final OrientedBox localZone = furniture.getWorldBoundingBox().copy();
        if (!localZone.isValid()) {
            return new Vector32(0f, 0f, 0f);
        }

        final ObjectCollection furnitureRegistry = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);

        final Vector32 horizontal;
        final Vector32 vertical;
        final float searchRadius;
        final Vector32 origin;

        // With a room, the search axes and the origin come from the room box. Wall items spread
        // over the room's Y and Z axes, with the origin lowered by half the z extent (extent z 4
        // moves it by -2). Floor items use the Y and X axes, with the origin y raised to at least
        // 2.
        if (furnitureRegistry.hasRoom()) {
            final OrientedBox roomZone = furnitureRegistry.currentRoom.getWorldBoundingBox();
            final Vector32 zoneSize = roomZone.getExtents();
            origin = roomZone.getCenter();
            switch (furniture.getOrientation()) {
                case wall:
                    horizontal = roomZone.getAxisY();
                    vertical = roomZone.getAxisZ();
                    searchRadius = Math.max(zoneSize.x,zoneSize.y);
                    origin.z = (float) (origin.z - zoneSize.z * .5);
                    break;
                case floor:
                    horizontal = roomZone.getAxisY();
                    vertical = roomZone.getAxisX();
                    searchRadius = Math.max(zoneSize.x, zoneSize.z);
                    origin.y = Math.max(roomZone.getMin().y,2.0f);
                    break;
                // Any other orientation gets a zero vertical axis, so every point collapses onto a
                // line along the horizontal axis.
                default:
                    horizontal = roomZone.getAxisY();
                    vertical = new Vector32(0f, 0f, 0f);
                    searchRadius = zoneSize.x;
                    origin.y = 0f;
                    origin.z = (float) (origin.z - zoneSize.z * .5);
                    break;
            }
        } else {
            // Without a room, the search starts at localTarget with world axes. The radius is the
            // length of the collection's extents plus the length of the item's extents, so 3 and 1
            // give 4.
            origin = new Vector32(localTarget);
            final float fullRadius = furnitureRegistry.computeBounds().getExtents().len();
            searchRadius = fullRadius + localZone.getExtents().len();

            switch (furniture.getOrientation()) {
                case wall:
                    horizontal = Vector32.UNIT_X;
                    vertical = Vector32.UNIT_Y;
                    break;
                case floor:
                    horizontal = Vector32.UNIT_X;
                    vertical = Vector32.UNIT_Z;
                    origin.y = 0f;
                    break;
                default:
                    horizontal = Vector32.UNIT_X;
                    vertical = new Vector32(0f, 0f, 0f);
                    origin.y = 0f;
                    break;
            }
        }

        final NodeLookup filter = new NodeLookup(furniture, 2);
        // candidates is the registry seen through the NodeLookup filter built for this item. Each
        // candidate box is tested against it.
        final PredicateFilteredIterable candidates = new PredicateFilteredIterable(filter, furnitureRegistry);
        final PointSequence search = new SunflowerPoints(searchRadius);
        final PointSequence.PointSequenceIterator points = new PointSequence.PointSequenceIterator<>(search);
        while (points.hasNext()) {
            final Vector22 point = (Vector22) points.next();
            // Example: origin (0,0,0), horizontal UNIT_X, vertical UNIT_Z and point (1.5,-2) give
            // the target (1.5,0,-2).
            final Vector32 worldTarget = new Vector32(origin);
            final Vector32 candidateHorizontal = new Vector32(horizontal);
            candidateHorizontal.scale(point.x);
            final Vector32 candidateVertical = new Vector32(vertical);
            candidateVertical.scale(point.y);
            candidateHorizontal.add(candidateVertical.x, candidateVertical.y, candidateVertical.z);
            worldTarget.add(candidateHorizontal.x, candidateHorizontal.y, candidateHorizontal.z);
            // The box is copied for each point, so localZone stays at its starting place across
            // all tries.
            final OrientedBox worldZone = localZone.copy();
            worldZone.translateBy(worldTarget);
            if (worldZone.getMin().y < 0f || IterableOps.firstMatch(other -> ((Pickable) other).getWorldBoundingBox().overlapsBox(worldZone), candidates) != null) {
                continue;
            }
            // The room box is read again for each point. A target is rejected when its box does
            // not reach into the room at all.
            if (furnitureRegistry.hasRoom()) {
                final OrientedBox roomZone = furnitureRegistry.currentRoom.getWorldBoundingBox();
                if (!roomZone.overlapsBox(worldZone)) {
                    continue;
                }
            }
            return worldTarget;
        }
        throw new FurnitureNoSpaceException(furniture);
    }

    /**
     * Builds an offset, applies it through setPosition, translates localZone in place by the same
     * amount, and returns it. If the item's box bottom lies below worldZone's bottom, the item is
     * raised to 1 above it: a local minimum y of -3 against a world minimum of 0 gives y 4.
     */
    public static Vector32 adjustForWall(final Furniture2 Furniture2, final OrientedBox localZone, final OrientedBox worldZone) {
        final Vector32 offset = new Vector32(0f, 0f, 0f);
        if (localZone.getMin().y < worldZone.getMin().y) {
            offset.y = worldZone.getMin().y - localZone.getMin().y + 1f;
        }
        // Wall and floor_and_wall items also cast a ray along -Z from a front point against the
        // current room. The ray's hit point, moved 10 along +Z, minus the box's reference point is
        // added to the offset. A room must be set for these orientations, because intersect is
        // called on it.
        if (Furniture2.getOrientation() == Model3D.Orientation.wall || Furniture2.getOrientation() == Model3D.Orientation.floor_and_wall) {
            final Vector32 front = localZone.getCenter();
            final Vector32 horizontal = localZone.getAxisX();
            final Vector32 offsetZ = new Vector32(horizontal);
            offsetZ.scale(localZone.getExtents().z);
            front.add(offsetZ.x, offsetZ.y, offsetZ.z);
            if (front.z < worldZone.getMax().z) {
                front.z = worldZone.getCenter().z;
            }

            final Vector32 localDown = Vector32.UNIT_Z;
            final Vector32 down = new Vector32(localDown);
            down.scale(-1f);
            final Ray2 casterRay = new Ray2(front, down);
            final ObjectCollection collection = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
            final Furniture2 room = collection.currentRoom;
            final Ray2.HitDistance distance = room.intersect(casterRay);
            // With no valid hit, front keeps its box-based value, and only that value feeds the
            // offset.
            if (distance.isValid()) {
                final Vector32 wallHit = casterRay.pointAt(distance.value);
                front.setValues(wallHit.x, wallHit.y, wallHit.z);
                front.add(0f, 0f, 10f);
            }

            final Vector32 backCenter = localZone.getCenter();
            final Vector32 horizontalAxisX = localZone.getAxisX();
            final Vector32 backOffset = new Vector32(horizontalAxisX);
            backOffset.scale(localZone.getExtents().z);
            backCenter.add(backOffset.x, backOffset.y, backOffset.z);
            front.subtract(backCenter.x, backCenter.y, backCenter.z);
            offset.add(front);
        }
        Furniture2.setPosition(offset.x, offset.y, offset.z, true);
        localZone.translateBy(offset);

        return offset;
    }

    /**
     * Finds a free spot searched from the origin and hands it to placer with the flag false.
     * FurnitureNoSpaceException reaches the caller unchanged.
     */
    public final void placeObject(final Furniture2 Furniture2) throws FurnitureNoSpaceException {
        final ObjectCollection furniture = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
        if (centerWhenEmpty && !furniture.hasItems()) {
            Furniture2.setPosition(0, 0, 0, false);
            return;
        }
        final Vector32 candidate = CameraController.findFreePosition(Furniture2, new Vector32(0f, 0f, 0f));
        placer.moveObject(Furniture2, candidate, false);
    }

    /**
     * Acts only when the collection holds exactly one item and has no room. The item is reset to
     * the origin, its extents are rotated by the conjugate of its rotation and made non-negative,
     * and the item is moved to half the footprint along the marker directions, minus its box
     * centre and half its extents along the physics axis directions, plus the physics offset.
     * Example: footprint (4,2), wDir 1 and hDir -1 start the offset at (2,0,-1).
     */
    public final void positionNewFurniture() {

        final ObjectCollection furniture = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
        final Furniture2 Furniture2 = furniture.firstItem();
        if (Furniture2 != null && furniture.hasSingleItem() && !furniture.hasRoom()) {
            Furniture2.setPosition(0f, 0f, 0f, false);
            final Vector32 customOffset = new Vector32(0f, 0f, 0f);

            final ModelSettings physics = Furniture2.getPhysicsState();
            final Model3D.MarkerCenter markerCenter = physics.markerCenter;

            customOffset.setValues(footprint.x / 2f * markerCenter.wDir, 0, footprint.y / 2.f * markerCenter.hDir);
            final OrientedBox toAdd = Furniture2.getWorldBoundingBox();
            final Vector32 position = toAdd.getCenter();
            final Vector32 dimensions = toAdd.getExtents();
            final Quaternion2 rotation = new Quaternion2();
            toAdd.getTransform().getRotation(rotation, true);
            rotation.conjugate();
            dimensions.mulByMatrix4(rotation);
            dimensions.setValues(Math.abs(dimensions.x), Math.abs(dimensions.y), Math.abs(dimensions.z));
            customOffset.setValues(customOffset.x - (position.x + physics.axisX.dir * dimensions.x / 2.f), customOffset.y - (position.y + physics.axisY.dir * dimensions.y / 2.f), customOffset.z - (position.z + physics.axisZ.dir * dimensions.z / 2.f));
            customOffset.add(physics.offset);
            Furniture2.setPosition(customOffset.x, customOffset.y, customOffset.z, true);
        }
    }

    private static boolean isNotFloorAndWall(final Furniture2 Furniture2) {
        return Furniture2.getOrientation() != Model3D.Orientation.floor_and_wall;
    }

    /**
     * Accepts any item other than the dragged one, as long as it is not a room.
     */
    public static boolean isValidTarget(final Furniture2 draggedObject, final Furniture2 currentObject) {
        return isOtherNonRoom(draggedObject, currentObject);
    }

    private static boolean isOtherNonRoom(final Furniture2 draggedObject, final Furniture2 currentObject) {
        return currentObject != draggedObject && !currentObject.isARoom();
    }

    /**
     * Every orientation except floor_and_wall can be dragged.
     */
    public static boolean canBeDragged(final Furniture2 Furniture2) {
        return isNotFloorAndWall(Furniture2);
    }

    public static boolean intersects(final OrientedBox representation, final Furniture2 moveObject) {
        return overlaps(representation, moveObject);
    }

    /**
     * Uses the validity of the contact box, not the overlapsBox test that findFreePosition uses.
     */
    private static boolean overlaps(final OrientedBox movementZone, final Furniture2 otherObject) {
        return otherObject.getWorldBoundingBox().contactBox(movementZone).isValid();
    }

    /**
     * Wraps a pose map keyed by furnitureId, storing the given reference. This constructor always
     * sets targetId to -1, the id that ObjectCollection.findById maps to the first item.
     */
    public static final class Placement {
        public final Map<Long, Model3D.Pose2> entries;
        public final long targetId;

        public Placement(final Map<Long, Model3D.Pose2> entries) {
            this.entries = entries;
            targetId = -1;
        }
    }
}
