/*
 * Subscription that requests nothing and only records cancellation, treating cancel and dispose
 * alike so isDisposed reports either.
 */
package reactive;

public final class BooleanSubscription<T> extends EmptySubscription<T> {

    public volatile boolean cancelled;

    @Override
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void dispose() {
        cancelled = true;
    }

    @Override
    public final boolean isDisposed() {
        return cancelled;
    }

}
