package app.camera;

import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;
import texture.TextureData;

/**
 * The camera a capture was taken with (a server capture): its lens (focal length and sensor
 * height, which give the vertical field of view), its position and rotation, and the photo shown
 * behind the scene.
 */
public final class CameraParams {
    /** The focal length. */
    public float width;
    /** The sensor height, in the unit of the focal length. */
    public float height;
    public Vector32 offset = new Vector32(0f, 0f, 0f);
    public Quaternion2 state = new Quaternion2();
    /** The photo of the capture. */
    public TextureData.Pixels surface;
}
