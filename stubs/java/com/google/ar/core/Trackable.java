// Stand-in for ARCore (com.google.ar.core): something of the world that ARCore follows.
package com.google.ar.core;

public interface Trackable {
    TrackingState getTrackingState();

    Anchor createAnchor(Pose pose);
}
