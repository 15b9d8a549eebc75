/*
 * Builds a room outline from points reported by a supporting controller, whose callback feeds each
 * point into updateState through advance. In FLOOR_CORNERS each point becomes a floor corner
 * until, once more than three points exist, a point lands within 150 of the first corner. That
 * closes the loop and constrains the controller to a vertical axis through the first corner. The
 * next point sets the ceiling height, the corners are extruded upward and the state becomes
 * FINISHED. Each addPoint call rebuilds floorEdge from all points, and show and hide toggle
 * whether the controller reports poses.
 */
package app.scene4;

import app.math.vector.Vector32;
import app.render4.Spatial;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import app.math.quaternion.Quaternion2;

public final class FloorPlanObj extends ComposedObj {

//    -------------
//    ---- Fields
//    -------------
    public FloorPlanObj.State state = FloorPlanObj.State.FLOOR_CORNERS;
    /**
     * Created in the constructor with this object and the launcher; remove clears its callback and
     * support listener.
     */
    public SupportedObj controller;
    /**
     * Corners in input order; after closing, the first corner appears again at the end, and in
     * UP_CEILING the wall points are appended after it.
     */
    public final InnerArray<Vector32> points;

    public LineStripObj floorEdge, ceilingEdge;

//    -------------
//    ---- Constructors
//    -------------

    public FloorPlanObj(Spatial.Steppable launcher) {
        super(null);

        controller = new SupportedObj(this, launcher);
        points = new InnerArray<>();
        // Each point and ray the controller reports goes through advance into updateState.
        this.controller.setCallback((point, ray) -> advance(this, point, ray), false);
        this.controller.supportListener = new DrawerListener(this);
    }

//    -------------
//    ---- Runtime
//    -------------
    @Override
    public void hide(){
        super.hide();
        this.controller.reportPose = false;
    }
    @Override
    public void remove() {
        // Points are cleared before super.remove, and the null check on controller guards the
        // detaching of its callback and listener.
        this.points.clear();
        if (controller != null) {
            this.controller.callback = null;
            this.controller.supportListener = null;
        }
        super.remove();
    }

    @Override
    public void show() {
        super.show();
        this.controller.reportPose = true;
    }

//    -------------
//    ---- Callbacks
//    -------------
    private void updateState(Vector32 position, Quaternion2 touchRay) {
        // Reports that arrive while the controller is hidden are ignored, so hidden input adds no
        // points.
        if (!this.controller.getVisibility()) return;

        switch (state) {
            case UP_CEILING:
                // The ceiling is clamped to no lower than the first corner, so the upward offset
                // is never negative.
                if (position.y < this.points.get(0).y) {
                    position.y = this.points.get(0).y;
                }
                // The bound excludes the closing duplicate and is taken before appending. For
                // A,B,C,D,A it is 4, giving edges A-B, B-C, C-D and D-A, and newly added points
                // are never visited.
                int size = this.points.size - 1;
                Vector32 point;
                for (int i = 0; i < size; i++) {
                    // Each edge appends three points: corner i, its raised copy, then the raised
                    // copy of corner i+1. For example, with the first corner at y 0 and position.y
                    // 250, a corner at y 0 is raised to 250.
                    this.points.add(this.points.get(i));
                    point = new Vector32(this.points.get(i));
                    // The height above the first corner is added to each corner's own y, since
                    // position.y is an absolute height.
                    point.add(0, position.y - this.points.get(0).y, 0);
                    this.points.add(point);


                    point = new Vector32(this.points.get(i + 1));
                    point.add(0, position.y - this.points.get(0).y, 0);
                    this.points.add(point);
                }

                // The clamped ceiling position ends the list, and addPoint rebuilds floorEdge once
                // over every point.
                this.addPoint(position);


                // Pose reporting stops here, so no further points arrive after FINISHED.
                this.controller.reportPose = false;
                state = FloorPlanObj.State.FINISHED;
                break;
            case FLOOR_CORNERS:
                // Closing needs at least four stored corners and a point within 150 of the first
                // one. With four corners a point 100 away closes the loop, while the same point
                // with only three corners is added as a fourth corner.
                if (this.points.size > 3 && this.points.get(0).distance(position) <= 150) {
                    // The first corner itself is appended instead of the reported position, so the
                    // loop closes exactly.
                    this.addPoint(this.points.get(0));
                    state = FloorPlanObj.State.UP_CEILING;
                    final Vector32 origin = this.points.get(0);
                    final Vector32 axis = new Vector32(Vector32.UNIT_Y);
                    // Constrain the controller to the axis through the first corner
                    if (this.controller.supportMode != SupportedObj.SupportMode.SUPPORT_AXIS) {
                        this.controller.axisOrigin = origin;
                        this.controller.axisDirection = axis;
                        this.controller.supportMode = SupportedObj.SupportMode.SUPPORT_AXIS;
                    }
                } else {
                    this.addPoint(position);
                }
                break;
            case FINISHED:
                break;
        }
    }

    /**
     * Each call removes the previous strip and builds a new one from all current points.
     */
    public void addPoint(Vector32 point) {
        this.points.add(point);
        if (floorEdge != null) {
            floorEdge.remove();
        }
        floorEdge = new LineStripObj(this, LineStripObj.DEFAULT_COLOR, this.points);
    }

    /**
     * Static bridge used by the controller callback lambda; it forwards to the private
     * updateState.
     */
    public static void advance(FloorPlanObj floorPlan, Vector32 point32, Quaternion2 ray2) {
        floorPlan.updateState(point32, ray2);
    }

    /**
     * Drawing progress: floor corners first, then one ceiling-height input, then done.
     */
    public enum State {
        FLOOR_CORNERS,
        UP_CEILING,
        FINISHED
    }
}
