package app.errors;

import app.observable.LatestValueSubject;

/**
 * Shared holder of the runtime exceptions met while the configurator runs: each one is emitted on
 * {@link #listener}, which keeps the latest for observers that subscribe later.
 */
public final class RuntimeExceptions {
    /** The shared holder; made on first use. */
    public static RuntimeExceptions instance;

    public final LatestValueSubject<Throwable> listener = new LatestValueSubject<>();
}
