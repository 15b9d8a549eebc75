package app.functional;

/**
 * Called back once when an awaited event happens, for example when a dialog is confirmed or
 * cancelled.
 */
public interface Callback {
    public void call();
}
