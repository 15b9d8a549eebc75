package app.observable;

/** Observes source. */
public interface Observer<T> {

	/** Source was disposed. */
	void onComplete();

	/** Push. */
	void onNext(T object);

}
