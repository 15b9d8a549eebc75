// Stand-in for ARCore (com.google.ar.core): whether something is being tracked.
package com.google.ar.core;

public enum TrackingState {
    TRACKING,
    PAUSED,
    STOPPED
}
