/*
 * Writes each tracking phase it receives into the owning PlaneTracker's trackingState, and clears
 * that state to null when the stream completes.
 */
package app.planes;

import app.observable.Observer;

import app.tracking.Initialization;

public final class FrameObserver implements Observer {
	public final PlaneTracker owner;

	public FrameObserver(PlaneTracker owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete() {
		PlaneTracker.setTrackingState(owner, null);
	}

	@Override
	public void onNext(Object o) {
		Initialization.TrackingPhase state = (Initialization.TrackingPhase) o;
		PlaneTracker.setTrackingState(owner, state);
	}

}
