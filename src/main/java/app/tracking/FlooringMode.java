package app.tracking;

/// Floor planning assistance mode
public enum FlooringMode {
    /**
     * Declaration order sets the ordinals: NONE is 0 and FLOORING_APP is 1.
     */
    NONE,
    FLOORING_APP
}
