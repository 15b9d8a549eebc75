package app.tracking;

///
/// This interface defines enums to represent different initialization phases and states
/// for AR tracking setup process.
///
public interface Initialization {
    /** The tracking phases, as they change. */
    app.observable.ValueSource<TrackingPhase> trackingState();

    /** The orientation states, as they change. */
    app.observable.ValueSource<OrientationState> orientationState();

    /** The distance states, as they change. */
    app.observable.ValueSource<DistanceState> distanceState();

                  /**
                   * Declaration order sets the ordinals: SEARCHING 0, INITIALIZING 1, TRACKING 2.
                   */
                  enum TrackingPhase {
        SEARCHING,
          INITIALIZING,
          TRACKING
    }

    enum DistanceState {
        DISTANCE_NOT_ENOUGH,
        DISTANCE_ENOUGH
    }

    enum OrientationState {
        ORIENTATION_NOT_ENOUGH,
        ORIENTATION_ENOUGH
    }
}
