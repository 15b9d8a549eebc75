package pose;

import app.math.vector.Vector32;

/**
 * A camera pose asked for a scene: roll and yaw angles, how far back to stand, and what to frame
 * (modelId, and accessoryId within it; -1 for none).
 */
public final class CameraPoseData {
    public float roll;
    public float yaw;
    /** Factor applied to the closest distance at which the target fits the view. */
    public float scaleDistScene2Cam = 0.75f * 2.0f;
    /** -1 frames the whole scene. */
    public long modelId = -1L;
    /** -1 frames the model itself. */
    public long accessoryId = -1L;
    public final Vector32 centerCamOffset = new Vector32(0.0f, 0.0f, 0.0f);
}
