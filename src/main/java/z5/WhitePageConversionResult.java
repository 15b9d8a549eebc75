package z5;

import app.math.vector.Vector32;

/**
 * The conversion result of a white page capture: with the photo and its camera, the camera's
 * hardware values, the page found on the photo and the device's sensors.
 */
public class WhitePageConversionResult extends ConversionResult {
    public Resolution maxCameraResolution;
    public FloatPair focalLength;
    public FloatPair sensorSize;
    public String detectedPage;
    public Vector32 gravity;
    public Vector32 gyroscope;

    public interface Converter<T extends WhitePageConversionResult> extends ConversionResult.Converter<T> {
    }
}
