package app.camera;

import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;
import texture.TextureData;

/**
 * A fixed camera given by a server capture: its position and rotation, the focal length (width)
 * and sensor height (height) that give its field of view, and the photo shown behind the scene.
 */
public final class CameraParams {
    public Vector32 offset;
    public Quaternion2 state;
    public float height;
    public float width;
    public TextureData.Pixels surface;
}
