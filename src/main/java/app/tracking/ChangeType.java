package app.tracking;

/// Kinds of change
public enum ChangeType {
    /**
     * Passed together with an AnimType to PointCloudRenderer.setPointState.
     */
    CREATED,
    UPDATED,
    REMOVED
}
