// Stand-in for Google Play services vision (com.google.android.gms.vision): the device's camera
// feeding a detector. There is no camera: while started, it shows its detector what a test hands
// it through showToCamera.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    /** The sources started and not stopped, in start order. */
    private static final List<CameraSource> started = new ArrayList<>();

    private final Detector<?> detector;
    private final int facing;
    private final boolean autoFocus;
    private final Size requestedSize;
    private Size previewSize;
    private boolean released;

    private CameraSource(Detector<?> detector, int facing, boolean autoFocus, Size requestedSize) {
        this.detector = detector;
        this.facing = facing;
        this.autoFocus = autoFocus;
        this.requestedSize = requestedSize;
    }

    /** Starts the preview on the surface; frames then go to the detector. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (started) {
            if (released) {
                throw new IOException("Camera source was released");
            }
            previewSize = requestedSize;
            if (!started.contains(this)) {
                started.add(this);
            }
        }
        return this;
    }

    /** Stops the preview; the source may be started again. */
    public void stop() {
        synchronized (started) {
            started.remove(this);
            previewSize = null;
        }
    }

    /** Releases the camera and the detector; the source can't be started again. */
    public void release() {
        synchronized (started) {
            stop();
            released = true;
        }
        detector.release();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    public boolean isStarted() {
        synchronized (started) {
            return started.contains(this);
        }
    }

    /**
     * Test entry: the items (for a barcode detector, barcodes) come before every started camera,
     * as one frame. Returns how many cameras saw them.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int showToCamera(Object... items) {
        List<CameraSource> sources;
        synchronized (started) {
            sources = new ArrayList<>(started);
        }
        for (CameraSource source : sources) {
            ((Detector) source.detector).receiveItems(Arrays.asList(items));
        }
        return sources.size();
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private boolean autoFocus;
        private int width = 1024;
        private int height = 768;

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            this.facing = facing;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, facing, autoFocus, new Size(width, height));
        }
    }
}
