/*
 * Receives Android sensor events for a single default sensor and forwards the first three values,
 * tagged with a SensorType, to the current listener. SensorProvider makes one per sensor type,
 * registers it with the SensorManager and swaps its listener.
 */
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

import sensors.SensorDataListener.SensorType;

/**
 * Simple {@link SensorEventListener}.
 */
public final class SensorEventDispatcher implements SensorEventListener {
    /**
     * Set or cleared from outside. While it is null, events are dropped.
     */
    public SensorDataListener listener;
    /**
     * Holds one entry, the default sensor for the given type. Android returns null for that entry
     * when the device has no such sensor.
     */
    public final ArrayList<Sensor> sensors = new ArrayList<>();
    public final SensorManager sensorManager;

    public SensorEventDispatcher(final SensorManager sensorManager, final int sensorType) {
        this.sensorManager = sensorManager;
        sensors.add(sensorManager.getDefaultSensor(sensorType));
    }

    @Override
    public void onSensorChanged(final SensorEvent sensorEvent) {
        System.nanoTime();
        if (listener != null) {
            SensorType type = null;
            // Sensor types other than the three mapped here leave type null and are not forwarded.
            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    type = SensorType.ACCELEROMETER;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    type = SensorType.GYROSCOPE;
                    break;
                case Sensor.TYPE_GRAVITY:
                    type = SensorType.GRAVITY;
                    break;
                default:
                    break;
            }
            if (type != null) {
                // Only values 0 to 2 are read. Android's accelerometer, gyroscope and gravity
                // events each report three axes.
                listener.onSensorValues(type, sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]);
            }
        }

    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
