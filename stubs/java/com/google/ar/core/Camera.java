// Stand-in for ARCore (com.google.ar.core): the device's camera in one frame. Its pose follows the
// OpenGL convention: it looks down its -z axis, with y up.
package com.google.ar.core;

public class Camera {
    /** The CPU image: 640x480. */
    static final CameraIntrinsics IMAGE = new CameraIntrinsics(new float[] {493f, 493f}, new float[] {320f, 240f}, new int[] {640, 480});
    /** The GPU texture: 1920x1080, same field of view. */
    static final CameraIntrinsics TEXTURE = new CameraIntrinsics(new float[] {1479f, 1479f}, new float[] {960f, 540f}, new int[] {1920, 1080});

    private final Pose pose;
    private final TrackingState trackingState;
    private final int displayRotation;

    Camera(Pose pose, TrackingState trackingState, int displayRotation) {
        this.pose = pose;
        this.trackingState = trackingState;
        this.displayRotation = displayRotation;
    }

    public Pose getPose() {
        return pose;
    }

    /** The pose turned with the display (rotation 0 to 3, quarter turns). */
    public Pose getDisplayOrientedPose() {
        return pose.compose(Pose.makeRotation((float) (displayRotation * Math.PI / 2), 0f, 0f, 1f));
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    public CameraIntrinsics getImageIntrinsics() {
        return IMAGE;
    }

    public CameraIntrinsics getTextureIntrinsics() {
        return TEXTURE;
    }
}
