/*
 * Turns the requested sensor types into SensorEventDispatchers, one per type kept, all forwarding
 * to a single listener. Construction scans the device's sensor list to decide which types to keep.
 * start registers every dispatcher with the SensorManager. stop unregisters them and clears both
 * the listener and the activity, so start and stop act as a pair. getScreenVector reads the
 * activity's display rotation at each call.
 */
package sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import orientation.AxisVector;
import sensors.SensorDataListener.SensorType;

/**
 * Provider of {@link AxisVector}s from the device sensors.
 * <ul>
 * <li>Simulates the {@link SensorType#GRAVITY} with the {@link SensorType#ACCELEROMETER} if no gravity sensor is available.</li>
 * <li>Re-orients the {@link AxisVector} depending on the rotation of the display of the {@link Activity}.</li>
 * </ul>
 */
final public class SensorProvider implements MotionProvider {
    /**
     * A set, so asking for the same type twice still yields one dispatcher.
     */
    public final HashSet<SensorType> sensorTypes = new HashSet<>();
    public final ArrayList<SensorEventDispatcher> listeners = new ArrayList<>();
    public Activity activity;

    public SensorProvider(final Activity activity, final SensorDataListener proxy, final SensorType... sensorTypes) {
        // An empty varargs call fails at once.
        if (sensorTypes.length == 0) {
            throw new IllegalArgumentException("No need for a sensor provider if you don't want it to listen to sensors !");
        }

        this.activity = activity;
        final SensorManager sensorService = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // Each flag starts true and is cleared when the device lists a sensor of that type.
        boolean simulateGravity = true;
        boolean noGyro = true;
        boolean noAcceleromter = true;

        // The names are only logged. What this loop produces is the three flags.
        for (final Sensor sensor : sensorService.getSensorList(Sensor.TYPE_ALL)) {
            Log.i("Sensors", "" + sensor.getName());
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    noAcceleromter = false;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    noGyro = false;
                    break;
                case Sensor.TYPE_GRAVITY:
                    simulateGravity = false;
                    break;
                default:
                    break;
            }
        }

        Collections.addAll(this.sensorTypes, sensorTypes);
        // Without a gravity sensor, ACCELEROMETER is added even when GRAVITY was not requested. A
        // request for GYROSCOPE alone on such a device still gets an accelerometer dispatcher.
        if (simulateGravity) {
            this.sensorTypes.remove(SensorType.GRAVITY);
            this.sensorTypes.add(SensorType.ACCELEROMETER);
        }
        if (noGyro) {
            this.sensorTypes.remove(SensorType.GYROSCOPE);
        }
        // Runs after the gravity swap. On a device with neither gravity nor accelerometer, the
        // ACCELEROMETER just added is removed again.
        if (noAcceleromter) {
            this.sensorTypes.remove(SensorType.ACCELEROMETER);
        }

        Log.i("Sensor Gravity", simulateGravity ? "is simulated" : "is available");
        // create the listeners
        for (final SensorType type : this.sensorTypes) {
            switch (type) {
                case ACCELEROMETER:
                    listeners.add(new SensorEventDispatcher(sensorService, Sensor.TYPE_ACCELEROMETER));
                    break;
                case GYROSCOPE:
                    listeners.add(new SensorEventDispatcher(sensorService, Sensor.TYPE_GYROSCOPE));
                    break;
                case GRAVITY:
                    listeners.add(new SensorEventDispatcher(sensorService, Sensor.TYPE_GRAVITY));
                    break;
                default:
                    throw new IllegalArgumentException("Unsuported sensor type : " + type);
            }
        }

        // Set after the dispatchers exist so that each one receives the proxy. No events arrive
        // before start registers them.
        setListener(proxy);
    }

    @Override
    public void stop() {

        // Unregisters each dispatcher from its own sensors, mirroring the registration in start.
        for (final SensorEventDispatcher dispatcher : listeners) {
            for (final Sensor sensor : dispatcher.sensors) {
                dispatcher.sensorManager.unregisterListener(dispatcher, sensor);
            }
        }

        // With the listener null, dispatchers drop any event that is still delivered.
        setListener(null);
        activity = null;
    }


    /**
     * Transforms the sensor values to the rotation of the display of the activity:
     * 0 deg -> x, y
     * 90 deg -> -y, x
     * 180 deg -> -x, -y
     * 270 deg -> y, -x
     *
     * @return the transformed vector, left unset if the provider is stopped.
     */
    @Override
    public AxisVector getScreenVector(final float x, final float y, final float z) {
        final AxisVector screenVector = new AxisVector();
        if (activity != null) {
            // Worked example: at ROTATION_90 a reading (3, 4, 9) becomes (-4, 3, 9).
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    screenVector.set(0, x);
                    screenVector.set(1, y);
                    break;
                case Surface.ROTATION_90:
                    screenVector.set(0, -y);
                    screenVector.set(1, x);
                    break;
                case Surface.ROTATION_180:
                    screenVector.set(0, -x);
                    screenVector.set(1, -y);
                    break;
                case Surface.ROTATION_270:
                    screenVector.set(0, y);
                    screenVector.set(1, -x);
                    break;
            }
            // z direction is not relative to the viewport
            screenVector.set(2, z);
        }
        return screenVector;
    }

    public void setListener(final SensorDataListener listener) {
        // Gives every dispatcher the same listener. Passing null stops forwarding without
        // unregistering.
        for (final SensorEventDispatcher sensorListener : listeners) {
            sensorListener.listener = listener;
        }
    }

    @Override
    public void start() {
        for (final SensorEventDispatcher dispatcher : listeners) {
            for (final Sensor sensor : dispatcher.sensors) {
                // SENSOR_DELAY_GAME is the sampling rate requested from Android for each sensor.
                dispatcher.sensorManager.registerListener(dispatcher, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }
}
