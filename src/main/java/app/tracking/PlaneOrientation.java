package app.tracking;

/// Orientation of detected planes
public enum PlaneOrientation {
    /**
     * Declaration order sets the ordinals: UNKOWN 0, HORIZONTAL 1, VERTICAL 2.
     */
    UNKOWN,
    HORIZONTAL,
    VERTICAL
}
