/*
 * Smooths accelerometer readings with an exponential moving average and passes each reading,
 * negated, to the delegate for screen orientation. delegate must be set before the first reading,
 * since every case calls it. orientation keeps the latest vector produced from accelerometer or
 * gravity readings.
 */
package sensors;

import orientation.AxisVector;
import app.math.vector.Vector32;

/**
 * Applies a LowPass filter to the {@link SensorType#ACCELEROMETER} values and inject this filter
 * in the {@link AxisVector}.
 */
final public class LowPassSensorFilter implements SensorDataListener {
    /**
     * Starts at zero, so the first filtered values ramp up toward the real reading.
     */
    public final Vector32 filteredAccel = new Vector32(0, 0, 0);
    public MotionProvider delegate;
    public AxisVector orientation = new AxisVector();

    public LowPassSensorFilter() {
        double[] buffer = new double[3];
    }

    @Override
    public void onSensorValues(final SensorType type, final float x, final float y, final float z) {
        switch (type) {
            case ACCELEROMETER:
                // Each axis keeps 80% of the previous value and takes 20% of the new one. From 0,
                // a constant 9.8 gives 1.96, then 3.528, then about 4.78.
                filteredAccel.x = 0.8f * filteredAccel.x + x * (1 - 0.8f);
                filteredAccel.y = 0.8f * filteredAccel.y + y * (1 - 0.8f);
                filteredAccel.z = 0.8f * filteredAccel.z + z * (1 - 0.8f);
                orientation = delegate.getScreenVector(-filteredAccel.x, -filteredAccel.y, -filteredAccel.z);
                break;
            case GYROSCOPE:
                delegate.getScreenVector(-x, -y, -z);
                break;
            case GRAVITY:
                // Gravity readings bypass the filter and replace orientation directly.
                orientation = delegate.getScreenVector(-x, -y, -z);
                break;
            default:
                // Reached only by a SensorType constant that has no case above.
                throw new IllegalArgumentException("Unsuported sensor type : " + type);
        }
    }
}
