// Stand-in for ARCore (com.google.ar.core): an AR session on the device's camera. On a device
// without AR support (the default, see ArCoreApk) it can't be made. Otherwise it finds nothing by
// itself: a test moves the camera (setCamera), adds planes (addPlane) and sets the light
// (setLightIntensity); each update() returns a frame of what the session then sees.
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Session {
    private final List<Plane> planes = new ArrayList<>();
    private Config config;
    private boolean resumed;
    private boolean cameraAvailable = true;
    private Pose cameraPose = Pose.IDENTITY;
    private TrackingState cameraTracking = TrackingState.PAUSED;
    private Float lightIntensity;
    private int displayRotation;
    private int viewWidth;
    private int viewHeight;
    private int cameraTextureName = -1;

    public Session(Context context) throws UnavailableDeviceNotCompatibleException {
        if (!ArCoreApk.deviceSupportsAr()) {
            throw new UnavailableDeviceNotCompatibleException("This device does not support AR");
        }
        config = new Config(this);
    }

    public synchronized void configure(Config config) {
        this.config = config;
    }

    public synchronized Config getConfig() {
        return config;
    }

    public synchronized void resume() throws CameraNotAvailableException {
        if (!cameraAvailable) {
            throw new CameraNotAvailableException("The camera is in use");
        }
        resumed = true;
    }

    public synchronized void pause() {
        resumed = false;
    }

    public synchronized boolean isResumed() {
        return resumed;
    }

    /** Releases the session; it is not resumed afterwards. */
    public synchronized void close() {
        resumed = false;
    }

    public synchronized void setCameraTextureName(int textureName) {
        cameraTextureName = textureName;
    }

    public synchronized void setDisplayGeometry(int rotation, int widthPx, int heightPx) {
        displayRotation = rotation;
        viewWidth = widthPx;
        viewHeight = heightPx;
    }

    /** What the camera sees now. The camera stops tracking while the session is paused. */
    public synchronized Frame update() throws CameraNotAvailableException {
        if (!cameraAvailable) {
            throw new CameraNotAvailableException("The camera is in use");
        }
        TrackingState tracking = resumed ? cameraTracking : TrackingState.PAUSED;
        LightEstimate light = lightIntensity == null
                ? new LightEstimate(LightEstimate.State.NOT_VALID, 0f)
                : new LightEstimate(LightEstimate.State.VALID, lightIntensity);
        return new Frame(new Camera(cameraPose, tracking, displayRotation), light, foundPlanes(), viewWidth, viewHeight, System.nanoTime());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Trackable> Collection<T> getAllTrackables(Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isAssignableFrom(Plane.class)) {
            for (Plane plane : foundPlanes()) {
                found.add((T) plane);
            }
        }
        return found;
    }

    /** The planes that the configured plane finding mode finds. */
    private List<Plane> foundPlanes() {
        List<Plane> found = new ArrayList<>();
        Config.PlaneFindingMode mode = config.getPlaneFindingMode();
        for (Plane plane : planes) {
            boolean vertical = plane.getType() == Plane.Type.VERTICAL;
            if (mode == Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL
                    || (mode == Config.PlaneFindingMode.HORIZONTAL && !vertical)
                    || (mode == Config.PlaneFindingMode.VERTICAL && vertical)) {
                found.add(plane);
            }
        }
        return found;
    }

    /** Test entry: the camera is at this pose, tracking or not. */
    public synchronized void setCamera(Pose pose, TrackingState trackingState) {
        cameraPose = pose;
        cameraTracking = trackingState;
    }

    /** Test entry: the session has found this plane. */
    public synchronized void addPlane(Plane plane) {
        planes.add(plane);
    }

    /** Test entry: the image's average light, 0 (dark) to 1; null for no valid estimate. */
    public synchronized void setLightIntensity(Float intensity) {
        lightIntensity = intensity;
    }

    /** Test entry: another app holds the camera. */
    public synchronized void setCameraAvailable(boolean available) {
        cameraAvailable = available;
    }
}
