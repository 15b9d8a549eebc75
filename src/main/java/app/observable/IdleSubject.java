package app.observable;

/**
 * Observable which does not retain emitted values.
 *
 * @param <T> Data type.
 */
public final class IdleSubject<T> extends Subject<T> {

	/** Do nothing. */
	@Override
	public final void replay(final Observer<T> observer) {}

}
