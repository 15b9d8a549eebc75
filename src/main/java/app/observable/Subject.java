package app.observable;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 * Observable.
 *
 * @param <T> Data type.
 */
public abstract class Subject<T> implements ValueSource<T>, Subscription {

	public ArrayList<Observer<? super T>> observers = new ArrayList<>();
	public boolean disposed;

	/** Remove observer. */
	public static <T> void removeObserver(
		Subject<T> subject,
		Observer<? super T> observer
	) {
		// The list is copied and replaced rather than edited in place, so a notifyObservers loop
		// already running keeps iterating the old list and can't fail when an observer
		// unsubscribes from inside onNext.
		final ArrayList<Observer<? super T>> observers = Lists.newArrayList(
			subject.observers
		);
		observers.remove(observer);
		subject.observers = observers;
	}

	/** Notify registered observers. */
	public final void notifyObservers(final T data) {
		Preconditions.checkState(!disposed);
		for (final Observer<? super T> observer : observers) {
			observer.onNext(data);
		}
	}

	/** Add observer to a copy of {@link #observers}, replay to it and complete it if already disposed. */
	@Override
	public final Subscription subscribe(final Observer<T> observer) {
		// Copy-on-write, as in removeObserver: an observer added during a notification isn't
		// called until the next one.
		final ArrayList<Observer<? super T>> observers = Lists.newArrayList(this.observers);
		observers.add(observer);
		this.observers = observers;
		// The replay comes before onComplete, so a late subscriber to a disposed subject still
		// gets any replayed value first.
		replay(observer);
		if (disposed) observer.onComplete();
		return new Subscription() {
			@Override
			public final void dispose() {
				Subject.<T>removeObserver(Subject.this, observer);
			}
		};
	}

	/** Release resources. */
	@Override
	public void dispose() {
		if (disposed) return;
		disposed = true;
		final ArrayList<Observer<? super T>> observers = this.observers;
		this.observers = new ArrayList<>();
		for (final Observer<? super T> observer : observers) observer.onComplete();
	}

	/** Called for each new observer. */
	public abstract void replay(Observer<T> observer);

}
