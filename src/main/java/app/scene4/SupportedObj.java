/*
 * Places a cursor object from a pointing source on each update. While visible, update either casts
 * the source's ray onto a horizontal plane built from +Y and the origin, or slides the object
 * along an axis; it then always calls the base update. The constructor subscribes a kind-0
 * UpdateDispatcher to the transform component, so each transform matrix reaches onSupportUpdate.
 * onSupportUpdate redraws preview line strips on the listener's FloorPlanObj according to the
 * drawer's state. SUPPORT_AXIS reads axisOrigin and axisDirection, which are set from outside and
 * must be non-null before an update in that mode.
 */
package app.scene4;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import collection.InnerArray;
import ecs.EngineRegistry;
import app.scene.finder.SquareScene;
import app.geometry2.Ray2;
import app.geometry2.Plane2;
import math.Matrix42;
import physics.PhysicMode;
import app.render4.Spatial;
import graphics.ColorPresets;
import app.scene.transform.TransformComponent;
import app.scene.transform.TransformEngine;
import app.math.vector.Vector32;

/**
 * <ul>
 * <li>Is an {@link AnchoredObj} !</li>
 * <li>Follows the direction of its source on each {@link #update(Spatial)}.</li>
 * <li>Is placed on the {@link #floorPlane} or along an axis depending on its {@link SupportMode}.</li>
 * <li>Forwards its transform updates to its {@link SupportListener}.</li>
 * </ul>
 */
@SuppressWarnings("unused")
public final class SupportedObj extends AnchoredObj {
    /**
     * Read for its position and direction on every visible update.
     */
    public final Spatial.Steppable source;
    /**
     * Built from normal +Y and the origin point. The floor-mode ray test below uses its normal and
     * distance.
     */
    public final Plane2 floorPlane;
    /**
     * Starts as SUPPORT_FLOOR. A change takes effect on the next update.
     */
    public SupportMode supportMode;
    public SupportListener supportListener;
    /**
     * Used only in SUPPORT_AXIS. axisDirection is normalized before each use, so only its
     * direction matters.
     */
    public Vector32 axisOrigin;
    public Vector32 axisDirection;

    public enum SupportMode {SUPPORT_FLOOR, SUPPORT_AXIS}

    public SupportedObj(BasicObj basicObj, Spatial.Steppable source) {
        super(basicObj);
        // Physics and physical support are both turned off, so the object's pose comes from
        // update, not from a physics step.
        this.setPhysicMode(PhysicMode.NO_PHYSIC);
        this.setPhysicalSupport(false);
        this.supportMode = SupportMode.SUPPORT_FLOOR;
        this.floorPlane = new Plane2(Vector32.UNIT_Y, new Vector32(0, 0, 0));
        this.source = source;

        // Runs before getComponent below, so the entity exists when its transform component is
        // looked up for the subscription.
        EngineRegistry.buildEntity(this, new SquareScene());
        new Vector32(0, 0, 0);
        // The subscription that follows uses UpdateDispatcher kind 0, which calls
        // dispatchSupportUpdate with each new transform matrix.
        this.reportPose = true;
        ((TransformComponent) getComponent(TransformEngine.componentId)).subscribe(new UpdateDispatcher(this, 0));
    }

    /**
     * Does nothing without a listener. The listener must be a DrawerListener, with its drawer
     * being a FloorPlanObj.
     */
    private void onSupportUpdate(Matrix42 update) {
        if (supportListener != null) {
            // The translation of the new transform is the cursor point, used as the end of every
            // preview segment below.
            final Vector32 controllerPose = update.getTranslation();
            final FloorPlanObj drawer = (FloorPlanObj) ((DrawerListener) supportListener).drawer;
            // FLOOR_CORNERS draws one segment from the last corner to the cursor. UP_CEILING draws
            // the walls up to the cursor height. FINISHED removes the preview and the cursor.
            // Other states do nothing.
            switch (drawer.state) {
                case FLOOR_CORNERS:
                    // A segment is drawn only when the controller is visible and at least one
                    // corner exists. On both paths the old ceilingEdge is removed first, so in
                    // this state it must already be non-null.
                    if (drawer.controller.getVisibility() && !drawer.points.isEmpty()) {
                        drawer.ceilingEdge.remove();
                        final InnerArray<Vector32> line = new InnerArray<>();
                        final InnerArray<Vector32> points = drawer.points;
                        line.add(points.get(points.size - 1));
                        line.add(controllerPose);
                        drawer.ceilingEdge = new LineStripObj(drawer, LineStripObj.DEFAULT_COLOR, line);
                        break;
                    }
                    drawer.ceilingEdge.remove();
                    break;
                case UP_CEILING: {
                    // The ceiling can not be lower than the floor corners
                    if (controllerPose.y < drawer.points.get(0).y) {
                        // Writes into the vector returned by getTranslation, so the clamped height
                        // is what the rest of this case uses.
                        controllerPose.y = drawer.points.get(0).y;
                    }
                    final SimpleObj preview = drawer.ceilingEdge;
                    // Unlike FLOOR_CORNERS, this case accepts a null preview.
                    if (preview != null) {
                        preview.remove();
                    }
                    final InnerArray<Vector32> line = new InnerArray<>();
                    final InnerArray<Vector32> points = drawer.points;
                    line.add(points.get(points.size - 1));
                    line.add(controllerPose);
                    // The height is added to each corner's own y. With corners at y = 0 and the
                    // cursor at y = 2.5, every raised point sits at y = 2.5.
                    final float ceiling = controllerPose.y;
                    int i = 0;
                    // For n corners the loop runs n - 1 times and appends four points per corner:
                    // the corner, its raised copy twice, then the next corner raised. Each pass
                    // therefore draws a vertical edge and then a top edge. With 3 corners the
                    // strip has 2 + 8 = 10 points.
                    while (i < drawer.points.size - 1) {
                        line.add(drawer.points.get(i));
                        final Vector32 top = new Vector32(drawer.points.get(i));
                        top.add(0, ceiling, 0);
                        line.add(top);
                        final Vector32 edgeStart = new Vector32(drawer.points.get(i));
                        edgeStart.add(0, ceiling, 0);
                        line.add(edgeStart);
                        // i is advanced between the two raised points, so edgeEnd belongs to the
                        // following corner.
                        i++;
                        final Vector32 edgeEnd = new Vector32(drawer.points.get(i));
                        edgeEnd.add(0, ceiling, 0);
                        line.add(edgeEnd);
                    }
                    drawer.ceilingEdge = new LineStripObj(drawer, ColorPresets.HIGHLIGHT, line);
                    break;
                }
                case FINISHED: {
                    // Expects a preview to exist, as in FLOOR_CORNERS.
                    drawer.ceilingEdge.remove();
                    final SupportedObj cursor = drawer.controller;
                    if (cursor != null) {
                        // The listener is cleared first, so any later transform update on this
                        // cursor returns at the null check at the top.
                        cursor.supportListener = null;
                        cursor.remove();
                        drawer.controller = null;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void update(Spatial parentSpatial) {
        // A hidden object skips positioning but still reaches super.update at the end.
        if (isVisible) {
            final Vector32 sourcePosition = new Vector32(source.getPosition());
            final Vector32 other = new Vector32(sourcePosition);
            final Vector32 sourceDirection = new Vector32(source.getDirection());
            // other is the position plus the direction vector scaled by the position's squared
            // length. Position (0, 2, 0) with direction (0, 0, -1) gives (0, 2, -4).
            sourceDirection.scale(sourcePosition.len2());
            other.add(sourceDirection.x, sourceDirection.y, sourceDirection.z);
            switch (supportMode) {
                case SUPPORT_FLOOR: {
                    // Intersection of the ray from the source with the floor plane
                    final Vector32 rayOrigin = new Vector32(0, 0, 0);
                    final Vector32 rayDirection = new Vector32(0, 0, 0);
                    // For a source away from the origin, the normalized rayDirection equals the
                    // normalized source direction. This holds because other differs from the
                    // position by that direction times a positive factor.
                    rayOrigin.cpy(sourcePosition);
                    rayDirection.setValues(other.x - sourcePosition.x, other.y - sourcePosition.y, other.z - sourcePosition.z);
                    rayDirection.nor();
                    // Ray-plane distance t = -(origin·n + d) / (direction·n). A source at (0, 2,
                    // 0) looking along (0, -1, 0) gives a denominator of -1 and, with a plane
                    // distance of 0, t = 2, hitting (0, 0, 0).
                    final float denominator = rayDirection.dot2(floorPlane.normal);
                    final Ray2.HitDistance hit;
                    if (denominator != 0) {
                        hit = new Ray2.HitDistance(-(rayOrigin.dot2(floorPlane.normal) + floorPlane.distance) / denominator);
                    } else if (rayOrigin.dot2(floorPlane.normal) == 0) {
                        hit = new Ray2.HitDistance(0);
                    } else {
                        hit = Ray2.HitDistance.INVALID;
                    }
                    // Without a valid hit the old position is kept, but the rotation below is
                    // still applied.
                    if (hit.isValid()) {
                        final Vector32 hitPosition = new Vector32(rayDirection);
                        hitPosition.scale(hit.value);
                        hitPosition.add(rayOrigin);
                        setPosition(hitPosition, false);
                    }
                    // Rotation
                    final Vector32 facing = new Vector32(source.getDirection());
                    // Drops y and negates x and z, so the object faces away from the source
                    // horizontally: direction (1, 0.5, 0) gives (-1, 0, 0).
                    facing.scale(-1, 0, -1);
                    facing.nor();
                    // Turns the object from +Z toward the flattened, reversed source direction.
                    setRotation(new Vector32(Vector32.UNIT_Z), facing, false);
                    break;
                }
                case SUPPORT_AXIS: {
                    // toOther is the unit source direction, as in SUPPORT_FLOOR.
                    final Vector32 toOther = new Vector32(other);
                    toOther.subtract(sourcePosition.x, sourcePosition.y, sourcePosition.z);
                    toOther.nor();
                    // Adding and then subtracting the source's y cancels out. toAxis is therefore
                    // (axisOrigin.x - x, axisOrigin.y, axisOrigin.z - z) normalized, which is
                    // horizontal when axisOrigin.y is 0.
                    final Vector32 toAxis = new Vector32(axisOrigin);
                    toAxis.add(0, sourcePosition.y, 0);
                    toAxis.subtract(sourcePosition.x, sourcePosition.y, sourcePosition.z);
                    toAxis.nor();
                    final float dot = toOther.dot2(toAxis);
                    // The object moves only while the source points toward the axis side (positive
                    // dot). Otherwise it keeps its last position.
                    if (dot > 0) {
                        // Angle of the direction projected on XZ
                        final Vector32 flatToOther = new Vector32(toOther);
                        flatToOther.scale(1, 0, 1);
                        // toOther is unit length, so this is the angle to the XZ plane. For (0.6,
                        // 0.8, 0) the cosine is 0.6, about 53 degrees.
                        final double angle = Math.acos(toOther.dot2(flatToOther) / flatToOther.len());

                        // Direction axe Y : up or down ?
                        final float upOrDown = new Vector32(toOther).dot2(Vector32.UNIT_Y) < 0 ? -1 : 1;

                        // This is the height the pointing ray reaches at the axis's horizontal
                        // distance. A source at (0, 1.5, 0), axis origin (2, 0, 0) and a 45 degree
                        // upward aim give 1.5 + 1 * 2 = 3.5.
                        final double height = sourcePosition.y + Math.tan(angle) * new Vector32(axisOrigin.x - sourcePosition.x, 0, axisOrigin.z - sourcePosition.z).len() * upOrDown;

                        // The object ends at axisOrigin moved height units along the unit
                        // axisDirection. With axisDirection (0, 1, 0), the example above places it
                        // at (2, 3.5, 0).
                        final Vector32 axisPosition = new Vector32(axisOrigin);
                        final Vector32 direction = new Vector32(axisDirection);
                        direction.nor();
                        direction.scale((float) height);
                        axisPosition.add(direction.x, direction.y, direction.z);

                        setPosition(axisPosition.x, axisPosition.y, axisPosition.z, false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Runs in both modes, after any new position and rotation have been set.
        super.update(parentSpatial);
    }

    /**
     * Static bridge used by UpdateDispatcher kind 0 to reach the private onSupportUpdate.
     */
    public static void dispatchSupportUpdate(SupportedObj supportedObj, Matrix42 update) {
        supportedObj.onSupportUpdate(update);
    }

    /**
     * Declares no methods, so onSupportUpdate reaches listener state only by casting.
     */
    public interface SupportListener {
    }
}
