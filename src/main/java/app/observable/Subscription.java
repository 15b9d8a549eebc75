package app.observable;

/** A subscription to a source; dispose ends it. */
public interface Subscription {

	void dispose();
}
