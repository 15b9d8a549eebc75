// Stand-in for ARCore (com.google.ar.core): a fixed place in the world, on a trackable.
package com.google.ar.core;

public class Anchor {
    private final Pose pose;
    private final Trackable trackable;
    private boolean detached;

    Anchor(Pose pose, Trackable trackable) {
        this.pose = pose;
        this.trackable = trackable;
    }

    public Pose getPose() {
        return pose;
    }

    public TrackingState getTrackingState() {
        if (detached) {
            return TrackingState.STOPPED;
        }
        return trackable == null ? TrackingState.TRACKING : trackable.getTrackingState();
    }

    public void detach() {
        detached = true;
    }
}
