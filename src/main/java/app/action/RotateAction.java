/*
 * Turns the selected furniture a quarter turn in place and then propagates the new pose. The axis
 * comes from the root parent's orientation, and the pivot is the world centre of the furniture's
 * shade box. After the turn, each filtered placed point updates its accessibility, the selector
 * refreshes, and a placement with the furniture's new pose is emitted to CameraController before
 * its refresh listeners run.
 */
package app.action;

import app.scene.CameraController;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import app.events.ObjectSelector;
import app.scene4.Furniture2;
import app.geometry.OrientedBox;
import poi.ConfigPoint;
import selection.Selection;
import app.math.vector.Vector32;

import java.util.HashMap;
import java.util.Iterator;

public final class RotateAction extends Action {
    public RotateAction(ObjectSelector objectSelector) {
        super(objectSelector);
    }

    @Override
    public final void perform(ConfigPoint configPoint, Selection selection, boolean shouldDispatch) {
        if (selection != null) {
            Furniture2 furniture2 = selection.furniture;
            // Orientation is read from the root parent, so every piece under a floor root turns
            // about the vertical axis even if it is nested.
            switch (furniture2.getRootParent().getOrientation()) {
                case floor:
                case floor_and_wall:
                    Vector32 floorAxis = Vector32.UNIT_Y;
                    // The box is turned by the current rotation and its centre shifted by the
                    // position, giving a world pivot; e.g. a rotated centre of (0.5, 0, 0) at
                    // position (2, 0, 3) gives the pivot (2.5, 0, 3).
                    OrientedBox computeShadeBoundingBox = furniture2.computeShadeBoundingBox();
                    computeShadeBoundingBox.rotate(furniture2.getRotation());
                    Vector32 center = computeShadeBoundingBox.getCenter();
                    center.add(furniture2.getPosition());
                    furniture2.rotateAround(floorAxis, 90.0f, center);
                    break;
                case wall:
                    Vector32 wallAxis = Vector32.UNIT_Z;
                    OrientedBox computeShadeBoundingBox2 = furniture2.computeShadeBoundingBox();
                    computeShadeBoundingBox2.rotate(furniture2.getRotation());
                    Vector32 center2 = computeShadeBoundingBox2.getCenter();
                    center2.add(furniture2.getPosition());
                    furniture2.rotateAround(wallAxis, 90.0f, center2);
                    break;
                // Other orientations do not rotate, but the refresh and camera steps below still
                // run.
                default:
                    break;
            }
            Iterator<ConfigPoint> it = furniture2.getPlacedObjectsFiltered().iterator();
            while (it.hasNext()) {
                it.next().updateAccessibility();
            }
            this.selector.refresh();
            // The map holds one entry, keyed by furnitureId, with a pose taken after the rotation.
            HashMap hashMap = new HashMap();
            hashMap.put(furniture2.furnitureId, new Model3D.Pose2(furniture2));
            CameraController.pendingRequests.emit(new CameraController.Placement(hashMap));
            CameraController.refreshEvent.runAll();
        }
    }
}
