/*
 * Base for a fused queue subscription that never holds items: it ignores requests, always reports
 * empty, polls null and rejects offers.
 */
package reactive;

public abstract class EmptySubscription<T> implements io.reactivex.rxjava3.operators.QueueSubscription<T>, io.reactivex.rxjava3.operators.QueueDisposable<T> {

    @Override
    public final void request(long n) {}

    @Override
    public void cancel() {}

    @Override
    public final void clear() {}

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(T v1, T v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final T poll() {
        return null;
    }

    @Override
    public final int requestFusion(int mode) {
        // Grants asynchronous fusion only when the caller's mode includes it, and never grants
        // synchronous fusion.
        return mode & 2;
    }

}
