package z5;

import app.math.vector.Vector32;

/**
 * What a converter gives for a capture: the photo file and the camera it was taken with.
 */
public class ConversionResult {
    public String originalPhoto;
    public Vector32 cameraPosition;
    public Vector32 cameraDirection;
    public Vector32 cameraUp;
    public float fov;

    /** Makes the result, writing the photo under the given file name. */
    public interface Converter<T extends ConversionResult> {
        T convert(String fileName);
    }
}
