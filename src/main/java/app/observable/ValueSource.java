package app.observable;

/** Source of values. */
public interface ValueSource<T> {

	/** Notify observer of values. */
	Subscription subscribe(Observer<T> observer);

}
