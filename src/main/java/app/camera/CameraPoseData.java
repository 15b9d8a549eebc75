package app.camera;

import app.math.vector.Vector32;

/**
 * A camera pose to start a scene from: yaw and roll (vertical) angles in degrees, the distance
 * factor from the closest fitting distance, an offset of the orbit centre, and the model (and
 * accessory) to frame; -1 frames the whole scene (or the model itself).
 */
public final class CameraPoseData {
    public float yaw = 0f;
    public float roll = -30f;
    public float scaleDistScene2Cam = 0.75f * 2.0f;
    public final Vector32 centerCamOffset = new Vector32(0, 0, 0);
    public long modelId = -1;
    public long accessoryId = -1;

    public CameraPoseData() {
    }

    public CameraPoseData(float yaw, float roll, float scaleDistScene2Cam, Vector32 centerCamOffset) {
        this.yaw = yaw;
        this.roll = roll;
        this.scaleDistScene2Cam = scaleDistScene2Cam;
        this.centerCamOffset.cpy(centerCamOffset);
    }
}
