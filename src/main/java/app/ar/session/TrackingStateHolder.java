/*
 * Backs the Initialization interface with three latest-value subjects that ArSessionManager emits
 * into. currentTrackingState and currentOrientation mirror the subjects' starting values, letting
 * callers skip emits that would only repeat them; distanceState keeps its starting value unless
 * something emits into it.
 */
package app.ar.session;

import app.observable.LatestValueSubject;
import app.tracking.Initialization;

/** Holds the latest orientation and tracking states and publishes their changes. */
public final class TrackingStateHolder implements Initialization {
  public TrackingPhase currentTrackingState;
  public OrientationState currentOrientation;

  public final LatestValueSubject<OrientationState> orientationState =
      new LatestValueSubject<>(OrientationState.ORIENTATION_ENOUGH);
  public final LatestValueSubject<DistanceState> distanceState =
      new LatestValueSubject<>(DistanceState.DISTANCE_NOT_ENOUGH);
  public final LatestValueSubject<TrackingPhase> trackingStateObservable =
      new LatestValueSubject<>(TrackingPhase.SEARCHING);

  {
    // These must agree with the subjects' initial values, so the first emit is a real change and
    // not a repeat.
    currentTrackingState = TrackingPhase.SEARCHING;
    currentOrientation = OrientationState.ORIENTATION_ENOUGH;
  }

  @Override
  public app.observable.ValueSource<TrackingPhase> trackingState() {
    return trackingStateObservable;
  }

  @Override
  public app.observable.ValueSource<DistanceState> distanceState() {
    return distanceState;
  }

  @Override
  public app.observable.ValueSource<OrientationState> orientationState() {
    return orientationState;
  }
}
