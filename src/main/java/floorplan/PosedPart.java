package floorplan;

import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;

/**
 * A part placed by a pose: its position and rotation.
 */
public interface PosedPart {

    /** Told each new pose. */
    interface PoseListener {
        void onPose(Vector32 position, Quaternion2 rotation);
    }
}
