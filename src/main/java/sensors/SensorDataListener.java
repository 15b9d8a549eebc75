/*
 * Callback that receives one sensor reading as a type and three float axes.
 */
package sensors;

public interface SensorDataListener {
    void onSensorValues(SensorType type, float x, float y, float z);

    enum SensorType {
        ACCELEROMETER, GRAVITY, GYROSCOPE
    }
}
