package app.observable;

/**
 * Observable which retains the most recently emitted value.
 *
 * @param <T> Data type.
 */
public final class LatestValueSubject<T> extends Subject<T> {

	public boolean hasValue;
	public T value;

	/** New, empty observable. */
	public LatestValueSubject() {
		this.hasValue = false;
		this.value = null;
	}

	/** New, with initial value. */
	public LatestValueSubject(final T value) {
		this.hasValue = true;
		this.value = value;
	}

	/** Replay the cached value. */
	@Override
	public final void replay(final Observer<T> observer) {
		if (hasValue) observer.onNext(value);
	}

	/** Clear cache. */
	@Override
	public final void dispose() {
		super.dispose();
		this.value = null;
		this.hasValue = false;
	}

	/** Emit. */
	public final void emit(final T value) {
		// The value is cached before observers are notified, so an observer that subscribes from
		// inside onNext has the new value replayed to it.
		this.value = value;
		hasValue = true;
		this.notifyObservers(value);
	}

	/** Clear cached value. */
	public final void clear() {
		// Observers aren't notified; clearing only stops the replay to later subscribers.
		hasValue = false;
		value = null;
	}

}
